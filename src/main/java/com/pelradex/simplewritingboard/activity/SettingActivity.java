/*
 * Edits the shared ConfigManager.setting object and backs up or restores notes. onCreate copies
 * the current setting values into two text views and five checkboxes. settingSelect then switches
 * on the clicked view's id, either opening a choice dialog or flipping a flag, and writes the
 * result back to both the setting and its view. Changes are held in the shared object until
 * onDestroy calls ConfigManager.saveSetting. Backup writes every note from Load.loadNotes to
 * FileManager's backup file as one JSON array, and restore reads that file back into the database.
 */
package com.pelradex.simplewritingboard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.manager.AnimManager;
import com.pelradex.simplewritingboard.manager.ConfigManager;
import com.pelradex.simplewritingboard.manager.FileManager;
import com.pelradex.simplewritingboard.util.Load;
import com.pelradex.simplewritingboard.util.NotesDBUtil;
import com.pelradex.simplewritingboard.util.ToastBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {


    private TextView textSizeTV;
    private TextView lineSpacingTV;
    private CheckBox forbidDupName;
    private CheckBox hidingEditFab;
    private CheckBox textCenter;
    private CheckBox autoSave;
    private CheckBox autoIndentation;
    private ToastBuilder toastBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // above, so these calls must stay after it.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        textSizeTV = findViewById(R.id.setting_textSize_select);
        lineSpacingTV = findViewById(R.id.setting_linSpacing_select);
        forbidDupName = findViewById(R.id.setting_forbid_duplication_name_select);
        hidingEditFab = findViewById(R.id.setting_hide_edit_select);
        textCenter = findViewById(R.id.setting_text_align_center_select);
        autoSave = findViewById(R.id.setting_autoSave_select);
        autoIndentation = findViewById(R.id.setting_autoIndentation_select);

        // These reads need the findViewById calls above to have run first, or every view field
        // would still be null.
        textSizeTV.setText(String.valueOf(ConfigManager.setting.getTextSize()));
        lineSpacingTV.setText(String.valueOf(ConfigManager.setting.getLineSpacing()));
        forbidDupName.setChecked(ConfigManager.setting.isForbidDupName());
        textCenter.setChecked(ConfigManager.setting.isTextCenter());
        hidingEditFab.setChecked(ConfigManager.setting.isHideEditFAB());
        autoSave.setChecked(ConfigManager.setting.isAutoSave());
        autoIndentation.setChecked(ConfigManager.setting.isAutoIndentation());
        toastBuilder = new ToastBuilder(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow only closes the screen; the overridden finish below still adds
        // the AnimManager transition.
        if (id == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writing the setting here is what persists every toggle and dialog choice made on this
        // screen, since settingSelect only changes the in-memory object.
        ConfigManager.saveSetting(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this activity goes through here, including openUrl's browser intent,
        // so each one gets the AnimManager transition after the platform call.
        AnimManager.startActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        AnimManager.finish(this);
    }

    /**
     * The switch is keyed by the clicked view's id, and ids with no case fall through to the empty
     * default. The only checked exception caught is JSONException, which reaches here from backup;
     * restore handles its own.
     */
    public void settingSelect(View view) {
        try {
            switch (view.getId()) {
                case R.id.setting_lineSpacing:

                    // The list index and the stored spacing are offset by 4, so the preselected
                    // row is spacing minus 4: the default of 4 selects row 0 and a spacing of 6
                    // selects row 2. The lineSpacing string array must list its values in that
                    // order.
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.setting_lineSpacing))
                            .setSingleChoiceItems(
                                    getResources().getStringArray(R.array.lineSpacing),                                 //列表内容
                                    ConfigManager.setting.getLineSpacing() - 4,                                                                           //默认选择
                                    new DialogInterface.OnClickListener() {                                 //点击事件
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // This converts the picked row back by adding 4, the
                                            // inverse of the preselection above, so row 2 stores
                                            // 6.
                                            ConfigManager.setting.setLineSpacing(i + 4);
                                            lineSpacingTV.setText(String.valueOf(ConfigManager.setting.getLineSpacing()));
                                            // Cancelling right after the pick closes the dialog on
                                            // a single tap, without needing a confirm button.
                                            dialogInterface.cancel();
                                        }
                                    }
                            )
                            .setCancelable(true)
                            .create()
                            .show();

                    break;
                case R.id.setting_textSize:

                    // The text size maps to the row as (size - 10) / 2. The default of 18 selects
                    // row 4. Integer division sends an odd size such as 19 to row 4 as well.
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.setting_textSize))
                            .setSingleChoiceItems(
                                    getResources().getStringArray(R.array.textSize),
                                    (ConfigManager.setting.getTextSize() - 10) / 2,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // This is the inverse mapping, size = row * 2 + 10, so
                                            // row 0 stores 10 and row 4 stores 18. Only even sizes
                                            // can be stored this way.
                                            ConfigManager.setting.setTextSize(i * 2 + 10);
                                            textSizeTV.setText(String.valueOf(ConfigManager.setting.getTextSize()));
                                            dialogInterface.cancel();
                                        }
                                    })
                            .setCancelable(true)
                            .create()
                            .show();

                    break;
                case R.id.setting_restore:

                    restore();

                    break;
                case R.id.setting_backup:

                    backup();

                    break;
                case R.id.setting_forbid_duplication_name:

                    // The stored flag becomes the opposite of the checkbox's current state. The
                    // checkbox is then reset from the setting, so the view and the setting always
                    // end up agreeing. The next three cases use the same pattern.
                    ConfigManager.setting.setForbidDupName(!forbidDupName.isChecked());
                    forbidDupName.setChecked(ConfigManager.setting.isForbidDupName());

                    break;
                case R.id.setting_text_align_center:

                    ConfigManager.setting.setTextCenter(!textCenter.isChecked());
                    textCenter.setChecked(ConfigManager.setting.isTextCenter());
                    // Unlike the other toggles, this one also shows a toast after the change.
                    toastBuilder.makeToast(R.string.apply_return_home_tip);

                    break;
                case R.id.setting_hide_edit:

                    ConfigManager.setting.setHideEditFAB(!hidingEditFab.isChecked());
                    hidingEditFab.setChecked(ConfigManager.setting.isHideEditFAB());

                    break;
                case R.id.setting_autoSave:

                    ConfigManager.setting.setAutoSave(!autoSave.isChecked());
                    autoSave.setChecked(ConfigManager.setting.isAutoSave());

                    break;
                case R.id.setting_autoIndentation:

                    ConfigManager.setting.setAutoIndentation(!autoIndentation.isChecked());
                    autoIndentation.setChecked(ConfigManager.setting.isAutoIndentation());

                    break;
                case R.id.setting_about:
                    AlertDialog alertDialog;
                    // AlertDialog.Builder.setView with a layout resource exists only from API 21,
                    // so older devices fall back to a plain text message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.setting_about_title)
                                .setView(R.layout.setting_about)
                                .create();
                    } else {
                        alertDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.setting_about_title)
                                .setMessage(R.string.setting_about_content)
                                .create();
                    }
                    alertDialog.show();
                    // The animation style is applied after show(), on the window of the dialog
                    // that was just built.
                    alertDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                    break;
                default:
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openUrl(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(getResources().getString(R.string.url));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Each note becomes an object with the keys id, title and content, in load order.
     * JSONArray.toString escapes line breaks inside strings, so the whole backup is a single line,
     * which is the form restore reads back.
     */
    private void backup() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Note note : Load.loadNotes()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", note.getId());
            jsonObject.put("title", note.getTitle());
            jsonObject.put("content", note.getNote());
            jsonArray.put(jsonObject);
        }
        // A null file means there is no backup location. In that case nothing is written and the
        // no-directory toast is shown.
        File backup = FileManager.getBackupFile();
        if (backup != null) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(backup);
                fileOutputStream.write(jsonArray.toString().getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
                // On success the toast text is followed by FileManager.directory, so the user sees
                // where the file went.
                toastBuilder.makeToast(getResources().getString(R.string.backup_success_tip_and) + FileManager.directory);
            } catch (IOException e) {
                toastBuilder.makeToast(getResources().getString(R.string.backup_fail_tip));
            }
        } else {
            toastBuilder.makeToast(getResources().getString(R.string.no_directory_tip));
        }
    }

    /**
     * Restore reads the same file that backup writes and merges its notes into the database, not
     * replacing what is already there.
     */
    private void restore() throws JSONException {
        File restore = FileManager.getBackupFile();
        if (restore != null) {
            try {
                FileReader fileReader = new FileReader(restore);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // Only the first line is parsed, which matches the single-line form written by
                // backup(). An empty file gives a null line, which fails to parse as an empty one.
                String line = bufferedReader.readLine();
                bufferedReader.close();
                JSONArray jsonArray = new JSONArray(line != null ? line : "");
                for (int i = 0, j = jsonArray.length(); i < j; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A note is inserted only when getNoteById returns null for its id. A note
                    // that already exists locally with that id is left unchanged, and the backup
                    // entry is skipped.
                    if (NotesDBUtil.getNoteById(jsonObject.getInt("id")) == null) {
                        NotesDBUtil.newNoteWithIdBack(
                                new Note()
                                        .setId(jsonObject.getInt("id"))
                                        .setTitle(jsonObject.getString("title"))
                                        .setNote(jsonObject.getString("content"))
                        );
                    }
                }
                // This success toast appears even when every entry was skipped as already present.
                toastBuilder.makeToast(getResources().getString(R.string.restore_success_tip));
            } catch (IOException | JSONException e) {
                toastBuilder.makeToast(getResources().getString(R.string.restore_fail_tip));
            }
        } else {
            toastBuilder.makeToast(getResources().getString(R.string.no_directory_tip));
        }
    }
}
