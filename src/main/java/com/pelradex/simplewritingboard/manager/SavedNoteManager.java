/*
 * Stores one in-progress note in the private preferences file "temp_note" and reads it back, and
 * each save overwrites the previous one. Only id, title and content are kept, under key constants
 * shared by both methods.
 */
package com.pelradex.simplewritingboard.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelradex.simplewritingboard.entity.Note;

/**
 * 本类为用户保存的临时笔记内容的管理器
 */
public class SavedNoteManager {

    /**
     * 缓存笔记的键-键值对名称
     */
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";

    private static final String TEMP_NOTE_SPNAME = "temp_note";

    /**
     * 加载已保存的缓存笔记
     *
     * @param context context
     * @return 已保存缓存笔记及其内容
     */
    public static Note loadSavedNote(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TEMP_NOTE_SPNAME, Context.MODE_PRIVATE);
        // With nothing saved this gives id -1 and an empty title and content, and
        // NotesDBUtil.getNoteById treats -1 as no note.
        return new Note()
                .setId(sp.getInt(ID, -1))
                .setTitle(sp.getString(TITLE, ""))
                .setNote(sp.getString(CONTENT, ""));
    }

    /**
     * 保存缓存笔记
     *
     * @param context context
     * @param note    笔记
     */
    public static void saveSavedNote(Context context, Note note) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TEMP_NOTE_SPNAME, Context.MODE_PRIVATE).edit();
        editor.putInt(ID, note.getId());
        editor.putString(TITLE, note.getTitle());
        editor.putString(CONTENT, note.getNote());
        // apply returns before the write reaches disk, yet a load right after still sees the new
        // values because memory changes at once.
        editor.apply();
    }

}
