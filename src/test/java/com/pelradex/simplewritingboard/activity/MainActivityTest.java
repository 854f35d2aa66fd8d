/*
 * Drives the notes list screen under Robolectric and checks what it shows and which screens it
 * starts. Each test begins with an empty notes table, stores the notes it needs through TestNotes,
 * and only then builds the activity. The tests expect the list to reflect the table when the
 * activity is set up or resumed. Taps on the add button, a row, a row's preview and the menu are
 * judged by the intent the shadow activity records or by the dialog it shows.
 */
package com.pelradex.simplewritingboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.TestNotes;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.util.NotesDBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test so that the counts and row positions below see only the notes that
     * test stores.
     */
    @Before
    public void emptyTable() {
        TestNotes.emptyTable();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs work posted during those steps, so the list and menu are ready before any assertion.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The adapter of the notes list view supplies the count and items that the tests compare with
     * the table.
     */
    private static ListAdapter listOf(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.notes_list_view)).getAdapter();
    }

    /**
     * Items are cast to Note, so the adapter is expected to hold Note objects.
     */
    private static String titleAt(MainActivity activity, int position) {
        return ((Note) listOf(activity).getItem(position)).getTitle();
    }

    @Test
    public void startShowsToolbarMenuAndEmptyHintThenStoredNotes() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title set on the support action bar must show up on the toolbar, which shows the
        // toolbar serves as the activity's action bar.
        activity.getSupportActionBar().setTitle("board");
        assertEquals("board", toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.main_menu_setting));
        // The search item's action view is expected to be the support SearchView that the search
        // test drives directly.
        assertEquals(SearchView.class, menu.findItem(R.id.main_menu_search).getActionView().getClass());
        // With the table empty, the empty hint is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_empty_hint).getVisibility());

        TestNotes.store("first", "one");
        TestNotes.store("second", "two");
        // A second activity is built after storing, so it reads both notes when it is set up.
        // Positions 0 and 1 follow the order the notes were stored in.
        activity = start();
        assertEquals(2, listOf(activity).getCount());
        assertEquals("first", titleAt(activity, 0));
        assertEquals("second", titleAt(activity, 1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_empty_hint).getVisibility());
    }

    @Test
    public void addButtonStartsNewNoteInEditMode() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_add_fab).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTextActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 differs from the expected -1, so the assertion fails if the extra is
        // missing.
        assertEquals(-1, started.getIntExtra("noteId", 0));
        assertEquals(NewTextActivity.EDIT_MODE, started.getIntExtra("mode", -1));
    }

    @Test
    public void rowTapOpensNoteInDisplayModeAndResumeShowsItsChanges() {
        int id = TestNotes.store("shopping", "milk");
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.notes_list_view);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTextActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("noteId", 0));
        assertEquals(NewTextActivity.DISPLAY_MODE, started.getIntExtra("mode", -1));

        // The table is changed behind the activity. Pause then resume is expected to reload it, so
        // row 0 shows the new title.
        NotesDBUtil.modifyNote(new Note().setId(id).setTitle("groceries").setNote("milk"));
        controller.pause().resume();
        assertEquals("groceries", titleAt(activity, 0));
    }

    @Test
    public void previewShowsTitleAndContentInDialog() {
        TestNotes.store("plan", "write tests");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.notes_list_view);
        // The preview child of the row is clicked, not the row itself, so the result is a dialog
        // rather than a started activity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.preview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("plan", ((TextView) dialog.findViewById(R.id.preview_title)).getText().toString());
        assertEquals("write tests", ((TextView) dialog.findViewById(R.id.preview_content)).getText().toString());
    }

    @Test
    public void searchListsTitleAndContentMatchesOnceAndLeavingRestoresAll() {
        // Three of the four notes contain "apple": one in its title, one only in its content, and
        // one in both. "tea" has none.
        TestNotes.store("apple pie", "sweet");
        TestNotes.store("bread", "apple crumble");
        TestNotes.store("apple", "apple");
        TestNotes.store("tea", "hot");
        MainActivity activity = start();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.main_menu_search).getActionView();
        // Expands the search view so a query can be set and focus can later be cleared.
        search.setIconified(false);

        // Submitting "apple" lists the three matches in the reverse of their storing order. The
        // note with apple in both title and content appears only once.
        search.setQuery("apple", true);
        assertEquals(3, listOf(activity).getCount());
        assertEquals("bread", titleAt(activity, 0));
        assertEquals("apple", titleAt(activity, 1));
        assertEquals("apple pie", titleAt(activity, 2));

        // A query with no match leaves the list empty rather than falling back to all notes.
        search.setQuery("nothing like it", true);
        assertEquals(0, listOf(activity).getCount());

        // Taking focus away from the search view brings back all four notes.
        search.clearFocus();
        assertEquals(4, listOf(activity).getCount());
    }

    @Test
    public void settingsItemStartsSettings() {
        MainActivity activity = start();
        // clickMenuItem runs the activity's menu handling for the settings item, as a tap would.
        shadowOf(activity).clickMenuItem(R.id.main_menu_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
