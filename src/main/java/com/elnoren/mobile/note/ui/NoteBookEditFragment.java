/*
 * Builds a small form in code: a name field, a place row showing the parent folder, and a save
 * button. The parent comes from the arguments. It can be replaced by a folder picked in
 * SelectFolderActivity and reported back through onActivityResult, and it survives recreation
 * through the saved state. Null stands for the root throughout. save checks the trimmed name,
 * looks for a notebook with the same name under that parent, inserts the new notebook and queues
 * its upload before handing it back to the caller.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ToastUtils;

/**
 * Creates a notebook inside "pNoteBook" (the root when absent; the place row picks another in
 * SelectFolderActivity) with the "openedState" sharing state. The notebook is stored as created
 * here and then sent to the server; the activity ends with RESULT_OK and the new notebook as
 * "noteBook".
 */
public class NoteBookEditFragment extends Fragment {

    /**
     * Request code that ties the folder picker's answer to onActivityResult; results with any
     * other code are ignored there.
     */
    private static final int REQUEST_FOLDER = 0x7b11;

    private EditText nameEdit;
    private TextView placeView;

    /**
     * Null means the root folder; showPlace, the picker intent and save all read it.
     */
    private NoteBook parentNoteBook;
    private int openedState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            parentNoteBook = args.getParcelable("pNoteBook");
            // The selector hands over its filter, where -1 means any state: the new notebook is then private (0).
            openedState = Math.max(0, args.getInt("openedState", 0));
        }
        // The saved parent wins over the argument, so a folder picked before a rotation is kept.
        if (savedInstanceState != null) {
            parentNoteBook = savedInstanceState.getParcelable("pNoteBook");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pNoteBook", parentNoteBook);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dp2px(context, 15);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(R.string.create_folder);
        layout.addView(titleView);

        nameEdit = new EditText(context);
        // With an id, the framework saves and restores the typed name across recreation; the
        // fragment does not store the name itself.
        nameEdit.setId(R.id.folder_name);
        nameEdit.setSingleLine(true);
        layout.addView(nameEdit);

        placeView = new TextView(context);
        placeView.setPadding(0, padding / 2, 0, padding / 2);
        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current parent's cid, or an empty string for the root, so it
                // can mark the current place.
                startActivityForResult(new Intent(getActivity(), SelectFolderActivity.class)
                        .putExtra("curNoteBookCid", parentNoteBook != null ? parentNoteBook.getCid() : ""), REQUEST_FOLDER);
            }
        });
        layout.addView(placeView);
        // Called only after placeView exists, since showPlace writes into it.
        showPlace();

        Button saveButton = new Button(context);
        saveButton.setId(R.id.btnRight);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);
        return layout;
    }

    /**
     * The label always names a folder: the parent's name, or the root folder string when the
     * parent is null.
     */
    private void showPlace() {
        placeView.setText("位置：" + (parentNoteBook != null ? parentNoteBook.getName() : getString(R.string.comment_root_folder)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDER && resultCode == Activity.RESULT_OK) {
            NoteBook folder = data.getParcelableExtra("selNoteBook");
            // the root's row has the empty cid
            parentNoteBook = TextUtils.isEmpty(folder.getCid()) ? null : folder;
            showPlace();
        }
    }

    /**
     * An empty name, or one a sibling notebook already has, is refused with a message.
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showText(getActivity(), "请输入文件夹名称");
            return;
        }
        // A null parent cid creates the notebook at the root, and the duplicate check then looks
        // among root notebooks.
        String parentCid = parentNoteBook != null ? parentNoteBook.getCid() : null;
        NoteBookDao noteBookDao = NoteBookDao.getInstance(getActivity());
        // Names are compared after trimming, so "  Work " clashes with an existing "Work" in the
        // same folder.
        if (noteBookDao.getNoteBookByName(parentCid, name) != null) {
            ToastUtils.showText(getActivity(), "文件夹已存在");
            return;
        }
        NoteBook noteBook = new NoteBook();
        noteBook.setName(name);
        noteBook.setPcid(parentCid);
        noteBook.setOpenedState(openedState);
        if (!noteBookDao.insertNoteBook(noteBook)) {
            ToastUtils.showText(getActivity(), "保存失败");
            return;
        }
        // The upload is queued only after the insert succeeded, so a failed insert leaves nothing
        // to send.
        NoteSyncManager.getInstance(getActivity()).uploadPending("type_commit_notebook", noteBook.getCid());
        Intent data = new Intent();
        data.putExtra("noteBook", noteBook);
        // The result is set before finish so that the caller receives the new notebook.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
