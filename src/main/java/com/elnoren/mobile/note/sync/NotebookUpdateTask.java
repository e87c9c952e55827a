/*
 * Sends one local notebook's fields to the server and applies the server's answer to the local
 * NoteBookDao. The task takes a notebook cid as its first parameter. It returns null for a guest
 * or empty puid, an unknown cid or an empty response. Otherwise it returns a TData whose result is
 * 1 on success, or 0 with the server's errorMsg. The response's action decides whether the local
 * book gets the new version and update time, is replaced by the server copy, or is removed.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记本信息更新任务
 */
public class NotebookUpdateTask extends MyAsyncTask<String, String, TData<String>> {

    private TaskCallback callback;
    private Context context;
    private NoteBookDao noteManager;


    public NotebookUpdateTask(Context context) {
        this.context = context;
        noteManager = NoteBookDao.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TData<String> doInBackground(String... params) {
        return syncNotebook(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        handleResult(result);
    }

    /**
     * A puid that is empty or exactly "guest" counts as not logged in.
     */
    private boolean isLoggedIn() {
        String puid = ApiUrls.getPuid(context);
        return !TextUtils.isEmpty(puid) && !"guest".equals(puid);
    }

    protected TData<String> syncNotebook(String... params) {
        if (!isLoggedIn()) {
            return null;
        }
        // params[0] must be the cid of a notebook already stored locally.
        String cid = params[0];
        NoteBook book = noteManager.getNoteBookByCid(cid);
        if(book == null) {
            return null;
        }
        boolean error = false;

        String pcid = book.getPcid();
        // An empty parent cid is sent as "0".
        if (TextUtils.isEmpty(pcid)) {
            pcid = "0";
        }
        // Edit status 2 is sent as a true flag; every other status sends false.
        String url = ApiUrls.getUpdateNotebookUrl(context, book.getCid(), book.getName(), pcid,
                book.getOpenedState(), book.getTop(), book.getSort(),
                book.getEditStatus() == 2,
                book.getFriendsGroupIds(),
                book.getCircleGroupIds(),
                book.getVersion(),
                book.getIntroduce());


        String errorMsg = null;
        String json = NetworkUtils2.getString(url);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Only result 1 counts as success; a missing result is read as 0.
            if (obj.optInt("result", 0) == 1) {
                JSONObject data = obj.optJSONObject("data");
                String action = data.optString("action");
                // With no action, only the server's new version and update time are copied onto
                // the local book before it is saved.
                if(TextUtils.isEmpty(action)) {
                    JSONObject nb = data.optJSONObject("notebook");
                    int version = nb.optInt("version");
                    long updateTime = nb.optLong("updateTime");
                    book.setVersion(version);
                    book.setUpdateTime(updateTime);
                    noteManager.saveFromServer(book);
                } else if("update".equals(action)) {
                    json = data.optString("notebook");
                    NoteBook nb = GsonHelper.getGson().fromJson(json, NoteBook.class);
                    if(nb != null && !TextUtils.isEmpty(nb.getCid())) {
                        noteManager.saveFromServer(nb);
                    }
                } else if("delete".equals(action)) {
                    // For "delete" the local notebook is removed; any other action value changes
                    // nothing but still counts as success.
                    noteManager.removeNoteBook(book);
                }
            } else {
                error=true;
                errorMsg = obj.optString("errorMsg");
            }

        } catch (JSONException e) {
            // Malformed JSON gives result 0 with a null errorMsg.
            e.printStackTrace();
            error=true;
        }


        // This object is returned once the response has been read, so callers can tell a server
        // answer apart from the null returned by the early exits.
        TData<String> t = new TData<String>();
        if(!error) {
            t.setResult(1);
        } else {
            t.setResult(0);
            t.setErrorMsg(errorMsg);
        }
        return t;
    }

    protected void reportProgress(String... values) {
        // Progress is not forwarded after cancel, and only the first value reaches the callback.
        if (isCancelled()) return;
        if (callback != null) {
            callback.onUpdateProgress(values[0]);
        }
    }

    /**
     * The callback receives the TData or null and is then cleared, so it is notified once.
     */
    protected void handleResult(TData<String> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }

        // 任务只执行一次
        callback = null;
    }

    @Override
    public void setCallback(TaskCallback callback) {
        // Must be set before execute for onPreExecute to reach it.
        this.callback = callback;
    }

}
