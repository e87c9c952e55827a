/*
 * Lets the user pick a notebook folder. It returns the choice as the "selNoteBook" extra with
 * RESULT_OK, or RESULT_CANCELED on back. loadFolders reads the subfolders of the "pNoteBook" extra
 * from NoteBookDao, sorts them with NoteSorter, and puts one leading entry in front. At top level
 * that entry is a root pseudo-notebook with an empty cid; inside a folder it is a copy of the
 * parent itself. The "curNoteBookCid" extra marks the current notebook as selected in the adapter.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSorter;
import com.elnoren.mobile.note.db.NoteBookDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记本选择页面
 */
public class SelectFolderActivity extends LegacyActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private static final int REQUEST_CODE_CREATE = 0x65;
    private static final int REQUEST_CODE_SELECT = 0x103;

    private Context context;
    private ListView listView;
    private NoteBookAdapter adapter;

    private List<NoteBook> folders;
    private NoteBook parentBook;
    private String curNoteBookCid;

    private NoteSorter noteBookManager;
    private NoteBookDao noteBookDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_select_folder);
        noteBookManager = new NoteSorter(context);
        noteBookDao = NoteBookDao.getInstance(this);
        folders = new ArrayList<NoteBook>();
        curNoteBookCid = getIntent().getStringExtra("curNoteBookCid");
        parentBook = getIntent().getParcelableExtra("pNoteBook");

        initViews();
        // The adapter only exists after initViews, so this call has to come after it.
        adapter.setSelectedCid(curNoteBookCid);
        loadFolders();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.tab_note));

        listView.setOnItemClickListener(this);
        adapter = new NoteBookAdapter(this, folders);
        listView.setAdapter(adapter);
    }

    private void loadFolders() {
        // The list is rebuilt from scratch on each load, and the adapter shares this same list
        // object.
        folders.clear();
        // With no parent notebook, the query is made with a null cid.
        String parentCid = parentBook != null ? parentBook.getCid() : null;
        List<NoteBook> subFolders = noteBookDao.getNoteBooksInFolder(parentCid);
        // Sort the subfolders from the DAO before they are appended after the leading entry.
        noteBookManager.sort(subFolders);
        if (parentBook == null) {
            // Picking this row returns a NoteBook whose cid is the empty string.
            NoteBook rootBook = new NoteBook();
            rootBook.setCid("");
            rootBook.setName(getString(R.string.comment_root_folder));
            rootBook.setOpenedState(-1);
            rootBook.setShowIcon(false);
            // At most one of these two branches runs, so exactly one leading entry sits at index 0
            // before the sorted subfolders.
            folders.add(0, rootBook);
        }
        if (parentBook != null) {
            // A trimmed copy of the parent (cid and name, no icon) rather than the parent object
            // itself, so choosing the first row returns the parent folder.
            NoteBook eachBook = new NoteBook();
            eachBook.setCid(parentBook.getCid());
            eachBook.setName(parentBook.getName());
            eachBook.setShowIcon(false);
            folders.add(0,eachBook);
        }
        folders.addAll(subFolders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private boolean isSameCid(String cidA, String cidB) {
        if (TextUtils.isEmpty(cidA) && TextUtils.isEmpty(cidB)) {
            return true;
        }
        if (TextUtils.equals(cidA, cidB)) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row, including the leading root or parent entry, is returned as the selection.
        NoteBook folder = (NoteBook) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("selNoteBook", folder);
        setResult(RESULT_OK, data);
        finish();
    }
}
