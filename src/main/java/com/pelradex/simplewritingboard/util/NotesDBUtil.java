/*
 * Keeps all notes in one SQLite table, opened once in a static block, and offers lookups, inserts,
 * updates and deletes on it. Every lookup maps rows to Note objects through getNoteByCursor, and
 * the list lookups pass their cursor to getNotesByCursor, which also closes it. Inserts go through
 * newNote, after which newNoteWithIdBack reads back the rowid SQLite assigned. All methods share
 * one static connection until close is called.
 */
package com.pelradex.simplewritingboard.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelradex.simplewritingboard.entity.Note;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 笔记表数据库管理
 */
public class NotesDBUtil {

    // 本类需要的常量
    private static final String TABLE_NAME = "table_notes";
    /**
     * Fixed absolute path in the app's private data area; the static block creates its folder
     * before opening the file.
     */
    private static final String DATABASEPATH = "/data/data/com.pelradex.simplewritingboard/database/notes.db";

    /**
     * Placeholders are bound in order by execSQL, so quotes in a title or content need no
     * escaping; leaving out id lets autoincrement assign it.
     */
    private static final String ADD_NOTE = "INSERT INTO table_notes (title, content) VALUES (?, ?)";
    private static final String ADD_NOTE_WITH_ID = "INSERT INTO table_notes (id, title, content) VALUES (?, ?, ?)";
    private static final String MODIFY_NOTE = "UPDATE table_notes SET title = ?, content = ? WHERE id = ?";

    // 本类所管理的数据库
    private static SQLiteDatabase database;

    static {
        File databaseFile = new File(DATABASEPATH);
        // openOrCreateDatabase creates the file but not missing folders, so the parent folder is
        // made first.
        if (!databaseFile.getParentFile().exists()) {
            databaseFile.getParentFile().mkdirs();
        }

        database = SQLiteDatabase.openOrCreateDatabase(DATABASEPATH, null);
        // IF NOT EXISTS lets this run on every start without touching existing rows; autoincrement
        // keeps ids of deleted notes from being handed out again.
        database.execSQL("CREATE TABLE IF NOT EXISTS table_notes (id integer primary key autoincrement," +
                "title text," +
                "content text)");
    }

    /**
     * 通过id获取笔记
     *
     * @param id 要查找笔记的id
     * @return 查找到笔记，否则为null
     */
    public static Note getNoteById(int id) {
        // -1 means no stored note, as in SavedNoteManager's default, so null is returned without a
        // query.
        if (id == -1) {
            return null;
        }
        Cursor cursor = database.query(TABLE_NAME, null, "id = ?", new String[]{String.valueOf(id)}, "id", null, "id asc");
        try {
            // id is the primary key, so at most one row matches; finally closes the cursor even
            // when a note is returned.
            if (cursor.moveToNext()) {
                return getNoteByCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 通过标题获取笔记
     *
     * @param title 标题
     * @return 查找到的笔记列表，否则为空队列
     */
    public static List<Note> getNoteByTitle(String title) {
        // The title is a LIKE pattern, so % and _ act as wildcards, and without them the whole
        // title must match, ignoring case for ASCII letters.
        Cursor cursor = database.query(TABLE_NAME, null, "title LIKE ?", new String[]{String.valueOf(title)}, "", null, "");
        return getNotesByCursor(cursor);
    }

    /**
     * 通过内容获取笔记
     *
     * @param content 内容
     * @return 查找到的笔记列表，否则为空队列
     */
    public static List<Note> getNoteByContent(String content) {
        // Same matching rules as getNoteByTitle, applied to the content column.
        Cursor cursor = database.query(TABLE_NAME, null, "content LIKE ?", new String[]{String.valueOf(content)}, "", null, "");
        return getNotesByCursor(cursor);
    }

    /**
     * 通过请求后的游标对象获取笔记列表
     *
     * @param cursor 游标对象
     * @return 游标指向的笔记列表
     */
    private static List<Note> getNotesByCursor(Cursor cursor) {
        List<Note> list = new ArrayList<>();
        // A fresh cursor sits before its first row, so moveToNext visits every row; an empty
        // result skips the loop and yields an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(getNoteByCursor(cursor));
            }
        }
        // The cursor is closed here, so callers must not use it after passing it in.
        cursor.close();
        return list;
    }

    /**
     * 通过请求后的游标对象获取笔记
     *
     * @param cursor 游标对象
     * @return 游标返回的笔记对象
     */
    private static Note getNoteByCursor(Cursor cursor) {
        // Reads the row at the cursor's current position by column name, so the column order of
        // the query does not matter.
        return new Note()
                .setId(cursor.getInt(cursor.getColumnIndex("id")))
                .setTitle(cursor.getString(cursor.getColumnIndex("title")))
                .setNote(cursor.getString(cursor.getColumnIndex("content")));
    }

    /**
     * 新建笔记
     *
     * @param note 笔记对象
     */
    private static void newNote(Note note) {
        // A note with an id, as a restored one, keeps it; -1 or no id gets a new one.
        if (note.getId() > 0) {
            // An id already in the table breaks the primary key rule, and the insert throws
            // instead of overwriting.
            database.execSQL(ADD_NOTE_WITH_ID, new Object[]{note.getId(), note.getTitle(), note.getNote()});
            return;
        }
        database.execSQL(ADD_NOTE, new String[]{note.getTitle(), note.getNote()});
    }

    /**
     * 新建笔记并返回其id
     *
     * @param note 要新建的笔记对象
     * @return 其在数据库中的id
     */
    public static int newNoteWithIdBack(Note note) {
        newNote(note);
        // The query returns one row per table row, each holding the rowid of this connection's
        // latest insert; for a note saved as id 7, every row reads 7, so the first one is enough.
        Cursor cursor = database.rawQuery("SELECT last_insert_rowid() FROM " + TABLE_NAME, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                // -1 is the same value getNoteById treats as no note.
                return -1;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 修改笔记
     *
     * @param note 要修改到的笔记对象
     */
    public static void modifyNote(Note note) {
        // Only the row with this id changes; an unknown id updates nothing and raises no error.
        database.execSQL(MODIFY_NOTE, new String[]{note.getTitle(), note.getNote(), String.valueOf(note.getId())});
    }

    /**
     * 通过id删除笔记
     *
     * @param id 要删除的笔记的id
     */
    public static void deleteNote(int id) {
        // Deleting an id that is not in the table removes nothing.
        database.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 获取所有笔记记录
     *
     * @return 所有笔记的列表
     */
    public static List<Note> getAllNotes() {
        // Ordered by id, so notes come back in the order their ids were assigned.
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, "id");
        return getNotesByCursor(cursor);
    }

    /**
     * 关闭笔记管理数据库
     */
    public void close() {
        // Closes the shared static connection, so later calls to any method of this class run
        // against a closed database.
        database.close();
    }

}
