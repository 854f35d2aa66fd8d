/*
 * Feeds a List of Note objects to an Android list view, one row per note. Each row shows the
 * note's id, title and content. getItemId returns the position, not the note's id.
 */
package com.pelradex.simplewritingboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.entity.Note;

import java.util.List;

public class NoteAdapter extends BaseAdapter {

    Context context;
    List<Note> notes;

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int i) {
        return notes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so it changes whenever the list is reordered.
        return i;
    }

    public NoteAdapter(Context context, List<Note> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Note no = (Note) getItem(position);
        // A new row is inflated on every call and convertView is never reused.
        View v = LayoutInflater.from(context).inflate(R.layout.notes_item, null);
        TextView noteId = v.findViewById(R.id.noteId);
        TextView noteTitle = v.findViewById(R.id.noteTitle);
        TextView noteContent = v.findViewById(R.id.noteContent);
        // A null or empty content hides the content view with INVISIBLE, which keeps its space in
        // the row.
        if(no.getNote()!=null&&!no.getNote().equals("")) noteContent.setText(no.getNote());
        else noteContent.setVisibility(View.INVISIBLE);
        noteId.setText(String.valueOf(no.getId()));
        // String.valueOf turns a null title into the text "null" instead of throwing.
        noteTitle.setText(String.valueOf(no.getTitle()));
        return v;
    }
}
