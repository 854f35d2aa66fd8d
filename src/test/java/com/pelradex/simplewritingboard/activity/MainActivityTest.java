package com.pelradex.simplewritingboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.util.NotesDBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void emptyTable() {
        for (Note note : NotesDBUtil.getAllNotes()) {
            NotesDBUtil.deleteNote(note.getId());
        }
    }

    @Test
    public void startShowsToolbarMenuAndEmptyHintThenStoredNotes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.getSupportActionBar().setTitle("board");
        assertEquals("board", toolbar.getTitle());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.main_menu_setting));
        assertEquals(SearchView.class, menu.findItem(R.id.main_menu_search).getActionView().getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_empty_hint).getVisibility());

        NotesDBUtil.newNoteWithIdBack(new Note().setTitle("first").setNote("one"));
        NotesDBUtil.newNoteWithIdBack(new Note().setTitle("second").setNote("two"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.notes_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", ((Note) list.getAdapter().getItem(0)).getTitle());
        assertEquals("second", ((Note) list.getAdapter().getItem(1)).getTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_empty_hint).getVisibility());
    }
}
