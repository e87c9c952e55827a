/*
 * Shows one note as a list whose rows are kept in items and drawn by
 * NoteContentAndNoteReplyListAdapter. onActivityCreated first shows the stored copy, then starts a
 * loader on the note's detail URL. onLoadFinished replaces the rows with the server's NoteInfo,
 * which is what enables praising and replying. Edits, replies and praise change noteInfo in place
 * and redraw the list. The flags deleted and updated record what happened, for the hosting
 * activity to read through the getters. Both load paths and the edit result rebuild the rows
 * through showNote.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.content.AsyncLoader;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteDetailLoader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.widget.NoteBodyView;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The body of ShowNoteActivity: the note named by the "noteId" argument, read from the server
 * (NoteDetailLoader also stores the user's own notes) and shown as header, text and image blocks,
 * attachments and the bar above the replies. Until the server answers, or when it fails, the
 * copy in the note database is shown. The header praises the note or takes the praise back; the
 * writer edits the note in CreateNoteActivity or deletes it (the page then closes).
 */
public class NoteDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Identifies the detail loader; onActivityCreated, onLoadFinished and prepareExit must all use
     * this same value.
     */
    private static final int LOADER_ID = 0x7a01;
    private static final int REQUEST_EDIT = 0x7a03;

    private ListView listView;
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<Parcelable> items = new ArrayList<Parcelable>();
    private NoteContentAndNoteReplyListAdapter adapter;

    private String noteId;
    /**
     * Null until the server answers; praise and the reply bar do nothing while it is null.
     */
    private NoteInfo noteInfo;

    private boolean deleted;
    private boolean updated;
    private boolean striked;
    /**
     * True while a praise request is running, so repeated taps send only one request.
     */
    private boolean praising;
    private Intent resultIntent;

    /**
     * The arguments must carry "noteId"; without it nothing is shown or loaded.
     */
    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            noteId = getArguments().getString("noteId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        listView = new ListView(context);
        listView.setBackgroundColor(0xffffffff);
        listView.setDivider(null);
        adapter = new NoteContentAndNoteReplyListAdapter(context, items, null);
        // A tap on a picture reports onImageClick, or onImageLongClick when the image view itself is clickable.
        adapter.setContentItemListener(new NoteActionListener() {
            @Override
            public void onImageClick(NoteImage image, int position) {
                showImageViewer(image);
            }

            @Override
            public void onImageLongClick(NoteImage image, int position) {
                showImageViewer(image);
            }
        });
        adapter.setBodyListener(new NoteBodyView.NoteBodyListener() {
            @Override
            public void onHeaderClick() {
            }

            @Override
            public void onAuthorClick() {
            }

            @Override
            public void onDelete() {
                new CustomerDialog(getActivity()).setMessage("确定删除这条笔记？")
                        .setCancelButton("取消", null)
                        .setOkButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteNote();
                            }
                        }).show();
            }

            @Override
            public void onEdit(int page) {
                // Editing works only on a note stored in the note database; when none is found
                // under noteId, the tap does nothing.
                Note note = NoteDao.getInstance(getActivity()).getByCid(noteId);
                if (note != null) {
                    startActivityForResult(new Intent(getActivity(), CreateNoteActivity.class).putExtra("note", note), REQUEST_EDIT);
                }
            }

            @Override
            public void onPraise() {
                praise();
            }
        });
        listView.setAdapter(adapter);
        // A tap on the bar above the replies (回复 N) opens the reply editor for the note.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Parcelable item = items.get(position);
                // Only the bottom header (number 1) opens the reply editor; the top header has
                // number 0 and is ignored.
                if (noteInfo != null && item instanceof NoteDetailHeader && ((NoteDetailHeader) item).getNumber() != 0) {
                    Bundle args = new Bundle();
                    args.putParcelable("noteInfo", noteInfo);
                    // This request code must match the one checked first in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), NoteReplyEditorActivity.class).putExtra("args", args), 0x7a02);
                }
            }
        });
        return listView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply counts only when the editor returned a "replyResult". The count then goes up by
        // one locally, for example from 4 to 5, without reloading from the server.
        if (requestCode == 0x7a02 && resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("replyResult") != null) {
            noteInfo.setReply_count(noteInfo.getReply_count() + 1);
            adapter.setReplyCount(noteInfo.getReply_count());
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            Note edited = data.getParcelableExtra("note");
            updated = true;
            // An edit can come back before the server has answered; the edited note is then shown
            // from its own fields.
            if (noteInfo == null) {
                showNote(NoteInfo.convertFromNote(edited));
                return;
            }
            // Only the edited fields are copied into noteInfo, so server fields such as the praise
            // and reply counts stay as they were.
            noteInfo.setTitle(edited.getTitle());
            noteInfo.setContent(edited.getContent());
            noteInfo.setImgs(edited.getImgs());
            noteInfo.setAttachment(edited.getAttachment());
            noteInfo.setNotebookCid(edited.getNotebookCid());
            showNote(noteInfo);
        }
    }

    /** Marks the stored note deleted, sends that to the server and closes the page. */
    private void deleteNote() {
        NoteDao noteDao = NoteDao.getInstance(getActivity());
        Note note = noteDao.getByCid(noteId);
        if (note == null || !noteDao.removeOrUpdate(note)) {
            ToastUtils.showText(getActivity(), "删除失败");
            return;
        }
        NoteSyncManager.getInstance(getActivity()).uploadPending("type_commit_note", noteId);
        // Set before onBackPressed, so anything that asks isDeleted while the page closes already
        // sees true.
        deleted = true;
        getActivity().onBackPressed();
    }

    /** Praises the note, or takes the praise back when the user has praised it already. */
    private void praise() {
        if (noteInfo == null || praising) {
            return;
        }
        praising = true;
        // The request asks for the opposite of the current state: an isPraise of 1 sends 0, and
        // any other value sends 1.
        final int praise = noteInfo.getIsPraise() == 1 ? 0 : 1;
        new AsyncLoader() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject json = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                    // Gives TRUE on result 1 and otherwise the server's errorMsg, which may be
                    // empty. A failed request or an unparsable reply gives null.
                    return json.optInt("result") == 1 ? Boolean.TRUE : json.optString("errorMsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Cleared before the detach check, so the guard never stays set.
                praising = false;
                if (getActivity() == null) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    noteInfo.setIsPraise(praise);
                    // With 5 praises and praise 1, the count becomes 6; taking the praise back
                    // from 6 gives 5.
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + (praise == 1 ? 1 : -1));
                    updated = true;
                    adapter.notifyDataSetChanged();
                } else {
                    // The server's message is shown when there is one; otherwise the generic
                    // failure text is shown.
                    ToastUtils.showText(getActivity(), result instanceof String && !TextUtils.isEmpty((String) result)
                            ? (String) result : "操作失败");
                }
            }
        }.execute(ApiUrls.getNotePraiseUrl(getActivity(), noteInfo.getCid(), praise));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(noteId)) {
            return;
        }
        // The stored copy is shown at once, so the page is not empty while the request runs.
        Note local = NoteDao.getInstance(getActivity()).getByCid(noteId);
        if (local != null) {
            showNote(NoteInfo.convertFromNote(local));
        }
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getNoteDetailUrl(getActivity(), noteId));
        getLoaderManager().initLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new NoteDetailLoader(getActivity(), args, NoteInfo.class, false, false);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // The loader is dropped once it has delivered its result; prepareExit destroys it by the
        // same id.
        getLoaderManager().destroyLoader(LOADER_ID);
        TData<NoteInfo> result = (TData<NoteInfo>) data;
        if (result != null && result.getResult() == 1 && result.getData() != null) {
            noteInfo = result.getData();
            showNote(noteInfo);
        } else if (items.isEmpty() && result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
            ToastUtils.showText(getActivity(), result.getErrorMsg());
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Rebuilds the list: top header, the content split into text and image items, the
     * attachments, then the bottom header.
     */
    private void showNote(Note note) {
        // On every rebuild, the top header (0) comes first and the bottom header (1) last. Text
        // and image rows come between only when there is content, and the attachment row only when
        // the attachment list is non-empty.
        items.clear();
        items.add(new NoteDetailHeader(0));
        if (!TextUtils.isEmpty(note.getContent())) {
            ContentItems contentItems = new ContentItems(getActivity());
            contentItems.setContentText(note.getContent());
            items.addAll(contentItems);
        }
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            AttachmentList attachmentList = new AttachmentList();
            attachmentList.setAttachmentList(attachments);
            items.add(attachmentList);
        }
        items.add(new NoteDetailHeader(1));
        adapter.setNoteTitle(note.getNoteTitle(getActivity()));
        // The note info and reply count reach the adapter only for a NoteInfo, not for a plain
        // Note.
        if (note instanceof NoteInfo) {
            adapter.setNoteInfo((NoteInfo) note);
            adapter.setReplyCount(((NoteInfo) note).getReply_count());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 视图显示图片: the note's pictures in order (local path if any, else the URL), opened at the
     * tapped one, as ContentView.showImageViewer does.
     */
    private void showImageViewer(NoteImage noteImage) {
        ArrayList<String> images = new ArrayList<String>();
        int selectedImage = 0;
        for (Parcelable item : items) {
            if (item instanceof NoteImage) {
                NoteImage image = (NoteImage) item;
                // Images are matched by identity, so the tapped image must be the very object held
                // in items. When none matches, the viewer opens at the first picture.
                if (image == noteImage) {
                    selectedImage = images.size();
                }
                // For example, rows header, text, image A, text, image B, header and a tap on B
                // give the list [A, B] and start index 1.
                images.add(TextUtils.isEmpty(image.getLocalPath()) ? image.getImgUrl() : image.getLocalPath());
            }
        }
        TopicImageViewerActivity.startWithCheck(getActivity(), images, selectedImage, true);
    }

    /**
     * Null until the server's note has arrived.
     */
    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean hasResultIntent() {
        return resultIntent != null;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * True after an edit result or a successful praise.
     */
    public boolean isUpdated() {
        return updated;
    }

    public boolean isStriked() {
        return striked;
    }

    /**
     * Called by the activity before it reads the result: stops a load still running, so no
     * result arrives after the screen is gone.
     */
    public void prepareExit() {
        getLoaderManager().destroyLoader(LOADER_ID);
    }
}
