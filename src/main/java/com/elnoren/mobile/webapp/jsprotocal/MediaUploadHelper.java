/*
 * Uploads picked media files to one upload url and routes the replies back on the main thread.
 * Each image is submitted as its own task, and the server's JSON replies are gathered in a shared
 * array. When the last task reports, the array goes to the calling activity as a one-shot pending
 * result under the caller's request code. A video is uploaded alone, and its raw reply goes to the
 * listener. Both paths use a FinishListener, which turns each message or error callback into one
 * onDone call.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.elnoren.fanya.aphone.ui.course.AttachmentPicker;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.webapp.LogListener;
import com.elnoren.mobile.webapp.UploadManager;
import com.gartetor.common.ImageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传选好的图片和视频（AppUrls.UPLOAD_URL，multipart 的 "file" 字段）。图片的上传结果以
 * requestCode 回到发起的界面（extra "images"：每张图片服务器回复的对象，含 objectid、name、size、
 * type 的 JSON 数组）；视频的结果直接交给监听者。
 */
public class MediaUploadHelper {

    /**
     * Bound to the main looper, so results posted from upload callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void startImageUpload(final Activity activity, ArrayList<ImageItem> images, final int requestCode) {
        final int total = images.size();
        final JSONArray results = new JSONArray();
        // An empty list returns before any upload, so no result ever reaches the activity.
        if (total == 0) {
            return;
        }
        // Counts outstanding uploads; whichever callback brings it to 0 delivers the combined
        // result, whatever order the uploads finish in.
        final AtomicInteger remaining = new AtomicInteger(total);
        UploadManager manager = new UploadManager(activity);
        for (int i = 0; i < total; i++) {
            String path = images.get(i).getImagePath();
            // The index keeps ids distinct within one batch even when the clock value repeats,
            // giving ..._0 and ..._1 in the same millisecond.
            String taskId = "img_" + System.currentTimeMillis() + "_" + i;
            Map<String, File> files = new HashMap<String, File>();
            files.put("file", new File(path));
            // Each upload sends the file under the multipart field "file" with an empty parameter
            // map.
            manager.submit(taskId, AppUrls.UPLOAD_URL, new HashMap<String, String>(), files, null, 0,
                    new FinishListener() {
                        @Override
                        void onDone(String response) {
                            synchronized (results) {
                                // A failed upload adds nothing but still counts down below, so
                                // three images with one failure give a two-entry array.
                                if (response != null) {
                                    try {
                                        results.put(new JSONObject(response));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Each upload but the last returns here; with total 3, the third
                            // callback sees 0 and goes on.
                            if (remaining.decrementAndGet() > 0) {
                                return;
                            }
                            final Intent data = new Intent();
                            data.putExtra("images", results.toString());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // createPendingResult makes a PendingIntent that, when
                                        // sent, returns to this activity's onActivityResult with
                                        // requestCode; send supplies RESULT_OK and the data.
                                        activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT)
                                                .send(activity, Activity.RESULT_OK, data);
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    public void uploadVideo(Activity activity, Uri uri, final AttachmentPicker.JsonResultListener listener) {
        // A null or unresolvable uri returns silently, and the listener is never called.
        String path = toPath(activity, uri);
        if (path == null) {
            return;
        }
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", new File(path));
        new UploadManager(activity).submit("video_" + System.currentTimeMillis(), AppUrls.UPLOAD_URL,
                new HashMap<String, String>(), files, null, 0, new FinishListener() {
                    @Override
                    void onDone(final String response) {
                        // Errors are dropped, so the listener only hears of a successful reply.
                        if (response == null) {
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(response);
                            }
                        });
                    }
                });
    }

    /**
     * A file uri, or a uri with no scheme, gives its path directly; any other uri is looked up in
     * the content resolver's DATA column, giving null when the query fails or returns no rows.
     */
    private static String toPath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Reports the server's reply (null on error) once per upload. */
    private abstract static class FinishListener implements LogListener {

        abstract void onDone(String response);

        @Override
        public void onStatusChanged(String taskId, int state) {
        }

        @Override
        public void onMessage(String taskId, int state, String response) {
            // A message is taken as the final reply; the status, progress and finished callbacks
            // are ignored.
            onDone(response);
        }

        @Override
        public void onProgress(String taskId, long uploaded, long total) {
        }

        @Override
        public void onError(String taskId, Throwable e, int state) {
            // An error reports null, which the image path counts as done and the video path
            // ignores.
            onDone(null);
        }

        @Override
        public void onFinished(String taskId, int state) {
        }
    }
}
