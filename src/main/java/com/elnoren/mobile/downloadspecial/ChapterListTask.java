/*
 * Fetches a chapter list as JSON from chapterUrl in the background and parses it into a
 * ChapterItem with Gson. It reports to an optional ChapterListCallback: onStart before the
 * request, then onSuccess with the parsed list or onError with a message.
 */
package com.elnoren.mobile.downloadspecial;

import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

public class ChapterListTask extends MyAsyncTask {
    /**
     * The response's result value that counts as success; any other value is reported through
     * onError with the response's error message.
     */
    public static final int RESULT_SUCCESS = 1;
    private String chapterUrl;
    private ChapterListCallback callback;

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ChapterItem) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchChapterItem();
    }

    public ChapterListTask(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The callback must be set before the task runs, or onStart is not delivered.
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Returns null when the URL or the response body is empty, which handleResult reports with its
     * fixed failure message.
     */
    protected ChapterItem fetchChapterItem(Void... params) {
        if (StringUtils3.isEmpty(chapterUrl)) {
            return null;
        }
        String result = NetworkUtils2.requestString(chapterUrl);
        if (StringUtils3.isEmpty(result)) {
            return null;
        }
        return GsonHelper.getInstance().fromJson(result,ChapterItem.class);
    }

    protected void handleResult(ChapterItem chapterItem) {
        super.onPostExecute(chapterItem);
        if (chapterItem != null) {
            if (chapterItem.getResult() == RESULT_SUCCESS) {
                if (callback != null) {
                    callback.onSuccess(chapterItem.getData().getList(),chapterItem.getMsg());
                }
            }else if (callback != null) {
                callback.onError(chapterItem.getErrorMsg());
            }
        }else if (callback != null) {
            callback.onError("获取章节列表失败!!!");
        }
    }

    public void setCallback(ChapterListCallback callback) {
        this.callback = callback;
    }

    public interface ChapterListCallback {
        void onStart();

        void onError(String error);

        void onSuccess(ArrayList<ChildrenBean> list, String msg);

    }
}
