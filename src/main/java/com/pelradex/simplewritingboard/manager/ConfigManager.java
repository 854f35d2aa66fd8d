/*
 * Holds the app-wide settings in one static Setting object, which loadSetting fills from the
 * private preferences file "setting" and saveSetting writes back. Each key constant is used by
 * both methods, so a renamed key makes a stored value fall back to its default. loadSetting must
 * run before saveSetting or any reader of setting, because the field stays null until then.
 */
package com.pelradex.simplewritingboard.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelradex.simplewritingboard.entity.Setting;

/**
 * 本类为应用管理设置的管理器
 */
public class ConfigManager {

    /**
     * setting的键-键值对的名称
     */
    private static final String FORBID_DUP_NAME = "forbid_dup_name";
    private static final String HIDE_EDIT_FAB = "hide_edit_fab";
    private static final String AUTO_SAVE_CN = "auto_save";
    private static final String AUTO_INDENTATION_CN = "auto_indentation";
    private static final String TEXT_ALIGN_CENTER = "text_center";
    private static final String TEXT_SIZE_CN = "text_size";
    private static final String LINE_SPACING_CN = "line_spacing";

    private static final String SETTING_SPNAME = "setting";

    /**
     * Null until loadSetting runs; other code reads and changes this object, and saveSetting
     * stores whatever it holds at that moment.
     */
    public static Setting setting;

    /**
     * 载入全局设置
     *
     * @param context context
     */
    public static void loadSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_SPNAME, Context.MODE_PRIVATE);
        // Missing keys fall back to defaults: duplicate names forbidden and auto save on, the
        // other flags off, and the sizes taken from Setting's constants.
        setting = new Setting()
                .setForbidDupName(sp.getBoolean(FORBID_DUP_NAME, true))
                .setHideEditFAB(sp.getBoolean(HIDE_EDIT_FAB, false))
                .setAutoSave(sp.getBoolean(AUTO_SAVE_CN, true))
                .setAutoIndentation(sp.getBoolean(AUTO_INDENTATION_CN, false))
                .setTextCenter(sp.getBoolean(TEXT_ALIGN_CENTER, false))
                .setTextSize(sp.getInt(TEXT_SIZE_CN, Setting.DEFAULT_TEXT_SIZE))
                .setLineSpacing(sp.getInt(LINE_SPACING_CN, Setting.DEFAULT_LINE_SPACING));
    }

    /**
     * 保存全局设置
     *
     * @param context context
     */
    public static void saveSetting(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_SPNAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(FORBID_DUP_NAME, setting.isForbidDupName());
        editor.putBoolean(HIDE_EDIT_FAB, setting.isHideEditFAB());
        editor.putBoolean(AUTO_SAVE_CN, setting.isAutoSave());
        editor.putBoolean(AUTO_INDENTATION_CN, setting.isAutoIndentation());
        editor.putBoolean(TEXT_ALIGN_CENTER, setting.isTextCenter());
        editor.putInt(TEXT_SIZE_CN, setting.getTextSize());
        editor.putInt(LINE_SPACING_CN, setting.getLineSpacing());
        // apply returns at once and writes to disk in the background, while the in-memory
        // preferences change immediately.
        editor.apply();
    }

}
