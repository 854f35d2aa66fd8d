/*
 * Drives the note editor under Robolectric through intents that open a new note, a stored note, or
 * a text file from another app. It checks the notes table, the files written, toasts, dialogs and
 * the toolbar's saved icon. setUp empties the table and turns auto-save off, so rows appear only
 * through explicit saves unless a test turns auto-save back on before opening. The helpers act on
 * the activity kept by the last open or openFile, so one of those must run first. Dialog buttons
 * are clicked and the looper is idled, so their handlers finish before the next assertion.
 */
package com.pelradex.simplewritingboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.TestNotes;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.manager.ConfigManager;
import com.pelradex.simplewritingboard.util.NotesDBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewTextActivityTest {

    /**
     * The application context builds intents and reads strings and the cache folder.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start and read by every view and menu helper. Each new open replaces it.
     */
    private NewTextActivity activity;

    @Before
    public void setUp() {
        TestNotes.emptyTable();
        // loadSetting fills ConfigManager.setting, which must exist before setAutoSave is called
        // on it.
        ConfigManager.loadSetting(context);
        // With auto-save off, text typed in a test reaches the table only through a save, so row
        // counts stay predictable.
        ConfigManager.setting.setAutoSave(false);
    }

    /**
     * setup runs create through resume, then idling the main looper runs the work those steps
     * posted.
     */
    private NewTextActivity start(Intent intent) {
        activity = Robolectric.buildActivity(NewTextActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * noteId -1 is the id TestNotes.store also passes for a note that has none yet. mode chooses
     * between the display and edit constants.
     */
    private NewTextActivity open(int noteId, int mode) {
        return start(new Intent(context, NewTextActivity.class).putExtra("noteId", noteId).putExtra("mode", mode));
    }

    private MenuItem item(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Calls the options handler directly with the toolbar's item instead of simulating a tap.
     */
    private void select(int id) {
        activity.onOptionsItemSelected(item(id));
    }

    private EditText title() {
        return activity.findViewById(R.id.newNote_noteTitle);
    }

    private EditText content() {
        return activity.findViewById(R.id.newNote_input);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * which is an AlertDialog button constant. Idling afterwards lets work posted by the button's
     * listener run before the test checks files, rows or finishing.
     */
    private void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks for a custom toast whose toast_text view holds the given string.
     */
    private boolean tipShown(int stringId) {
        return ShadowToast.showedCustomToast(context.getString(stringId), R.id.toast_text);
    }

    /**
     * Returns the drawable resource behind the saved flag. The tests below expect right_green_tran
     * after a save and wrong_gray_tran while changes are unsaved.
     */
    private int savedIcon() {
        return shadowOf(item(R.id.main_menu_flag_is_saved).getIcon()).getCreatedFromResId();
    }

    @Test
    public void saveFromMenuStoresNewNoteWithDateTitleAndRefusesEmptyNote() {
        open(-1, NewTextActivity.EDIT_MODE);
        // Saving with both title and content empty is refused with a tip and writes no row.
        select(R.id.edit_menu_save);
        assertTrue(tipShown(R.string.no_title_tip));
        assertEquals(0, NotesDBUtil.getAllNotes().size());

        content().setText("body");
        select(R.id.edit_menu_save);
        List<Note> notes = NotesDBUtil.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("body", notes.get(0).getNote());
        // With content but no title, the saved title is a date and time shaped like yyyy-MM-dd
        // HH:mm:ss, and the title field shows the same text.
        assertTrue(notes.get(0).getTitle().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(notes.get(0).getTitle(), title().getText().toString());
        assertEquals(R.drawable.right_green_tran, savedIcon());
    }

    @Test
    public void autoSaveStoresEachChangeInOneRow() {
        // Turned on before opening, so the editor has it from the start.
        ConfigManager.setting.setAutoSave(true);
        open(-1, NewTextActivity.EDIT_MODE);
        title().setText("diary");
        // The three edits (the title and two characters) must update a single row rather than add
        // one per change. The table ends with one note titled diary that holds "ab".
        content().append("a");
        content().append("b");
        List<Note> notes = NotesDBUtil.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("diary", notes.get(0).getTitle());
        assertEquals("ab", notes.get(0).getNote());
    }

    @Test
    public void storedNoteOpensInDisplayModeSwitchesToEditAndSavesSameRow() {
        int id = TestNotes.store("old", "text");
        open(id, NewTextActivity.DISPLAY_MODE);
        // In display mode the content field cannot take focus. The edit button or the edit menu
        // item makes it focusable, and the display item turns focus off again.
        assertFalse(content().isFocusable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_fab).getVisibility());
        click(R.id.edit_fab);
        assertTrue(content().isFocusable());
        select(R.id.edit_menu_display);
        assertFalse(content().isFocusable());
        select(R.id.edit_menu_edit);
        assertTrue(content().isFocusable());

        title().setText("new");
        // Changing the title marks the note unsaved. The save that follows restores the green icon
        // and updates the same id instead of adding a row.
        assertEquals(R.drawable.wrong_gray_tran, savedIcon());
        select(R.id.edit_menu_save);
        assertEquals(R.drawable.right_green_tran, savedIcon());
        assertEquals(1, NotesDBUtil.getAllNotes().size());
        assertEquals("new", NotesDBUtil.getNoteById(id).getTitle());
    }

    @Test
    public void deleteAsksThenRemovesRowAndCloses() {
        int id = TestNotes.store("gone", "soon");
        open(id, NewTextActivity.DISPLAY_MODE);
        select(R.id.edit_menu_delete);
        // Choosing delete only asks at first. The row stays until the positive button is pressed;
        // then the row is removed and the editor finishes.
        assertEquals(1, NotesDBUtil.getAllNotes().size());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, NotesDBUtil.getAllNotes().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportWritesStoredNoteAndAsksBeforeReplacing() throws Exception {
        open(-1, NewTextActivity.EDIT_MODE);
        content().setText("draft");
        select(R.id.edit_menu_export);
        // A new note that was never saved cannot be exported and shows the not-saved tip.
        assertTrue(tipShown(R.string.not_save_tip));

        int id = TestNotes.store("letter", "dear");
        open(id, NewTextActivity.DISPLAY_MODE);
        select(R.id.edit_menu_export);
        // Export writes the stored content to a file named after the title, inside the SwbText
        // folder of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "SwbText/letter.txt");
        assertEquals("dear", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The content changes while the title, and so the file name, stays the same.
        NotesDBUtil.modifyNote(new Note().setId(id).setTitle("letter").setNote("dear all"));
        open(id, NewTextActivity.DISPLAY_MODE);
        select(R.id.edit_menu_export);
        // Because the file already exists, export asks first. The old text remains until the
        // positive button is pressed.
        assertEquals("dear", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("dear all", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void shareSendsSavedTextAndRefusesUnsavedNote() {
        int id = TestNotes.store("quote", "be kind");
        open(id, NewTextActivity.DISPLAY_MODE);
        select(R.id.edit_menu_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Shares the stored content as the EXTRA_TEXT of an ACTION_SEND intent.
        assertEquals("be kind", sent.getStringExtra(Intent.EXTRA_TEXT));

        open(-1, NewTextActivity.EDIT_MODE);
        content().setText("unsaved");
        select(R.id.edit_menu_share);
        // An unsaved new note gives the not-saved tip and starts no activity.
        assertEquals(context.getString(R.string.not_save_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keepScreenOnTogglesWindowFlag() {
        open(-1, NewTextActivity.EDIT_MODE);
        select(R.id.edit_menu_screen_on);
        assertTrue(item(R.id.edit_menu_screen_on).isChecked());
        // Selecting the item checks it and sets FLAG_KEEP_SCREEN_ON on the window. Selecting it
        // again clears the flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        select(R.id.edit_menu_screen_on);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void editingToolsInsertClearUndoAndCount() {
        open(-1, NewTextActivity.EDIT_MODE);
        click(R.id.et_date);
        // et_date inserts today's date as yyyy-MM-dd. et_time then adds the time with no
        // separator, which is why the regex runs the date straight into hh:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), content().getText().toString());
        click(R.id.et_time);
        assertTrue(content().getText().toString().matches("\\d{4}-\\d\\d-\\d\\d\\d\\d:\\d\\d:\\d\\d"));
        click(R.id.et_clear);
        assertEquals("", content().getText().toString());
        click(R.id.et_tab);
        click(R.id.et_list);
        click(R.id.et_num_list);
        click(R.id.et_num_list);
        // Tab inserts four spaces. Each list button starts a new line with either a bullet " · "
        // or a number "  1.  ", and the number counts up to 2 on the second press.
        assertEquals("    \n · \n  1.  \n  2.  ", content().getText().toString());
        // Rollback undoes only the last insertion: it removes "  2.  " but keeps the newline
        // before it.
        click(R.id.et_rollback);
        assertEquals("    \n · \n  1.  \n", content().getText().toString());
        // The counter shows the text length: 5 for four spaces and a newline, 4 for " · " and a
        // newline, and 7 for "  1.  " and a newline, so 16 in all.
        assertEquals("16", ((TextView) activity.findViewById(R.id.newNote_textCount)).getText().toString());
    }

    @Test
    public void enterAddsIndentWhenAutoIndentIsOn() {
        ConfigManager.setting.setAutoIndentation(true);
        open(-1, NewTextActivity.EDIT_MODE);
        content().setText("a");
        content().setSelection(1);
        // Both key down and key up are sent, as in a real press. The new line gets the same four
        // spaces of indent that et_tab inserts.
        content().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        content().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("a\n    ", content().getText().toString());
    }

    @Test
    public void leavingWithChangesSavesOrKeepsDraftOrStays() {
        open(-1, NewTextActivity.EDIT_MODE);
        title().setText("kept");
        content().setText("for later");
        activity.onBackPressed();
        // Leaving with changes brings up a prompt, and its negative button keeps the editor open.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The neutral button closes without writing a row. The next new note still shows the same
        // title and text, so the draft is kept outside the table.
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertEquals(0, NotesDBUtil.getAllNotes().size());

        open(-1, NewTextActivity.EDIT_MODE);
        assertEquals("kept", title().getText().toString());
        assertEquals("for later", content().getText().toString());
        activity.onBackPressed();
        // The positive button saves the draft as a row and closes the editor.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("for later", NotesDBUtil.getAllNotes().get(0).getNote());
    }

    @Test
    public void duplicateTitleAsksAndReplaceLeavesOneNote() {
        TestNotes.store("todo", "old");
        open(-1, NewTextActivity.EDIT_MODE);
        title().setText("todo");
        content().setText("new");
        // The title matches a stored note, so the save asks first. The stored content stays "old"
        // until the positive button is pressed.
        select(R.id.edit_menu_save);
        assertEquals("old", NotesDBUtil.getAllNotes().get(0).getNote());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After replacing, a later save under the same title still leaves one row, holding the
        // newest content.
        content().setText("newer");
        select(R.id.edit_menu_save);
        List<Note> notes = NotesDBUtil.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("newer", notes.get(0).getNote());
    }

    /**
     * Writes the text as UTF-8 into the cache folder, then saves the settings so the auto-save off
     * from setUp is stored before the in-memory copy is dropped.
     */
    private File textFile(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ConfigManager.saveSetting(context);
        // Android starts the editor for the file; MainActivity never ran.
        ConfigManager.setting = null;
        return file;
    }

    /**
     * Builds an ACTION_VIEW intent for the file's URI with type text/plain, the way another app
     * would open it, aimed at NewTextActivity.
     */
    private NewTextActivity openFile(File file) {
        return start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                .setClass(context, NewTextActivity.class));
    }

    @Test
    public void fileFromAnotherAppLoadsSavesBackAndAsksOnLeaving() throws Exception {
        File file = textFile("ideas.txt", "first\nsecond");
        openFile(file);
        // The title is the file name without its .txt ending, and the content is the file's text.
        assertEquals("ideas", title().getText().toString());
        assertEquals("first\nsecond", content().getText().toString());

        content().append("\nthird");
        activity.onBackPressed();
        // Leaving with changes asks first; the negative button keeps both the editor and the text.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals("first\nsecond\nthird", content().getText().toString());

        // For a note that came from a file, export writes back to that same file.
        select(R.id.edit_menu_export);
        assertEquals("first\nsecond\nthird", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        content().append("!");
        activity.onBackPressed();
        // The neutral button closes without writing, so the "!" never reaches the file.
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertEquals("first\nsecond\nthird", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void fileThatCannotBeWrittenStaysUnsavedAndOpen() throws Exception {
        File file = textFile("locked.txt", "text");
        openFile(file);
        content().append("!");
        // A folder in the file's place makes the write fail.
        assertTrue(file.delete() && file.mkdir());
        // The positive button tries to write back to the file. The failed write shows the
        // read/write error tip and keeps the editor open.
        activity.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(tipShown(R.string.file_r_w_error_tip));
        assertFalse(activity.isFinishing());
        // Export fails the same way, so the icon stays on the unsaved drawable.
        select(R.id.edit_menu_export);
        assertEquals(R.drawable.wrong_gray_tran, savedIcon());
    }

    @Test
    public void emptyFileOpensAsEmptyNote() throws Exception {
        // An empty file opens with its name as the title and empty content.
        openFile(textFile("blank.txt", ""));
        assertEquals("blank", title().getText().toString());
        assertEquals("", content().getText().toString());
    }
}
