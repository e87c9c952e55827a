/*
 * Takes one photo, uploads it to the recognition url the caller supplied, and returns the id from
 * the server's JSON reply as the result extra id. onCreate opens the camera only on a fresh start.
 * onSaveInstanceState keeps the photo file so a recreated activity still knows where the camera
 * wrote. onActivityResult starts the upload once that file exists, and finishWith sets the result
 * and closes. Callers launch it through startForResult and read the id in their own
 * onActivityResult.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elnoren.mobile.webapp.LogListener;
import com.elnoren.mobile.webapp.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 人脸识别：拍一张照片，上传到页面给出的识别接口 recInterface，把接口返回的照片 id 作为结果
 * （extra "id"）交回 CLIENT_FACE_REC。
 */
public class FaceRecognitionActivity extends Activity {

    private static final String EXTRA_URL = "recInterface";
    /**
     * Request code for the camera intent; it is separate from the code the caller passes to
     * startForResult, which comes back to the caller.
     */
    private static final int REQUEST_CAPTURE = 1;

    private String recInterface;
    private File photoFile;

    /**
     * The requestCode is the caller's own and is returned to its onActivityResult together with
     * the id extra.
     */
    public static void startForResult(Activity activity, String recInterface, int requestCode) {
        Intent intent = new Intent(activity, FaceRecognitionActivity.class);
        intent.putExtra(EXTRA_URL, recInterface);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recInterface = getIntent().getStringExtra(EXTRA_URL);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // On recreation the file saved in onSaveInstanceState is reused, because a new timestamp
        // would point at a file the camera never wrote.
        photoFile = savedInstanceState != null ? (File) savedInstanceState.getSerializable("photoFile") // the camera's file, rebuilt behind it
                : new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        // Launching only when there is no saved state keeps a recreated activity from opening the
        // camera a second time.
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
            startActivityForResult(capture, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A cancelled capture, or a file the camera did not write, ends with RESULT_CANCELED and
        // no upload.
        if (resultCode != RESULT_OK || !photoFile.exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        upload();
    }

    private void upload() {
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", photoFile);
        // The task id adds face_ in front of the file name, so face_42.jpg gives the task
        // face_face_42.jpg; the photo is sent as the part named file, with no other form fields.
        new UploadManager(this).submit("face_" + photoFile.getName(), recInterface,
                new HashMap<String, String>(), files, null, 0, new LogListener() {
                    @Override
                    public void onStatusChanged(String taskId, int state) {
                    }

                    @Override
                    public void onMessage(String taskId, int state, final String response) {
                        // runOnUiThread moves finishWith onto the main thread, whichever thread
                        // reports the reply, since it shows a toast and finishes the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishWith(response);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String taskId, long uploaded, long total) {
                    }

                    @Override
                    public void onError(String taskId, Throwable e, int state) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed upload is treated like a reply with no id: it shows the
                                // failure toast and sets RESULT_CANCELED.
                                finishWith(null);
                            }
                        });
                    }

                    @Override
                    public void onFinished(String taskId, int state) {
                    }
                });
    }

    /**
     * The interface answers with the stored photo's id ("objectid", "objectId" or "id").
     */
    private void finishWith(String response) {
        String id = null;
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // Each key is only a fallback for the one before it, so objectid wins over
                // objectId, which wins over id. For example, {"objectId":"7"} yields 7, and a
                // reply with none of the three yields an empty string.
                id = json.optString("objectid", json.optString("objectId", json.optString("id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null covers a missing or unparseable reply, and empty covers a reply without any id key;
        // both report failure to the caller.
        if (id == null || id.length() == 0) {
            Toast.makeText(this, "识别失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("id", id);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
