/*
 * Drives the settings screen under Robolectric. It covers the list dialogs for text size and line
 * spacing, the check-box rows, backup and restore of the notes table as a JSON file, and the about
 * dialog. setUp empties the table, loads settings into ConfigManager.setting, and builds the
 * activity through resume. Each test clicks rows by view id and reads the result from
 * ConfigManager.setting, the row labels, toasts, the backup file, or the intent the shadow
 * activity records. One test also checks that settings survive reloading and that the editor
 * applies them.
 */
package com.pelradex.simplewritingboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.TestNotes;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.manager.ConfigManager;
import com.pelradex.simplewritingboard.util.NotesDBUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() {
        TestNotes.emptyTable();
        ConfigManager.loadSetting(context);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Idles the main looper after the click so the dialogs and work posted by the click are ready
     * to inspect.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean tipShown(int stringId) {
        return ShadowToast.showedCustomToast(context.getString(stringId), R.id.toast_text);
    }

    /**
     * Backup and restore both use Backup.json inside the SwbText folder of external storage.
     */
    private File backupFile() {
        return new File(Environment.getExternalStorageDirectory(), "SwbText/Backup.json");
    }

    @Test
    public void sizeDialogsShowCurrentValueAndSetChoice() {
        click(R.id.setting_textSize);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the settings loaded in setUp, the size dialog opens with item 4 checked. Picking
        // item 6 sets the size to 22, and the label shows it.
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(6);
        assertEquals(22, ConfigManager.setting.getTextSize());
        assertEquals("22", label(R.id.setting_textSize_select));

        click(R.id.setting_lineSpacing);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Line spacing starts with item 0 checked; picking item 2 sets it to 6.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(6, ConfigManager.setting.getLineSpacing());
        assertEquals("6", label(R.id.setting_linSpacing_select));
    }

    @Test
    public void switchRowsFlipSettingAndBox() {
        int[][] rows = {
                {R.id.setting_forbid_duplication_name, R.id.setting_forbid_duplication_name_select},
                {R.id.setting_text_align_center, R.id.setting_text_align_center_select},
                {R.id.setting_hide_edit, R.id.setting_hide_edit_select},
                {R.id.setting_autoSave, R.id.setting_autoSave_select},
                {R.id.setting_autoIndentation, R.id.setting_autoIndentation_select}};
        // Each row is clicked once. The values asserted below are what one click on each gives,
        // starting from the settings loaded in setUp.
        for (int[] row : rows) {
            click(row[0]);
        }
        assertFalse(ConfigManager.setting.isForbidDupName());
        assertTrue(ConfigManager.setting.isTextCenter());
        assertTrue(ConfigManager.setting.isHideEditFAB());
        assertFalse(ConfigManager.setting.isAutoSave());
        assertTrue(ConfigManager.setting.isAutoIndentation());
        // Changing these rows shows the tip saying the change applies after returning home.
        assertTrue(tipShown(R.string.apply_return_home_tip));
        // The expected check-box states, in the order of rows, match the setting values asserted
        // just above.
        boolean[] boxes = {false, true, true, false, true};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(boxes[i], ((CheckBox) activity.findViewById(rows[i][1])).isChecked());
        }
    }

    @Test
    public void settingsAreKeptAcrossRestartAndAppliedInEditor() {
        ConfigManager.setting.setTextSize(24).setLineSpacing(8).setTextCenter(true).setHideEditFAB(true);
        // The activity is destroyed and the in-memory setting dropped, so the 24 and 8 that
        // loadSetting returns must have been kept outside memory.
        controller.pause().stop().destroy();
        ConfigManager.setting = null;
        ConfigManager.loadSetting(context);
        assertEquals(24, ConfigManager.setting.getTextSize());
        assertEquals(8, ConfigManager.setting.getLineSpacing());

        int id = TestNotes.store("styled", "text");
        // Opens a stored note with mode 1 to check that the settings are applied to the editor's
        // views.
        NewTextActivity editor = Robolectric.buildActivity(NewTextActivity.class,
                new Intent(context, NewTextActivity.class).putExtra("noteId", id).putExtra("mode", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText content = editor.findViewById(R.id.newNote_input);
        // getTextSize is in pixels, so dividing by scaledDensity gives back 24 sp. The line
        // spacing extra is compared as the raw value 8.
        assertEquals(24f, content.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(8f, content.getLineSpacingExtra(), 0.01f);
        assertEquals(View.TEXT_ALIGNMENT_CENTER, content.getTextAlignment());
        // With hideEditFAB on, the edit button is invisible.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.edit_fab).getVisibility());
    }

    @Test
    public void backupWritesEveryNoteAsJson() throws Exception {
        int first = TestNotes.store("a", "one");
        TestNotes.store("b", "two");
        click(R.id.setting_backup);
        // The success toast is the tip text followed by the folder name SwbText.
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.backup_success_tip_and) + "SwbText", R.id.toast_text));
        // The file holds a JSON array with one object per note, in table order, each with id,
        // title and content.
        JSONArray saved = new JSONArray(new String(Files.readAllBytes(backupFile().toPath()), StandardCharsets.UTF_8));
        assertEquals(2, saved.length());
        assertEquals(first, saved.getJSONObject(0).getInt("id"));
        assertEquals("a", saved.getJSONObject(0).getString("title"));
        assertEquals("two", saved.getJSONObject(1).getString("content"));
    }

    @Test
    public void restoreKeepsIdsSkipsPresentOnesAndFailsWithoutFileOrWhenEmpty() throws Exception {
        // Restore with no backup file fails with the fail tip.
        backupFile().delete();
        click(R.id.setting_restore);
        assertTrue(tipShown(R.string.restore_fail_tip));
        backupFile().getParentFile().mkdirs();
        Files.write(backupFile().toPath(), new byte[0]);
        // Clears the recorded toasts, so the next check sees only the toast from restoring the
        // empty file, which also fails.
        ShadowToast.reset();
        click(R.id.setting_restore);
        assertTrue(tipShown(R.string.restore_fail_tip));

        int gone = TestNotes.store("gone", "x");
        int kept = TestNotes.store("kept", "y");
        // The note gone is deleted before the backup, so the file holds only kept.
        NotesDBUtil.deleteNote(gone);
        click(R.id.setting_backup);
        TestNotes.emptyTable();
        // Restoring twice into the emptied table still yields one row. The second restore skips
        // the id already present, and the restored row keeps its original id.
        click(R.id.setting_restore);
        click(R.id.setting_restore);
        List<Note> notes = NotesDBUtil.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals(kept, notes.get(0).getId());
        assertEquals("kept", notes.get(0).getTitle());
        assertTrue(tipShown(R.string.restore_success_tip));
    }

    @Test
    public void aboutDialogLinkOpensUrlInAnyBrowser() {
        click(R.id.setting_about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView link = dialog.findViewById(R.id.setting_about_url);
        // The link text is the url string.
        assertEquals(context.getString(R.string.url), link.getText().toString());
        // Robolectric inflates a dialog's layout with the application, so the link's onClick is
        // called here as the activity would get it.
        activity.openUrl(link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(context.getString(R.string.url)), started.getData());
        // The intent names no component, so any app that handles ACTION_VIEW for the URL can open
        // it.
        assertNull(started.getComponent());
    }
}
