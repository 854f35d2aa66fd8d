package com.pelradex.simplewritingboard;

import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.util.NotesDBUtil;

/**
 * Test helper: the notes table lives at a fixed path, so every test empties it first.
 */
public class TestNotes {

    /**
     * Deletes each row by its id. Every test runs this first, so row counts and list positions
     * start from zero.
     */
    public static void emptyTable() {
        for (Note note : NotesDBUtil.getAllNotes()) {
            NotesDBUtil.deleteNote(note.getId());
        }
    }

    /**
     * Returns the id from newNoteWithIdBack, not the -1 set here. Tests match that id against
     * intent extras and lookups.
     */
    public static int store(String title, String content) {
        return NotesDBUtil.newNoteWithIdBack(new Note().setId(-1).setTitle(title).setNote(content));
    }
}
