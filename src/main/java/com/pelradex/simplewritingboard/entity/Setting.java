/*
 * Holds the editor options that SettingActivity shows and edits through ConfigManager.setting: a
 * text size, a line spacing and five flags. Setters return this, so calls can be chained.
 */
package com.pelradex.simplewritingboard.entity;

public class Setting {

    /**
     * These defaults line up with SettingActivity's dialog mappings: size 18 is row (18 - 10) / 2
     * = 4, and spacing 4 is row 4 - 4 = 0.
     */
    public static final int DEFAULT_TEXT_SIZE = 18;
    public static final int DEFAULT_LINE_SPACING = 4;

    /**
     * A new Setting starts with 0 here and false in every flag, because no constructor assigns the
     * DEFAULT_ constants.
     */
    private int textSize;
    private int lineSpacing;
    private boolean autoIndentation;
    private boolean textCenter;
    private boolean isForbidDupName;
    private boolean isHideEditFAB;
    private boolean autoSave;

    public boolean isForbidDupName() {
        return isForbidDupName;
    }

    /**
     * Like every setter in this class, it returns this so several values can be set in one
     * expression.
     */
    public Setting setForbidDupName(boolean forbidDupName) {
        isForbidDupName = forbidDupName;
        return this;
    }

    public boolean isHideEditFAB() {
        return isHideEditFAB;
    }

    public Setting setHideEditFAB(boolean hideEditFAB) {
        isHideEditFAB = hideEditFAB;
        return this;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public Setting setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
        return this;
    }

    public boolean isAutoIndentation() {
        return autoIndentation;
    }

    public Setting setAutoIndentation(boolean autoIndentation) {
        this.autoIndentation = autoIndentation;
        return this;
    }

    public boolean isTextCenter() {
        return textCenter;
    }

    public Setting setTextCenter(boolean textCenter) {
        this.textCenter = textCenter;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public Setting setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public Setting setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }
}
