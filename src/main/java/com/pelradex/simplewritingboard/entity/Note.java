package com.pelradex.simplewritingboard.entity;

/**
 * One note: its database id, title and content. Each setter returns this, so calls can be chained.
 */
public class Note {

    /**
     * No range check on id; TestNotes.store sets -1 before insert, and the real id comes back from
     * NotesDBUtil.newNoteWithIdBack.
     */
    private int id;
    private String title;
    private String note;

    public int getId() {
        return id;
    }

    public Note setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Note setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getNote() {
        return note;
    }

    public Note setNote(String note) {
        this.note = note;
        return this;
    }
}
