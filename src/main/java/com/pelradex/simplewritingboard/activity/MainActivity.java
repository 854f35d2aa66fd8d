/*
 * Main screen that lists the stored notes. On creation it asks for storage write permission, loads
 * settings, installs the toolbar and fills the list from Load.loadNotes. It refills the list on
 * every resume and whenever the search box loses focus. A submitted search swaps in the notes
 * whose content or title matches, found through NotesDBUtil. Tapping a row opens NewTextActivity
 * in display mode for that row's id, the add action opens it in edit mode with id -1, and the
 * preview action shows the note in a dialog. Settings are saved through ConfigManager when the
 * activity is destroyed.
 */
package com.pelradex.simplewritingboard.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelradex.simplewritingboard.R;
import com.pelradex.simplewritingboard.adapter.NoteAdapter;
import com.pelradex.simplewritingboard.entity.Note;
import com.pelradex.simplewritingboard.manager.AnimManager;
import com.pelradex.simplewritingboard.manager.ConfigManager;
import com.pelradex.simplewritingboard.util.Load;
import com.pelradex.simplewritingboard.util.NotesDBUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and reused for every launch; toNewEditNote overwrites its "noteId"
     * and "mode" extras before each start, so only the latest values travel.
     */
    private Intent newTextActivityIntent;
    private Intent settingActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开启写入权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // 获取页面跳转所用的intent
        newTextActivityIntent = new Intent();
        newTextActivityIntent.setClass(this, NewTextActivity.class);
        settingActivityIntent = new Intent();
        settingActivityIntent.setClass(this, SettingActivity.class);
        // 加载设置内容
        ConfigManager.loadSetting(this);
        setContentView(R.layout.activity_main);
        // 自定义ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu place the search and
        // setting items in it.
        setSupportActionBar(toolbar);
        // 绑定ListView的点击响应事件
        ((ListView) findViewById(R.id.notes_list_view)).setOnItemClickListener(new OnItemClick());
        // 加载便签
        loadNotes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is loaded twice on first start; on
        // returning from the editor or settings it shows the current notes again.
        loadNotes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载menu文件到布局
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.main_menu_search).getActionView();
        // Ties the SearchView to this activity's searchable configuration from the manifest.
        mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is wrapped in % on both sides, so "milk" becomes "%milk%", and the
                // same pattern is used for both the content and the title lookup.
                List<Note> notes = NotesDBUtil.getNoteByContent("%" + query + "%");
                // A title match is added only when its note is not listed already, so a note
                // matching both title and content appears once.
                List<Integer> ids = new ArrayList<>();
                for (Note note : notes) {
                    ids.add(note.getId());
                }
                for (Note note : NotesDBUtil.getNoteByTitle("%" + query + "%")) {
                    if (!ids.contains(note.getId())) {
                        notes.add(note);
                    }
                }
                // The null check comes after the list has already been used, so it never catches
                // a null from getNoteByContent.
                if (notes == null) {
                    notes = new ArrayList<>();
                }
                NoteAdapter na = new NoteAdapter(MainActivity.this, notes);
                ((ListView) findViewById(R.id.notes_list_view)).setAdapter(na);
                // Returning false leaves the submit to the SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter the list; only a submit does.
                return false;
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the search box loses focus, the full list replaces any search results.
                if (!hasFocus) {
                    loadNotes();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_setting) {// 跳转至设置页面
            startActivity(settingActivityIntent);
        }
        // Other items, such as the search item, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 保存设置数据
        ConfigManager.saveSetting(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call in this activity goes through here, so opening the settings and
        // the note editor both get the AnimManager transition after the launch.
        AnimManager.startActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen at once through finish().
        finish();
    }

    /**
     * 响应事件：添加便签
     *
     * @param v view
     */
    public void addNote(View v) {
        // The id -1 marks a note that has not been stored yet.
        toNewEditNote(-1, true);
    }

    /**
     * 响应事件：预览便签内容
     *
     * @param v view
     */
    public void preview(View v) {
        // The id is read from the noteId TextView in the same row as the tapped view, so the view
        // must sit directly inside that row; text that is not a number makes parseInt throw
        // NumberFormatException.
        TextView noteId = ((View) v.getParent()).findViewById(R.id.noteId);
        buildPreviewWindow(Integer.parseInt(noteId.getText().toString()));
    }

    /**
     * 创建一个预览window
     *
     * @param id 便签的Id
     */
    private void buildPreviewWindow(int id) {
        Note note = NotesDBUtil.getNoteById(id);
        final Dialog noteSettingDialog;
        // From Lollipop on, the custom preview layout is used; older versions show the title and
        // text as a plain dialog title and message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.main_preview_layout, null);
            TextView previewTitle = layout.findViewById(R.id.preview_title);
            TextView previewContent = layout.findViewById(R.id.preview_content);
            previewTitle.setText(note.getTitle());
            previewContent.setText(note.getNote());
            noteSettingDialog = new AlertDialog.Builder(this).setView(layout).create();
        } else {
            noteSettingDialog = new AlertDialog.Builder(this).setTitle(note.getTitle()).setMessage(note.getNote()).create();
        }
        noteSettingDialog.show();
        Window dialogWindow = noteSettingDialog.getWindow();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lps = dialogWindow.getAttributes();
        // Height is set after show() to 70% of the screen height and truncated to whole pixels, so
        // a 1920-pixel display gives 1344.
        lps.height = (int) (dm.heightPixels * 0.7);
        dialogWindow.setAttributes(lps);
    }

    /**
     * 跳转至新建编辑页面
     *
     * @param id      便签对应的id，当为新建时，请传入-1
     * @param newNote 是否为新建便签
     */
    public void toNewEditNote(int id, boolean newNote) {
        // 传递数据
        newTextActivityIntent.putExtra("noteId", id);
        if (newNote) { // 新建便签
            // A new note opens in edit mode and a stored one in display mode; the id is -1 for new notes.
            newTextActivityIntent.putExtra("mode", NewTextActivity.EDIT_MODE);
        } else { // 编辑便签
            // Stored notes open read-only in display mode first.
            newTextActivityIntent.putExtra("mode", NewTextActivity.DISPLAY_MODE);
        }
        startActivity(newTextActivityIntent);
    }

    /**
     * 加载所有便签
     */
    private void loadNotes() {
        List<Note> notes = Load.loadNotes();
        // The hint appears both for a null result and for an empty list; INVISIBLE hides it but
        // keeps its layout space.
        if (notes == null || notes.size() == 0) {
            findViewById(R.id.main_empty_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_empty_hint).setVisibility(View.INVISIBLE);
        }
        // 绑定数据适配器到ListView
        NoteAdapter na = new NoteAdapter(this, Load.loadNotes());
        ((ListView) findViewById(R.id.notes_list_view)).setAdapter(na);
    }

    /**
     * 列表项点击事件响应接口
     */
    class OnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long l) {
            // Same row lookup as preview, but the id opens the note in display mode instead of a
            // dialog.
            TextView noteId = v.findViewById(R.id.noteId);
            toNewEditNote(Integer.parseInt(noteId.getText().toString()), false);
        }
    }
}
