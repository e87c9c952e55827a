/*
 * Fetches attachment lists from the server on AsyncTask background threads and hands the results
 * to a TaskCallback. Each request first calls onPreExecute on the callback. It then parses the
 * response's "data" array into Attachment objects with Gson in the background. Finally it passes
 * the list, or null on any failure, to onPostExecute on the main thread. The paged variant also
 * reports the response's "more" flag through onUpdateProgress before the list arrives.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentManager extends ContextHolder{
    public AttachmentManager(Context context) {
        super(context);
    }

    /**
     * An empty url returns at once, so the callback gets no calls at all, not even onPreExecute.
     */
    public void loadAttachments(final String url, final TaskCallback callback) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        new AsyncTask<String, Boolean, List<Attachment>>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected List<Attachment> doInBackground(String... params) {
                // params[0] is the url passed to execute below. An empty response yields null.
                String jsonStr = NetworkUtils2.getResponse(ApiUrls.getAttachmentListUrl(params[0]));
                if (StringUtils3.isEmpty(jsonStr)) {
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // A missing "data" array delivers null to onPostExecute.
                    JSONArray array = json.optJSONArray("data");
                    if (array == null) {
                        return null;
                    }
                    String arrayStr = array.toString();
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    // The TypeToken keeps the ArrayList<Attachment> element type, so Gson builds
                    // Attachment objects instead of generic maps; the unchecked cast relies on
                    // that.
                    return (List<Attachment>) GsonHelper.getGson().fromJson(arrayStr, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Attachment> attachments) {
                if (callback != null) {
                    callback.onPostExecute(attachments);
                }
            }
        }.execute(url);
    }

    /**
     * Same flow as loadAttachments but for one page. The page url is built from the captured url
     * and page, and execute is called without arguments, so params is never read.
     */
    public void loadAttachmentsPage(final String url, final int page, final TaskCallback callback) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        new AsyncTask<String, Boolean, List<Attachment>>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected List<Attachment> doInBackground(String... params) {
                String jsonStr = NetworkUtils2.getResponse(ApiUrls.getAttachmentPageUrl(url, page));
                if (StringUtils3.isEmpty(jsonStr)) {
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    JSONArray array = json.optJSONArray("data");
                    if (array == null) {
                        return null;
                    }
                    String arrayStr = array.toString();
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    List<Attachment> attachments = (List<Attachment>) GsonHelper.getGson().fromJson(arrayStr, type);
                    // "more" defaults to false when absent. publishProgress runs onProgressUpdate
                    // on the main thread before onPostExecute, so the callback learns whether
                    // further pages exist before it receives this page. It is only published when
                    // parsing succeeds.
                    boolean more = json.optBoolean("more", false);
                    publishProgress(more);
                    return attachments;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Boolean... values) {
                if (callback != null) {
                    callback.onUpdateProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(List<Attachment> attachments) {
                if (callback != null) {
                    callback.onPostExecute(attachments);
                }
            }
        }.execute();
    }
}
