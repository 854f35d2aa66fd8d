/*
 * Shows one note for editing or reading: a database note chosen by id from the launching intent,
 * the stored draft when no note is found, or a plain text file opened through a URI. The mode
 * field (edit, display or file) decides which menu groups, focus rules, save targets and
 * unsaved-change dialogs apply. Text watchers on the title and content switch the save icon, feed
 * the undo stack and, with auto-save on, push each content change to the database. Saving goes to
 * the database through NotesDBUtil, to a .txt export, or back to the opened file. Back navigation
 * checks the saved state before finishing.
 */
package com.pelradex.simplewritingboard.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.entity.OnceEditRecrod;
import com.pelradex.simplewritingboard.manager.AnimManager;
import com.pelradex.simplewritingboard.manager.ConfigManager;
import com.pelradex.simplewritingboard.manager.FileManager;
import com.pelradex.simplewritingboard.manager.SavedNoteManager;
import com.pelradex.simplewritingboard.util.NotesDBUtil;
import com.pelradex.simplewritingboard.util.ToastBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新建笔记内容页。
 */
public class NewTextActivity extends AppCompatActivity {

    /**
     * 编辑模式
     */
    public static final int EDIT_MODE = 0;
    /**
     * 预览模式
     */
    public static final int DISPLAY_MODE = 1;
    /**
     * 文件编辑模式
     */
    public static final int FILE_MODE = 2;

    // 保存间隔次数
    private static final int SAVE_INTERVAL = 1;

    /**
     * Counts content changes since the last auto-save; with SAVE_INTERVAL at 1 it reaches the
     * threshold on every change.
     */
    private int numUnSaved;// 未保存的次数记录
    /**
     * Next number handed out by the numbered-list button; it starts at 1 in onCreate and only ever
     * increases, even when the text is cleared.
     */
    private int numListPoint;
    /**
     * Only set in FILE_MODE; saveOpenedFile writes back to this path.
     */
    private String uriPath;// 打开文件的路径
    /**
     * Menu item whose icon shows saved or unsaved; it is null until onCreateOptionsMenu runs, so
     * saveFlagSwitch must not be called before then.
     */
    private MenuItem saveFlag;// 保存标记
    private EditText titleText;// 标题输入框
    private EditText contentText;// 内容输入框
    private TextView textCount;// 字数统计
    private LinearLayout editTool;// 编辑时的工具
    private FloatingActionButton fab;
    private ToastBuilder toastBuilder;
    private Intent settingActivityIntent;// 设置界面Intent
    private InputMethodManager inputMethodManager;

    /**
     * A note with id -1 is not stored in the database; several branches (export, delete, save, the
     * auto-save tip) test for that value.
     */
    private Note note;
    // 记录当前显示模式为编辑还是预览
    private int mode;

    /**
     * Text as last read from or written to a file; in FILE_MODE isSavedCheck compares the editor
     * against it to decide if there are unsaved changes.
     */
    private String lastContentVersion;

    /**
     * Undo stack with the newest entry at index 0; each entry holds the whole content and the
     * cursor position from just before one change.
     */
    private List<OnceEditRecrod> rollback;// 用于记录撤销信息
    /**
     * Set just before an undo calls setText so that the resulting change is not pushed back onto
     * the stack.
     */
    private boolean isRollback;// 用于记录是否正在撤销

    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any title edit marks the note unsaved; unlike content edits it does not trigger
            // auto-save.
            saveFlagSwitch(false);// 更改时为false
        }

    };
    private TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text is captured before the change is applied, so popping an entry restores the
            // previous state. Typing "ab" one key at a time pushes "" and then "a".
            if (!isRollback) {
                rollback.add(0, new OnceEditRecrod(contentText.getSelectionEnd(), s.toString()));
            } else {
                // Consumes the flag set by the undo button, so only the one setText call of an
                // undo goes unrecorded.
                isRollback = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textCount.setText(String.valueOf(s.length()));// 文字统计
            saveFlagSwitch(false);// 保存标记切换
            // Runs for every content change, including an undo or a clear, so with auto-save on
            // each keystroke is written to the database.
            saveBox();
        }
    };
    private View.OnKeyListener contentTextKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // With auto-indent on, releasing Enter inserts four spaces at the cursor, which sits
            // just after the new line break. Returning false leaves the key event unconsumed, so
            // normal handling still happens.
            if (ConfigManager.setting.isAutoIndentation()) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    contentText.getText().insert(contentText.getSelectionEnd(), "    ");
                }
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_text_layout);

        // 添加返回键
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        titleText = findViewById(R.id.newNote_noteTitle);// 标题
        contentText = findViewById(R.id.newNote_input);// 内容
        textCount = findViewById(R.id.newNote_textCount);
        editTool = findViewById(R.id.newNote_editTool_linearArea);

        // 用于切换阅读/编辑模式
        fab = findViewById(R.id.edit_fab);

        // Built once and reused by the settings menu item.
        settingActivityIntent = new Intent();
        settingActivityIntent.setClass(NewTextActivity.this, SettingActivity.class);

        rollback = new ArrayList<>();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A data URI means the activity was opened on a file, not on a note from this app.
        if (uri != null) {//打开档案
            // Started by another app, so MainActivity has not loaded the settings.
            ConfigManager.loadSetting(this);
            // The URI path is used directly as a file system path.
            uriPath = uri.getPath();
            // FILE_MODE is set before reading, so a read failure can switch to EDIT_MODE. In that
            // case note stays null and the stored draft is loaded below.
            mode = FILE_MODE;
            try {
                File file = new File(uriPath);
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                StringBuffer sb = new StringBuffer();
                String str;
                // readLine drops line terminators, and each line gets "\n" back, so a file with
                // "\r\n" endings comes back with "\n" only.
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                    sb.append("\n");
                }
                br.close();
                // Removes the newline appended after the last line read, so a file "a\nb"
                // round-trips as "a\nb" and not "a\nb\n". An empty file leaves the buffer empty
                // and opens as an empty note.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                lastContentVersion = sb.toString();
                // The title is the file name without its extension; a name with no extension stays whole.
                String name = file.getName();
                // The note gets id -1 because it has no database row. The index check uses > 0, so
                // a name such as ".txt" also keeps its leading dot and stays whole.
                note = new Note().setId(-1).setTitle(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name).setNote(lastContentVersion);
            } catch (IOException e) {
                mode = EDIT_MODE;
            }
        } else{
            // The caller picks the mode through the "mode" extra, and EDIT_MODE is the default.
            mode = intent.getIntExtra("mode", EDIT_MODE);
            //按id获取笔记
            note = NotesDBUtil.getNoteById(intent.getIntExtra("noteId", -1));
        }

        // This must be set before entering a mode, because enterEditMode calls setCursorInEdit,
        // which uses it.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mode == DISPLAY_MODE) {
            enterDisplayMode();
        } else {
            enterEditMode();
        }

        // When no note was found or the file failed to load, the draft stored by SavedNoteManager
        // is shown instead, and the subtitle shows the auto title.
        if (note == null) {
            note = SavedNoteManager.loadSavedNote(this);
            toolbar.setSubtitle(R.string.auto_title);
        } else {
            toolbar.setSubtitle(note.getTitle());
        }
        // The text is filled in before the watchers are added, so loading it creates no undo
        // entry, does not mark the note unsaved and does not auto-save.
        titleText.setText(note.getTitle());
        contentText.setText(note.getNote());
        // Puts the cursor at the end of the title.
        titleText.setSelection(titleText.getText().length());

        textCount.setText(String.valueOf(
                contentText.getText().length()));
        // Both counters start fresh each time the activity is created.
        numUnSaved = 0;
        numListPoint = 1;

        toastBuilder = new ToastBuilder(this);

        // Watchers and the key listener are attached only after the views hold their initial text,
        // for the reason given where the text is set.
        titleText.addTextChangedListener(titleTextWatcher);

        // 内容有变化时，为保存标签设为false，记录保存次数
        contentText.addTextChangedListener(contentTextWatcher);

        // 半自动缩进
        contentText.setOnKeyListener(contentTextKeyListener);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button only ever switches to editing; leaving edit mode goes
                // through the display menu item.
                enterEditMode();
            }
        });

        findViewById(R.id.newNote_inputArea).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping anywhere in the input area while editing moves focus and the cursor to
                // the end of the content. Returning false lets the touch go on to its normal
                // handling.
                if (mode == EDIT_MODE && !contentText.hasFocus()) {
                    setCursorInEdit();
                }
                return false;
            }
        });

        // Also runs in display mode; the content is not focusable there, so the focus request has
        // no effect on it.
        setCursorInEdit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单，并根据模式设置保存标记
        getMenuInflater().inflate(R.menu.menu_new_note, menu);
        saveFlag = menu.findItem(R.id.main_menu_flag_is_saved);
        // A note that opens in edit mode starts out marked unsaved; display and file modes start
        // out marked saved.
        if (mode == EDIT_MODE) {
            saveFlagSwitch(false);
        } else {
            saveFlagSwitch(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In FILE_MODE only the group of actions meant for database notes is hidden, and the other
        // groups keep the visibility set by the menu resource. The menu is re-prepared when it is
        // next shown, so mode changes made meanwhile take effect then.
        switch (mode) {
            case EDIT_MODE:
                menu.setGroupVisible(R.id.edit_menu_group_display, false);
                menu.setGroupVisible(R.id.edit_menu_group_edit, true);
                break;
            case DISPLAY_MODE:
                menu.setGroupVisible(R.id.edit_menu_group_display, true);
                menu.setGroupVisible(R.id.edit_menu_group_edit, false);
                break;
            case FILE_MODE:
                menu.setGroupVisible(R.id.edit_menu_group_not_file, false);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 阅读模式和编辑模式的切换
            case R.id.edit_menu_edit:
                enterEditMode();
                break;
            case R.id.edit_menu_display:
                enterDisplayMode();
                break;
            case R.id.edit_menu_save:// 保存
                saveNoteInApp();
                break;
            case R.id.edit_menu_export:// 导出
                export();
                break;
            case R.id.edit_menu_delete:// 删除
                showDeleteConfirmAD();
                break;
            case R.id.edit_menu_share:// 分享
                // Sharing is allowed only when isSavedCheck reports no pending changes; the
                // current content is sent as plain text.
                if (isSavedCheck()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, contentText.getText().toString());
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(this, R.string.not_save_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edit_menu_screen_on:// 屏幕常亮
                // The checked state of the item follows the keep-screen-on window flag, and the
                // flag is dropped when the window goes away.
                if (item.isChecked()) {
                    item.setChecked(false);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    item.setChecked(true);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case R.id.edit_menu_setting:
                startActivity(settingActivityIntent);
                break;
            // 点击作为返回使用
            case android.R.id.home:
                back();
                break;
            default:
                break;
        }
        // Every case falls through to the superclass, including home, which has already called
        // back().
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // 设置按配置文件即使更改
        loadSetting();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Settings are written back whenever the activity is destroyed, including when it was
        // opened on a file.
        ConfigManager.saveSetting(this);
    }

    /**
     * 启动activity加入动画
     */
    @Override
    public void startActivity(Intent intent) {
        // Every activity launch from this screen, such as share or settings, goes through here and
        // gets the transition animation.
        super.startActivity(intent);
        AnimManager.startActivity(this);
    }

    /**
     * 结束activity加入动画
     */
    @Override
    public void finish() {
        super.finish();
        AnimManager.finish(this);
    }

    /**
     * 设置依配置文件
     */
    @SuppressLint("RestrictedApi")
    private void loadSetting() {
        // 提示新建笔记无法保存
        if (mode == EDIT_MODE && note.getId() == -1 && ConfigManager.setting.isAutoSave()) {
            toastBuilder.makeToast(R.string.new_note_cant_save_auto_tip);
        }
        // 设置悬浮按钮是否在编辑模式下显示
        if (ConfigManager.setting.isHideEditFAB() || mode == EDIT_MODE) {
            fab.setVisibility(View.INVISIBLE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        // 设置笔记内容字体大小
        contentText.setTextSize(ConfigManager.setting.getTextSize());
        // 设置行间距
        contentText.setLineSpacing(ConfigManager.setting.getLineSpacing(), (float) (ConfigManager.setting.getLineSpacing() * 0.2));
        // 设置对齐方式
        if (ConfigManager.setting.isTextCenter()) {
            contentText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            contentText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * 进入预览模式
     */
    @SuppressLint("RestrictedApi")
    private void enterDisplayMode() {
        // The editing toolbar is hidden but keeps its layout space.
        editTool.setVisibility(View.INVISIBLE);
        titleText.setFocusable(false);
        contentText.setFocusable(false);
        fab.setVisibility(View.VISIBLE);
        // A file stays in FILE_MODE while being viewed, so its save and back logic still applies.
        if (mode != FILE_MODE) {
            mode = DISPLAY_MODE;
        }
    }

    /**
     * 进入编辑模式
     */
    @SuppressLint("RestrictedApi")
    private void enterEditMode() {
        editTool.setVisibility(View.VISIBLE);
        // The title of an opened file stays non-focusable, because the title comes from the file
        // name and saving writes only the content.
        if (mode != FILE_MODE) {
            titleText.setFocusable(true);
            titleText.setFocusableInTouchMode(true);
            titleText.invalidate();
            mode = EDIT_MODE;
        } else {
            titleText.setFocusable(false);
        }
        contentText.setFocusable(true);
        contentText.setFocusableInTouchMode(true);
        contentText.invalidate();
        fab.setVisibility(View.INVISIBLE);
        // Focuses the content, puts the cursor at the end and asks for the soft keyboard.
        setCursorInEdit();
    }

    /**
     * 从App导出文件
     */
    public void export() {
        // With no database id, export writes back to the opened file in FILE_MODE; any other
        // unsaved new note only gets a tip.
        if (note.getId() == -1) {
            if (mode == FILE_MODE) {
                if (saveOpenedFile()) {
                    saveFlagSwitch(true);
                }
                return;
            } else {
                toastBuilder.makeToast(getResources().getString(R.string.not_save_tip));
                return;
            }
        }
        // A null directory means the export folder could not be obtained.
        File directory = FileManager.getOrCreateUsedDirectory();
        if (directory == null) {
            toastBuilder.makeToast(getResources().getString(R.string.file_r_w_error_tip));
            return;
        }
        // The file is named after the current title, so a title "Plan" exports as "Plan.txt" in
        // the used directory.
        File file = new File(directory, titleText.getText() + ".txt");
        if (file.exists()) {
            // An existing file is only overwritten after confirmation in a dialog; the save flag
            // below is set before the dialog is answered.
            showNameDuplicateAD(file);
        } else if (saveFileWithContent(file, contentText.getText().toString())) {
            lastContentVersion = contentText.getText().toString();
            toastBuilder.makeToast(getResources().getString(R.string.file_save_success_tip_and) + file.getPath());
        }
        if (mode == FILE_MODE) {
            saveFlagSwitch(true);
        }
    }

    /**
     * 显示确认是否覆盖的警告
     */
    private void showNameDuplicateAD(final File file) {
        // Replace overwrites the file with the current content; cancel leaves it untouched.
        new AlertDialog.Builder(this).setTitle(R.string.filename_duplicate_ad_title)
                .setMessage(R.string.filename_duplicate_ad_message)
                .setPositiveButton(R.string.filename_duplicate_ad_replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveFileWithContent(file, contentText.getText().toString())) {
                            lastContentVersion = contentText.getText().toString();
                            toastBuilder.makeToast(getResources().getString(R.string.file_save_success_tip_and) + file.getPath());
                        }
                    }
                }).setNegativeButton(R.string.filename_duplicate_ad_cancel, null).create().show();
    }

    /**
     * 保存相关内容在指定文件
     *
     * @return true when written; on failure the error is shown and false returned
     */
    private boolean saveFileWithContent(File file, String content) {
        try {
            // FileOutputStream truncates an existing file, so the file then holds exactly the
            // content.
            FileOutputStream fos = new FileOutputStream(file);
            // Uses the platform default charset.
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            toastBuilder.makeToast(getResources().getString(R.string.file_r_w_error_tip));
            return false;
        }
    }

    /**
     * Writes the editor content back to the path the file came from. On success it moves
     * lastContentVersion so isSavedCheck treats the file as saved; on failure the error toast from
     * saveFileWithContent is shown and false is returned.
     */
    private boolean saveOpenedFile() {
        File file = new File(uriPath);
        if (!saveFileWithContent(file, contentText.getText().toString())) {
            return false;
        }
        lastContentVersion = contentText.getText().toString();
        toastBuilder.makeToast(getResources().getString(R.string.file_save_success_tip_and) + uriPath);
        return true;
    }

    /**
     * 保存标签切换
     */
    private void saveFlagSwitch(boolean flag) {
        if (flag) {// 已保存
            saveFlag.setIcon(R.drawable.right_green_tran);
        } else {// 修改未保存
            saveFlag.setIcon(R.drawable.wrong_gray_tran);
        }
    }

    /**
     * 退出，模式不同操作不一样
     */
    public void back() {
        // Finishes at once when nothing is pending; otherwise it asks in a dialog that fits the
        // mode.
        if (isSavedCheck()) {
            finish();
        } else {
            switch (mode) {
                case EDIT_MODE:
                case DISPLAY_MODE:
                    showNoteChangedAD();
                    break;
                case FILE_MODE:
                    showFileChangedAD();
            }
        }
    }

    /**
     * 删除便签
     */
    public void deleteNote() {
        // Removes the database row, then closes the screen.
        NotesDBUtil.deleteNote(note.getId());
        toastBuilder.makeToast(getResources().getString(R.string.delete_success_tip));
        finish();
    }

    /**
     * 删除确认弹窗
     */
    public void showDeleteConfirmAD() {
        // A note without a database id has nothing to delete, so no dialog is shown.
        if (note.getId() == -1) {// 有新建信息
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.delete_confirm_ad_title)
                .setMessage(R.string.delete_confirm_ad_message)
                .setPositiveButton(R.string.delete_confirm_ad_sureButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote();
                    }
                }).setNegativeButton(R.string.delete_confirm_ad_cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * 各快捷构建
     */
    public void insert(View view) {
        // When the content has no focus, it gets focus and the cursor goes to the end, so inserts
        // from the toolbar land at the end of the text.
        if (!contentText.hasFocus()) {
            contentText.requestFocus();
            contentText.setSelection(contentText.getText().length());
        }
        switch (view.getId()) {
            case R.id.et_clear:
                // Clearing goes through the content watcher, so the cleared text is pushed onto
                // the undo stack and can be restored.
                contentText.getText().clear();
                break;
            case R.id.et_date:
                Date date = new Date();
                SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
                contentText.getText().insert(contentText.getSelectionEnd(), sdf_date.format(date));
                break;
            case R.id.et_time:
                date = new Date();
                SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
                contentText.getText().insert(contentText.getSelectionEnd(), sdf_time.format(date));
                break;
            case R.id.et_tab:
                // A line break is added first unless the cursor is at the very start or just after
                // a line break. "ab" with the cursor at 2 becomes "ab\n    ".
                if (contentText.getSelectionEnd() > 0 && contentText.getText().charAt(contentText.getSelectionEnd() - 1) != '\n') {
                    contentText.getText().insert(contentText.getSelectionEnd(), "\n");
                }
                contentText.getText().insert(contentText.getSelectionEnd(), "    ");
                break;
            case R.id.et_list:
                if (contentText.getSelectionEnd() > 0 && contentText.getText().charAt(contentText.getSelectionEnd() - 1) != '\n') {
                    contentText.getText().insert(contentText.getSelectionEnd(), "\n");
                }
                contentText.getText().insert(contentText.getSelectionEnd(), " · ");
                break;
            case R.id.et_num_list:
                if (contentText.getSelectionEnd() > 0 && contentText.getText().charAt(contentText.getSelectionEnd() - 1) != '\n') {
                    contentText.getText().insert(contentText.getSelectionEnd(), "\n");
                }
                // The number string is cut to five characters and gets an extra leading space.
                // Number 1 gives "  1.  " and number 10 gives "  10. ", so the gap shrinks as
                // numbers grow.
                String point = " " + numListPoint + ".  ";
                numListPoint++;
                contentText.getText().insert(contentText.getSelectionEnd(), " " + point.substring(0, 5));
                break;
            case R.id.et_rollback:
                // Undo pops the newest entry, restores its text and cursor, then removes it; an
                // empty stack does nothing.
                if (rollback.size() > 0) {
                    isRollback = true;
                    contentText.setText(rollback.get(0).getNowText());
                    contentText.setSelection(rollback.get(0).getCursorPosition());
                    rollback.remove(0);
                }
                break;
        }
    }

    private void setCursorInEdit() {
        contentText.requestFocus();
        contentText.setSelection(contentText.getText().length());
        inputMethodManager.showSoftInput(contentText, 0);
    }

    /**
     * 检查是否已保存
     *
     * @return true:已保存；false:未保存
     */
    private boolean isSavedCheck() {
        // DISPLAY_MODE always counts as saved. An opened file is compared with lastContentVersion.
        switch (mode) {
            case FILE_MODE:
                if (!lastContentVersion.equals(contentText.getText().toString())) {
                    return false;
                }
                break;
            case EDIT_MODE:
                // A note not yet in the database counts as unsaved as soon as its title or content
                // is non-empty.
                if (note.getId() == -1) {// 未保存过
                    if (contentText.getText().length() > 0 || titleText.getText().length() > 0) {
                        return false;
                    }
                } else {// 保存过
                    // A stored note is compared with its current database row, not with the
                    // in-memory note, because saveBox updates the in-memory note on every change.
                    Note storedNote = NotesDBUtil.getNoteById(note.getId());
                    if (!contentText.getText().toString().equals(storedNote.getNote())
                            || !titleText.getText().toString().equals(storedNote.getTitle())) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 保存在内存
     */
    private void saveBox() {
        // The in-memory note always follows the editor, and the database is written only when
        // auto-save is on.
        saveNoteInMem();
        // 判断是否保存
        numUnSaved++;
        // A database write happens once numUnSaved reaches SAVE_INTERVAL; the counter then
        // restarts at 0.
        if (ConfigManager.setting.isAutoSave() && numUnSaved >= SAVE_INTERVAL) {
            numUnSaved = 0;
            saveNoteInApp();
        }
    }

    /**
     * 保存在App中
     */
    private void saveNoteInApp() {


        // 检查标题是否为空
        if (titleText.getText().toString().equals("")) {
            // Empty title and empty content means nothing is saved. Empty title with content gets
            // the current date and time as its title.
            if (contentText.getText().toString().equals("")) {
                toastBuilder.makeToast(getResources().getString(R.string.no_title_tip));
                return;
            } else {
                Date date = new Date();
                SimpleDateFormat sdf_dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Setting the title fires the title watcher and marks the note unsaved; the flag
                // is set back to saved further down.
                titleText.setText(sdf_dateTime.format(date));
                toastBuilder.makeToast(getResources().getString(R.string.auto_generate_title_tip));
            }
        }

        // 创建/保存笔记
        saveNoteInMem();
        // FILE_MODE shares the database path with EDIT_MODE, so a file's content can also be
        // stored as a note. In DISPLAY_MODE nothing is written and the screen just closes.
        switch (mode) {
            case FILE_MODE:
            case EDIT_MODE:
                if (note.getId() == -1) {
                    // With duplicate titles forbidden, a new note whose title is taken asks to
                    // replace the old one instead of being inserted.
                    if (ConfigManager.setting.isForbidDupName() && NotesDBUtil.getNoteByTitle(note.getTitle()).size() > 0) {
                        showDupOfNameAD();
                        return;
                    }
                    // The new row id is kept, so later saves update this row instead of adding
                    // more rows.
                    note.setId(NotesDBUtil.newNoteWithIdBack(note));
                } else {
                    NotesDBUtil.modifyNote(note);
                }
                break;
            case DISPLAY_MODE:
                finish();
                break;
        }
        // The success toast shows only for manual saves, so auto-save does not raise a toast for
        // each change.
        if (!ConfigManager.setting.isAutoSave()) {
            toastBuilder.makeToast(getResources().getString(R.string.save_success_tip));
        }
        // 保存标记更改
        if (mode != FILE_MODE) {
            saveFlagSwitch(true);
        }
    }

    /**
     * Copies both fields from the editors into the note. Each save path calls this first, so the
     * note never holds stale text.
     */
    private void saveNoteInMem() {
        note.setTitle(titleText.getText().toString());
        note.setNote(contentText.getText().toString());
    }

    /**
     * 笔记标题重复时替换
     */
    private void showDupOfNameAD() {
        new AlertDialog.Builder(this).setTitle(R.string.name_duplicate_ad_title)
                .setMessage(R.string.name_duplicate_ad_message)
                .setPositiveButton(R.string.name_duplicate_ad_replace, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除同名的旧笔记，然后新建
                        String title = titleText.getText().toString();
                        // The first match is deleted. The loop below removes any remaining rows
                        // with the same title.
                        Note oldNote = NotesDBUtil.getNoteByTitle(title).get(0);
                        NotesDBUtil.deleteNote(oldNote.getId());
                        //无论如何先全部删掉
                        List<Note> notes = NotesDBUtil.getNoteByTitle(title);
                        while (notes.size() > 0) {
                            NotesDBUtil.deleteNote(notes.get(0).getId());
                            notes.remove(0);
                        }
                        // A fresh row is inserted with the current content and becomes this
                        // activity's note, so saveNoteInApp updates that row.
                        note.setId(NotesDBUtil.newNoteWithIdBack(new Note().setTitle(title).setNote(contentText.getText().toString())));
                        // The note now has an id, so this call takes the modify branch and cannot
                        // open the duplicate dialog again.
                        saveNoteInApp();
                    }
                }).setNegativeButton(R.string.name_duplicate_ad_cancel, null).create().show();
    }

    /**
     * 编辑模式显示不来弃保存的提醒
     */
    private void showNoteChangedAD() {
        AlertDialog.Builder
                builder = new AlertDialog.Builder(NewTextActivity.this).setTitle(R.string.note_changed_ad_title)
                .setMessage(R.string.note_changed_ad_Message);
        // Only the save button depends on the mode: database notes are saved and the screen
        // closes, while files close only after a successful write.
        switch (mode) {
            case EDIT_MODE:// 修改保存
                builder.setPositiveButton(R.string.note_changed_ad_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveNoteInMem();
                        saveNoteInApp();
                        finish();
                    }
                });
                break;
            case FILE_MODE:
                builder.setPositiveButton(R.string.note_changed_ad_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveOpenedFile()) {
                            finish();
                        }
                    }
                });
        }
        builder.setNeutralButton(R.string.note_changed_ad_ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 作为新笔记暂存
                note.setId(-1);
                SavedNoteManager.saveSavedNote(NewTextActivity.this, note);
                finish();
            }
        }).setNegativeButton(R.string.note_changed_ad_cancel, null).create().show();
    }

    private void showFileChangedAD() {
        // Save closes the screen only after a successful write, so a failed write leaves the user
        // here with the edits intact.
        new AlertDialog.Builder(NewTextActivity.this).setTitle(R.string.file_changed_not_save_title)
                .setMessage(R.string.file_changed_not_save_message)
                .setPositiveButton(R.string.file_changed_not_save_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveOpenedFile()) {
                            finish();
                        }
                    }
                }).setNeutralButton(R.string.file_changed_not_save_ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignore discards the edits and closes. Cancel keeps the user on this screen.
                finish();
            }
        }).setNegativeButton(R.string.file_changed_not_save_cancel, null).create().show();
    }
}
