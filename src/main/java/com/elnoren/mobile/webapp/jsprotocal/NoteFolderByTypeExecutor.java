/*
 * Opens a note folder picked by a numeric type. The type from the JSON builds a notebook URL, and
 * a DataLoadTask fetches a NoteBook from it. On success the notebook is saved through NoteBookDao
 * and shown in ShareNoteListActivity. For types 3 and 4 the notebook's cid is also stored in
 * preferences as "MY_RESUME_CID" or "MY_WORKS_CID". The loading flag allows one fetch at a time
 * per executor, and calls made meanwhile are dropped.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.task.DataLoadTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPEN_NOTE_FOLDER_BYTYPE")
public class NoteFolderByTypeExecutor extends BaseJsProtocalExecutor {
    DataLoadTask<NoteBook> task;
    private NoteBookDao noteDao;
    /**
     * Set when a fetch starts and cleared when its callback runs on an activity that is not
     * finishing; while set, loadNoteBook returns at once.
     */
    private boolean loading;

    public NoteFolderByTypeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteDao = NoteBookDao.getInstance(activity);
    }

    @Override
    public void handleCall(String jsonParams) {
        if (CommonUtils.isFastClick() || StringUtils3.isBlank(jsonParams)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonParams);
            final int type = json.optInt("type");
            // A missing or zero "type" opens nothing; any other number, known or not, is sent to
            // the server.
            if (type == 0) return;

            loadNoteBook(type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadNoteBook(final int type) {
        if (loading) return;

        String url = ApiUrls.getNoteBookUrl(activity, type + "");
        loading = true;
        task = new DataLoadTask<NoteBook>(activity, url, NoteBook.class, new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                // Nothing is saved or opened once the activity is finishing.
                if (ActivityUtils.isFinishing(activity)) return;
                loading = false;

                // A null result means no data came back; loading is already cleared, so a later
                // call can try again.
                if (o == null) return;

                TData tData = (TData) o;
                // Only a result of 1 counts as success. The notebook is saved first, then its cid
                // may be stored, then the list screen opens.
                if (tData.getResult() == 1) {
                    NoteBook noteBook = (NoteBook) tData.getData();
                    if (noteBook != null) {
                        noteDao.saveFromServer(noteBook);
                        if (type == 3) {
                            PreferenceUtil.putValue(activity, "MY_RESUME_CID", (Object) noteBook.getCid());
                        } else if (type == 4) {
                            PreferenceUtil.putValue(activity, "MY_WORKS_CID", (Object) noteBook.getCid());
                        }

                        openShareNoteList(noteBook);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object o) {

            }
        });
        task.execute(url);
    }

    /**
     * Passes the whole notebook object as "noteBook" and marks the origin with EXTRA_FROM set to
     * CODE_32.
     */
    private void openShareNoteList(final NoteBook noteBook) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_32);
        activity.startActivity(intent);
    }
}
