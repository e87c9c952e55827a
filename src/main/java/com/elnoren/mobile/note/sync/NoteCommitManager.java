package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.db.NoteDao;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Sends local changes of one note or one notebook to the server. Commits run one after another on
 * a serial executor, so two edits of the same note reach the server in the order they were made.
 */
public class NoteCommitManager {

    private static NoteCommitManager instance;

    private static final Executor executor = AsyncTask.SERIAL_EXECUTOR;

    private Context context;

    private NoteCommitManager(Context context) {
        this.context = context;
    }

    public static synchronized NoteCommitManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteCommitManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends the stored notebook with this cid; the callback (may be null) gets the task's TData,
     * or null when nobody is logged in or the notebook is not stored.
     */
    public void commitNoteBook(String cid, TaskCallback callback) {
        NotebookUpdateTask task = new NotebookUpdateTask(context);
        task.setCallback(callback);
        task.executeOnExecutor(executor, cid);
    }

    /**
     * Sends the stored note with this cid in the background; the callback (may be null) gets
     * Boolean.TRUE when the server took it.
     */
    public void commitNote(String cid, final TaskCallback callback) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return commitNoteNow(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(executor, cid);
    }

    /**
     * Sends one note on the calling thread. A note with status 0 (in step with the server) or 5
     * (deleted and already sent) needs nothing and counts as done. A note with status 2 (deleted
     * here) is sent as deleted and then kept with status 5; any other note is sent whole and
     * stored back as in step (status 0) with the version and update time the server gives it. The
     * note goes with the pictures its text names.
     */
    public boolean commitNoteNow(String cid) {
        NoteDao noteDao = NoteDao.getInstance(context);
        Note note = noteDao.getByCid(cid);
        if (note == null) {
            return false;
        }
        if (note.getEditStatus() == 0 || note.getEditStatus() == 5) {
            return true;
        }
        // the pictures the text's tags name, as stored (their addresses)
        note.setImgs(note.getImgsFromContent(context));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("note", GsonHelper.getInstance().toJson(note)));
        String json = NetworkUtils2.post(ApiUrls.getCommitNoteUrl(context), params);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.optInt("result", 0) != 1) {
                return false;
            }
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                note.setVersion(data.optInt("version", note.getVersion()));
                note.setUpdateTime(data.optLong("updateTime", note.getUpdateTime()));
            }
            if (note.getEditStatus() == 2) {
                note.setEditStatus(5);
                return noteDao.updateEditStatus(note);
            }
            return noteDao.saveNote(note);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
