/*
 * Gives callers one entry point for fetching every stored note, in id order, through NotesDBUtil.
 */
package com.pelradex.simplewritingboard.util;

import com.pelradex.simplewritingboard.entity.Note;

import java.util.List;

/**
 * 本类为笔记的加载器
 */
public class Load {

    /**
     * 从数据库加载出所有笔记记录
     *
     * @return 数据库中所有的笔记
     */
    public static List<Note> loadNotes() {
        return NotesDBUtil.getAllNotes();
    }

}
