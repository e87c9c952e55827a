package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.db.NoteDao;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The note editor: a title, the text and the attachments handed in ("listAttachment"), saved as
 * a new note in the notebook "noteBook" (none, or cid "-1", keeps it outside any notebook). The
 * note is stored as created here and then sent to the server; the screen ends with RESULT_OK and
 * the note as "note".
 */
public class CreateNoteActivity extends BaseActivity2 {

    private EditText titleEdit;
    private EditText contentEdit;

    private NoteBook noteBook;
    private ArrayList<Attachment> attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteBook = getIntent().getParcelableExtra("noteBook");
        // NoteLauncher puts the list with putExtra(String, Serializable).
        attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("listAttachment");

        int padding = DisplayUtils.dp2px(this, 15);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleEdit = new EditText(this);
        titleEdit.setId(R.id.et_name);
        titleEdit.setSingleLine(true);
        titleEdit.setHint("标题");
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleEdit.setText(title);
        }
        layout.addView(titleEdit);

        contentEdit = new EditText(this);
        contentEdit.setId(R.id.et_message);
        contentEdit.setMinLines(6);
        contentEdit.setHint("内容");
        layout.addView(contentEdit);

        if (attachments != null && !attachments.isEmpty()) {
            TextView attachmentsView = new TextView(this);
            attachmentsView.setText("附件 " + attachments.size());
            layout.addView(attachmentsView);
        }

        Button saveButton = new Button(this);
        saveButton.setId(R.id.btnRight);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);
        setContentView(layout);
    }

    /**
     * A note with neither title, text nor attachment is refused with a message.
     */
    private void save() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString();
        boolean hasAttachments = attachments != null && !attachments.isEmpty();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content.trim()) && !hasAttachments) {
            ToastUtils.showText(this, "笔记内容不能为空");
            return;
        }
        Note note = new Note();
        note.setCid(UUID.randomUUID().toString());
        note.setTitle(title);
        note.setContent(content);
        if (noteBook != null && !"-1".equals(noteBook.getCid())) {
            note.setNotebookCid(noteBook.getCid());
        }
        if (hasAttachments) {
            note.setAttachment(attachments);
        }
        if (!NoteDao.getInstance(this).save(note)) {
            ToastUtils.showText(this, "保存失败");
            return;
        }
        NoteSyncManager.getInstance(this).uploadPending("type_commit_note", note.getCid());
        Intent data = new Intent();
        data.putExtra("note", note);
        setResult(RESULT_OK, data);
        finish();
    }
}
