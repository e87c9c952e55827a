/*
 * Counts how many notes differ between the server and the local store without downloading the
 * notes themselves. It starts from the locally unfinished notes and the local note count. It then
 * pages through the server's note versions changed since the stored last update time, 500 per
 * page, adding each version that is newer than the local copy or missing locally. The count is the
 * task result, delivered to an optional callback that is cleared after one delivery; set it before
 * execute so onPreExecute can reach it.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.TaskCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 笔记同步任务
 */
public class NoteSyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * The current user's puid3 is appended to this prefix, so each account keeps its own last sync
     * time.
     */
    private static final String lastUpdateTimeKey = "note_last_update_time";

    /**
     * Set through setCallback and cleared in handleResult after the result is delivered.
     */
    private TaskCallback callback;
    private Context context;

    private NoteDao noteManager;


    public NoteSyncTask(Context context) {
        this.context = context;
        noteManager = NoteDao.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return doSync(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    protected Integer doSync(Void... params) {
        return syncNotes();
    }


    private int syncNotes() {
        // Unfinished notes count as needing sync from the start, and countChangedNotes skips their
        // cids in the server lists.
        List<Note> unfinishedNotes = noteManager.listUnfinished();
        int size = noteManager.countNotes();
        int updateCount = unfinishedNotes.size();
        // Defaults to 0 when nothing is stored, so the first sync requests every version; the cast
        // expects the stored value to be a Long.
        long lastSyncTime = (Long) PreferenceUtil.getValue(context, lastUpdateTimeKey + LoginSession.getInstance(context).getPuid3(), 0L);
        // pageCount starts at 1 and is replaced by the server's page count after each parsed page.
        // If page 1 is empty, has result 0 or throws, the loop ends after that single attempt.
        for (int i = 0, pageCount = 1; i < pageCount; i++) {
            // Server pages are 1-based, hence i + 1; each request asks for 500 entries.
            String url = ApiUrls.getNoteVersionsUrl(context, lastSyncTime + "", (i + 1) + "", "500");
            try {
                String json = NetworkUtils2.fetchString(url);
                if (TextUtils.isEmpty(json)) {
                    continue;
                }
                JSONObject obj = new JSONObject(json);
                // A missing or zero result skips the page without changing pageCount.
                if (obj.optInt("result", 0) == 0) {
                    continue;
                }
                ParameterizedType parameterizedType = parameterizedType(TNoteListData.class, NoteVersion.class);
                TNoteListData<NoteVersion> data = GsonHelper.getGson().
                        fromJson(obj.optString("data"), parameterizedType);
                if (data == null) {
                    continue;
                }
                if (data.getList() != null) {
                    // Only on page 1, a gap of more than 99 between the server's real count and
                    // local count plus unfinished stops the count at 100. For example size 40,
                    // unfinished 2 and realCount 150 give 108, so 100 is returned; a gap of
                    // exactly 99 keeps counting.
                    if (i == 0) {
                        int syncCount = data.getRealCount();
                        if (syncCount - (size + updateCount) > 99 || (size + updateCount) - syncCount > 99) {
                            updateCount = 100;
                            break;
                        }
                    }
                    // countChangedNotes also removes entries from data.getList() while it counts.
                    updateCount += countChangedNotes(data.getList(), unfinishedNotes);
                }
                pageCount = data.getPageCount();
                // The server's update time is taken from the last page only.
                if (i == pageCount - 1) {
                    lastSyncTime = data.getLastUpdateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The result is unfinished notes plus changed server notes, or 100 when page 1 showed a
        // large gap.
        return updateCount;
    }

    /**
     * Counts server versions that are not unfinished locally, not deleted, and either missing
     * locally or newer than the local note. Example: A v3 (unfinished locally), B v2 deleted, C v5
     * with local C at v5 gives 0; with local C at v4 it gives 1.
     */
    private int countChangedNotes(List<NoteVersion> dataList, List<Note> unfinishedNotes) {
        List<String> cidList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            NoteVersion nv = dataList.get(i);
            boolean foundInUnfinished = false;
            for (Note n : unfinishedNotes) {
                if (TextUtils.equals(nv.getNoteCid(), n.getCid())) {
                    // Removing by index while iterating shifts later items down; the --i makes the
                    // loop revisit the slot so the shifted item is not skipped.
                    dataList.remove(nv);
                    --i;
                    foundInUnfinished = true;
                    break;
                }
            }
            if (foundInUnfinished) {
                continue;
            }
            if (nv.getDeleted() == 1) {
                dataList.remove(nv); //删除的笔记
                --i;
            } else {
                cidList.add(nv.getNoteCid());
            }
        }

        // One DAO query fetches every remaining cid at once.
        List<Note> notes = noteManager.listByCids(cidList);
        if (!notes.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                NoteVersion nv = dataList.get(i);
                for (Note n : notes) {
                    if (!TextUtils.equals(nv.getNoteCid(), n.getCid())) {
                        continue;
                    }
                    // An equal or older server version means the local copy is current, so the cid
                    // is taken out of the count.
                    if (nv.getVersion() <= n.getVersion()) {
                        dataList.remove(nv);
                        cidList.remove(nv.getNoteCid());
                        --i;
                    }
                    // Stops at the first local note with the same cid.
                    break;
                }
            }
        }
        // Cids with no local note are never removed, so they count as changed.
        return cidList.size();
    }

    /**
     * 初始化泛型类
     *
     * @param rawType        主类
     * @param typeArguments  泛型类
     * <pre><code>Type type = <b>parameterizedType</b>(ClassName.class, String.class)</code></pre>
     */
    static ParameterizedType parameterizedType(final Class<?> rawType, final Type... typeArguments) {
        // Gives Gson a generic type such as TNoteListData<NoteVersion>; the owner is null, so the
        // raw type is treated as top-level.
        return new ParameterizedType() {
            public Type getRawType() {
                return rawType;       // 主类
            }

            public Type[] getActualTypeArguments() {
                return typeArguments; // 泛型类
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    protected void updateProgress(Integer... values) {
        // Progress is not forwarded after cancel, and only the first value reaches the callback.
        if (isCancelled()) return;

        if (callback != null) {
            callback.onUpdateProgress(values[0]);
        }
    }

    /**
     * Dropping the reference also releases the callback object after the single delivery.
     */
    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }

        // 任务只执行一次
        callback = null;
    }

    /**
     * Must be called before execute for onPreExecute to notify this callback.
     */
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

}
