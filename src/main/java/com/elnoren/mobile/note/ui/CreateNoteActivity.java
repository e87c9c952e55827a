/*
 * Builds its form in code and keeps four pieces of state: the edited note, the chosen notebook,
 * the attachment list and the picture list. Every picker result updates this state before
 * showPicked redraws the labels and the attachment row. The bottom container holds either the
 * attachment menu or the voice recorder, and onAttachFragment sets this activity as their listener
 * whenever one attaches. Saving runs in two stages. First, save uploads the pictures that only
 * have a local path on a background task. Then store builds the content with picture tags, writes
 * the note through NoteDao and hands its cid to NoteSyncManager.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceRecorder;
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.forward.ForwardManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.topic.ReplyEditorFragment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentMenu;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.util.AttachmentUploader;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.common.ImageItem;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The note editor: the notebook (picked in NoteBookSelectorActivity), a title, the text, its
 * pictures (shown in NoteAlbumGalleryActivity, where one can be taken out) and its attachments,
 * with the attachment menu (AttachMenuFragment) below: pictures from the album or the camera, a
 * voice recording (VoiceRecordFragment) and notes (SelectNoteActivity). It writes a new note in
 * the notebook "noteBook" (none, or cid "-1", keeps it outside any notebook), or edits the stored
 * note "note"; the attachments handed in come as "listAttachment". The pictures are uploaded
 * first and stand in the text as picture tags; the note is then stored and sent to the server, and
 * the screen ends with RESULT_OK and the note as "note".
 */
public class CreateNoteActivity extends BaseActivity2 implements ChatAttachListener, VoiceRecordFragment.VoiceRecordListener {

    /**
     * Request codes for this screen's own pickers. The album and camera use ReplyEditorFragment's
     * codes, whose results pickedImages reads.
     */
    private static final int REQUEST_NOTEBOOK = 0x7b01;
    private static final int REQUEST_GALLERY = 0x7b02;
    private static final int REQUEST_NOTE = 0x7b03;

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView noteBookView;
    private TextView picturesView;
    private AttachmentViewLayout attachmentsView;
    private Button saveButton;

    private Note editedNote;
    private NoteBook noteBook;
    /**
     * Changed in place by removals, picked notes and recordings. store puts this list itself on
     * the note, or null when it is empty.
     */
    private ArrayList<Attachment> attachments;
    /**
     * Pictures in note order. Each one has only a local path until it is uploaded, and an image
     * url after that. A gallery result replaces the whole list.
     */
    private ArrayList<NoteImage> pictures = new ArrayList<NoteImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when editing, and then this same object is filled in and saved rather than a
        // new note.
        editedNote = getIntent().getParcelableExtra("note");
        noteBook = getIntent().getParcelableExtra("noteBook");
        // NoteLauncher puts the list with putExtra(String, Serializable).
        attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("listAttachment");
        String content = null;
        if (editedNote != null) {
            // For an edit, the note's own attachments replace any handed in. Its content is split
            // into the plain text shown in the box and the pictures its tags name.
            attachments = editedNote.getAttachment();
            ContentItems items = new ContentItems(this);
            items.setContentText(editedNote.getContent());
            content = items.getTxtContentText();
            pictures.addAll(items.getNoteImages());
        }
        if (savedInstanceState != null) { // what was picked before a rebuild (behind the album or camera, or turned)
            noteBook = savedInstanceState.getParcelable("noteBook");
            attachments = savedInstanceState.getParcelableArrayList("attachments");
            // Restored values override both the intent and the edited note. The title and text
            // boxes are not set here; their ids let the framework restore their text.
            pictures = (ArrayList<NoteImage>) savedInstanceState.getSerializable("pictures");
        }
        // A new note without "listAttachment" has no list yet. An empty one is made so that later
        // adds and removes need no null check.
        if (attachments == null) {
            attachments = new ArrayList<Attachment>();
        }

        int padding = DisplayUtils.dp2px(this, 15);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        // Height 0 with weight 1 gives the scroll area all the space left above the bottom panel.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        scroll.addView(layout);

        noteBookView = new TextView(this);
        noteBookView.setId(R.id.tvNoteBook);
        noteBookView.setPadding(0, padding / 2, 0, padding / 2);
        // When the caller passes canChangeFolder false, the label only shows the notebook. By
        // default, tapping it opens the selector.
        if (getIntent().getBooleanExtra("canChangeFolder", true)) {
            noteBookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CreateNoteActivity.this, NoteBookSelectorActivity.class)
                            .putExtra("title", "选择笔记夹")
                            .putExtra("curNoteBookCid", noteBook != null ? noteBook.getCid() : "-1");
                    startActivityForResult(intent, REQUEST_NOTEBOOK);
                }
            });
        }
        layout.addView(noteBookView);

        titleEdit = new EditText(this);
        titleEdit.setId(R.id.et_name);
        titleEdit.setSingleLine(true);
        titleEdit.setHint("标题");
        // An edit shows the note's title, while a new note may take a starting title from the
        // intent.
        String title = editedNote != null ? editedNote.getTitle() : getIntent().getStringExtra("title");
        if (title != null) {
            titleEdit.setText(title);
        }
        layout.addView(titleEdit);

        contentEdit = new EditText(this);
        contentEdit.setId(R.id.et_message);
        contentEdit.setMinLines(6);
        contentEdit.setHint("内容");
        if (content != null) {
            contentEdit.setText(content);
        }
        layout.addView(contentEdit);

        picturesView = new TextView(this);
        picturesView.setId(R.id.tvPictures);
        picturesView.setPadding(0, padding / 2, 0, padding / 2);
        picturesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateNoteActivity.this, NoteAlbumGalleryActivity.class)
                        .putExtra("selectedBmp", new ArrayList<NoteImage>(pictures));
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        layout.addView(picturesView);

        attachmentsView = new AttachmentViewLayout(this);
        attachmentsView.setEditMode(true);
        attachmentsView.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Attachment attachment) {
                // Removing in the view also removes from the list that store saves.
                attachments.remove(attachment);
            }
        });
        NoteAttachmentMenu.bindLongClick(attachmentsView);
        layout.addView(attachmentsView);

        saveButton = new Button(this);
        saveButton.setId(R.id.btnRight);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);

        FrameLayout panel = new FrameLayout(this);
        panel.setId(R.id.flContainer);
        root.addView(panel);
        setContentView(root);
        showPicked();
        // After a rebuild the fragment manager restores whichever panel was showing. Adding the
        // menu again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, new AttachMenuFragment()).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof AttachMenuFragment) {
            ((AttachMenuFragment) fragment).setAttachListener(this);
        } else if (fragment instanceof VoiceRecordFragment) {
            ((VoiceRecordFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The edited note is not saved here, because onCreate reads it from the intent again.
        outState.putParcelable("noteBook", noteBook);
        outState.putParcelableArrayList("attachments", attachments);
        outState.putSerializable("pictures", pictures);
    }

    private void showPicked() {
        // No notebook, or one with an empty name, shows as the root folder.
        noteBookView.setText("笔记夹：" + (noteBook != null && !TextUtils.isEmpty(noteBook.getName())
                ? noteBook.getName() : getString(R.string.comment_root_folder)));
        picturesView.setText("图片 " + pictures.size());
        // The pictures label is hidden while there are none, so it cannot open an empty gallery.
        picturesView.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        attachmentsView.setAttachmentList(attachments);
    }

    @Override
    public void onAttachSelected(int type) {
        if (type == R.string.attach_picture) {
            startActivityForResult(new Intent(this, AlbumActivity.class), ReplyEditorFragment.REQUEST_ALBUM);
        } else if (type == R.string.attach_take_pic) {
            AppCacheDir cache = AppCacheDir.getInstance();
            JCameraActivity.start2(this, cache.getFile(AppCacheDir.IMAGES).getAbsolutePath() + File.separator,
                    cache.getFile(AppCacheDir.VIDEO_CACHE).getAbsolutePath() + File.separator, 9, ReplyEditorFragment.REQUEST_CAMERA);
        } else if (type == R.string.attach_voice) {
            showPanel(new VoiceRecordFragment());
        } else if (type == R.string.attach_note) {
            startActivityForResult(new Intent(this, SelectNoteActivity.class).putExtra("choiceModel", true)
                    .putExtra("limitCount", 10), REQUEST_NOTE);
        }
    }

    private void showPanel(Fragment fragment) {
        // commitAllowingStateLoss does not throw when state has already been saved. The cost is
        // that such a swap is not remembered across a rebuild.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and camera picks are added before the requestCode is checked. Each gets a random
        // code of 32 hex characters (a UUID without its four dashes) and only a local path until
        // save uploads it.
        for (ImageItem image : ReplyEditorFragment.pickedImages(requestCode, resultCode, data)) {
            NoteImage picture = new NoteImage();
            picture.setCode(UUID.randomUUID().toString().replace("-", ""));
            picture.setLocalPath(image.getImagePath());
            pictures.add(picture);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_NOTEBOOK) {
                // Only the first selected notebook is taken.
                noteBook = (NoteBook) data.getParcelableArrayListExtra("selectedNotebooks").get(0);
            } else if (requestCode == REQUEST_GALLERY) { // one or more taken out
                // The returned list replaces pictures entirely, in its order.
                pictures = new ArrayList<NoteImage>((List<NoteImage>) data.getSerializableExtra("selectedBmp"));
            } else if (requestCode == REQUEST_NOTE) {
                // Each picked note becomes its own attachment at the end of the list.
                for (Note note : data.<Note>getParcelableArrayListExtra("listSelectedNote")) {
                    attachments.add(ForwardManager.getInstance().createFromNote(note, this));
                }
            }
        }
        // Redraws after any result, canceled ones included, so the labels match the lists.
        showPicked();
    }

    @Override
    public void onRecordingToggled(boolean isRecording) {
        if (isRecording) { // the microphone may not be used yet
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    @Override
    public void onAttachment(Attachment attachment) {
        // Called by the attachment menu and by the upload callback in onSave. The attachment goes
        // at the end and the view is redrawn.
        attachments.add(attachment);
        showPicked();
    }

    @Override
    public void onRecordStart() {
        // A start request toggles playback only when the recorder panel is the one showing.
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (panel instanceof VoiceRecordFragment) {
            ((VoiceRecordFragment) panel).togglePlay();
        }
    }

    @Override
    public void onRecordDeleted() {
        // Discarding a recording brings the attachment menu back.
        showPanel(new AttachMenuFragment());
    }

    /**
     * The recording is uploaded and added as a voice attachment (type 26), as VoiceFileSelectActivity
     * adds an audio file; the menu then comes back.
     */
    @Override
    public void onSave() {
        VoiceRecorder recorder = VoiceRecorder.getInstance(this);
        final File file = recorder.getRecordFile();
        // File and duration are captured now, and the upload callback uses these values rather
        // than asking the recorder again.
        final long seconds = recorder.getDuration();
        showPanel(new AttachMenuFragment());
        AttachmentUploader.uploadFiles(this, Collections.singletonList(file.getAbsolutePath()), new AttachmentUploader.UploadCallback() {
            @Override
            public void onSuccess(List<FileRelation> fileRelations) {
                // One file was sent, so the first relation describes it.
                FileRelation relation = fileRelations.get(0);
                AttVoice voice = new AttVoice();
                voice.setCreateTime(System.currentTimeMillis());
                voice.setFileLength(file.length());
                voice.setVoiceLength(seconds);
                voice.setType(relation.getSuffix());
                voice.setUrl(relation.getUrl());
                voice.setObjectId(relation.getCrc());
                voice.setObjectId2(relation.getObjectid());
                voice.setFileTitle(file.getName());
                Attachment attachment = new Attachment();
                // The voice data goes in att_voice, and type 26 marks the attachment as voice.
                attachment.setAttachmentType(26);
                attachment.setAtt_voice(voice);
                onAttachment(attachment);
            }

            @Override
            public void onFailure(String error) {
                // Shows a generic message when the uploader gives no error text. Nothing is added
                // to the attachments.
                ToastUtils.showText(CreateNoteActivity.this, TextUtils.isEmpty(error) ? "上传失败" : error);
            }
        });
    }

    /**
     * The other recorder events need nothing from this screen.
     */
    @Override
    public void onRecordPause() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordResume() {
    }

    @Override
    public void onRecordFinished() {
    }

    /**
     * A note with neither title, text, picture nor attachment is refused with a message. Pictures
     * not uploaded yet are uploaded first; the note is stored only when all of them were.
     */
    private void save() {
        // The title is trimmed but the text is stored with its whitespace; the text is trimmed
        // only for the emptiness check. For example, "   " with no title, pictures or attachments
        // is refused.
        final String title = titleEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content.trim()) && attachments.isEmpty() && pictures.isEmpty()) {
            ToastUtils.showText(this, "笔记内容不能为空");
            return;
        }
        final List<NoteImage> toUpload = new ArrayList<NoteImage>();
        for (NoteImage picture : pictures) {
            // Pictures that already have a url, such as those kept from an edited note or from an
            // earlier save, are skipped. A picture with neither url nor path is not uploaded but
            // stays in the list.
            if (TextUtils.isEmpty(picture.getImgUrl()) && !TextUtils.isEmpty(picture.getLocalPath())) {
                toUpload.add(picture);
            }
        }
        if (toUpload.isEmpty()) {
            store(title, content);
            return;
        }
        // The button stays disabled while uploading, so a second tap cannot start a second upload.
        saveButton.setEnabled(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                List<ImageItem> items = new ArrayList<ImageItem>();
                for (NoteImage picture : toUpload) {
                    ImageItem item = new ImageItem();
                    item.setImagePath(picture.getLocalPath());
                    items.add(item);
                }
                try {
                    List<TopicImage> uploaded = TopicReplyEditorActivity.uploadImages(items);
                    for (int i = 0; i < uploaded.size(); i++) {
                        // toUpload holds the same NoteImage objects as pictures, so each url set
                        // here, paired by position, also updates the picture list.
                        toUpload.get(i).setImgUrl(uploaded.get(i).getImgUrl());
                    }
                    return true;
                } catch (Exception e) {
                    // Any exception fails the whole save, and the note is not stored.
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                saveButton.setEnabled(true);
                if (!uploaded) {
                    ToastUtils.showText(CreateNoteActivity.this, "图片上传失败");
                } else if (!isFinishing()) {
                    store(title, content);
                }
            }
        }.execute();
    }

    private void store(String title, String content) {
        // An edit keeps its cid. A new note gets a random UUID string, dashes included.
        Note note = editedNote != null ? editedNote : new Note();
        if (editedNote == null) {
            note.setCid(UUID.randomUUID().toString());
        }
        // the pictures stand in the text as their tags, after it
        ContentItems items = new ContentItems(this);
        items.setContentText(content);
        // Each picture is followed by an empty text item, so the tags come after the typed text
        // and alternate with empty texts.
        for (NoteImage picture : pictures) {
            items.add(picture);
            items.add(new NoteText(""));
        }
        items.updateNoteImgDb();
        note.setTitle(title);
        // A note without pictures keeps the typed text as its content, untouched by ContentItems.
        note.setContent(pictures.isEmpty() ? content : items.getContentText());
        note.setImgs(new ArrayList<NoteImage>(pictures));
        // No notebook and the root cid "-1" both store null, which keeps the note outside any
        // notebook.
        note.setNotebookCid(noteBook != null && !"-1".equals(noteBook.getCid()) ? noteBook.getCid() : null);
        note.setAttachment(attachments.isEmpty() ? null : attachments);
        // an edit that changes nothing stores nothing
        if (!NoteDao.getInstance(this).save(note) && editedNote == null) {
            // Only a failed save of a new note stops here. For an edit, a false result still goes
            // on to queue the commit and close.
            ToastUtils.showText(this, "保存失败");
            return;
        }
        // The note is written locally first, and then only its cid is handed to the sync queue.
        NoteSyncManager.getInstance(this).uploadPending("type_commit_note", note.getCid());
        Intent data = new Intent();
        // The caller gets the note as stored, including its cid and content with picture tags.
        data.putExtra("note", note);
        setResult(RESULT_OK, data);
        finish();
    }
}
