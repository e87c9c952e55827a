package com.elnoren.mobile.note;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.db.NoteImageDao;
import com.elnoren.mobile.note.holder.LongHolder;
import com.elnoren.mobile.note.holder.SyncFinishEvent;
import com.elnoren.mobile.note.sync.NoteCommitManager;
import com.elnoren.mobile.note.sync.NoteSyncTask2;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The note sync that NoteSyncManager runs: it announces its start time (LongHolder), brings the
 * notebooks in step (NoteSyncTask2), sends the notes changed here (only the given cids when
 * there are any), then takes in the notes changed on the server since the last sync, and posts
 * SyncFinishEvent when it ends. The result is the number of notes taken in from the server.
 */
public class NoteSyncTask extends AsyncTask<String, Void, Integer> {

    /**
     * The same key the counting task of the sync package reads: suffixed with the user's puid,
     * so each account keeps its own last sync time.
     */
    private static final String lastUpdateTimeKey = "note_last_update_time";

    private Context context;
    private NoteDao noteDao;

    public NoteSyncTask(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
    }

    @Override
    protected Integer doInBackground(String... uploadIds) {
        if (TextUtils.isEmpty(LoginSession.getInstance(context).getUid())) { // as requestSyncIfAllowed: no user, no sync
            return 0;
        }
        EventBus.getDefault().post(new LongHolder(System.currentTimeMillis()));
        try {
            syncNoteBooks();
            uploadNotes(uploadIds);
            return downloadNotes();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        EventBus.getDefault().post(new SyncFinishEvent());
    }

    @Override
    protected void onCancelled() {
        EventBus.getDefault().post(new SyncFinishEvent());
    }

    /**
     * Runs the notebook sync and waits for it, so notes are merged into notebooks already in step.
     */
    private void syncNoteBooks() throws Exception {
        new NoteSyncTask2(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
    }

    private void uploadNotes(String[] uploadIds) {
        List<String> cids = new ArrayList<String>();
        if (uploadIds != null && uploadIds.length > 0) {
            for (String cid : uploadIds) {
                cids.add(cid);
            }
        } else {
            for (Note note : noteDao.listUnfinished()) {
                cids.add(note.getCid());
            }
        }
        NoteCommitManager commitManager = NoteCommitManager.getInstance(context);
        for (String cid : cids) {
            commitManager.commitNoteNow(cid);
        }
    }

    /**
     * Pages through the versions changed since the stored time, 500 at a time. A note deleted on
     * the server is removed here unless it has local changes; a note missing here or older here is
     * loaded and stored, again only when it has no local changes (those were just sent). The
     * stored time moves on only when every page and note came in.
     */
    private int downloadNotes() {
        String key = lastUpdateTimeKey + LoginSession.getInstance(context).getPuid3();
        long lastSyncTime = (Long) PreferenceUtil.getValue(context, key, 0L);
        long newSyncTime = lastSyncTime;
        boolean allSucceeded = true;
        int count = 0;
        for (int i = 0, pageCount = 1; i < pageCount; i++) {
            String url = ApiUrls.getNoteVersionsUrl(context, lastSyncTime + "", (i + 1) + "", "500");
            String json = NetworkUtils2.fetchString(url);
            TNoteListData<NoteVersion> data = null;
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject obj = new JSONObject(json);
                    if (obj.optInt("result", 0) == 1) {
                        data = GsonHelper.getGson().fromJson(obj.optString("data"),
                                parameterizedType(TNoteListData.class, NoteVersion.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data == null) {
                allSucceeded = false;
                continue;
            }
            if (data.getList() != null) {
                for (NoteVersion version : data.getList()) {
                    Note local = noteDao.getByCid(version.getNoteCid());
                    boolean localChanges = local != null && local.getEditStatus() != 0 && local.getEditStatus() != 5;
                    if (localChanges) {
                        continue;
                    }
                    if (version.getDeleted() == 1) {
                        if (local != null) {
                            noteDao.delete(local);
                        }
                    } else if (local == null || local.getVersion() < version.getVersion()) {
                        if (downloadNote(version.getNoteCid())) {
                            count++;
                        } else {
                            allSucceeded = false;
                        }
                    }
                }
            }
            pageCount = data.getPageCount();
            if (i == pageCount - 1) {
                newSyncTime = data.getLastUpdateTime();
            }
        }
        if (allSucceeded) {
            PreferenceUtil.putValue(context, key, newSyncTime);
        }
        return count;
    }

    private boolean downloadNote(String cid) {
        String json = NetworkUtils2.fetchString(ApiUrls.getNoteDetailUrl(context, cid));
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            TData<NoteInfo> data = GsonHelper.getGson().fromJson(json, parameterizedType(TData.class, NoteInfo.class));
            if (data == null || data.getResult() != 1 || data.getData() == null) {
                return false;
            }
            if (data.getData().getImgs() != null) { // its pictures too, as NoteDetailLoader stores them
                for (NoteImage image : data.getData().getImgs()) {
                    NoteImageDao.getInstance(context).saveNoteImage(image);
                }
            }
            return noteDao.saveNote(data.getData());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static ParameterizedType parameterizedType(final Class<?> rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            public Type getRawType() {
                return rawType;
            }

            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
