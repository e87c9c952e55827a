package com.elnoren.mobile.util;

import android.content.Context;
import android.os.Build;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.note.bean.FileRelation;
import com.gartetor.loader.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local files that become attachments (voice, video) to the cloud and hands back, for
 * each file in the order given, its FileRelation: the cloud object id (also kept as the crc that
 * attachments are matched by), the address it is played from, its suffix and local path.
 */
public class AttachmentUploader {

    /**
     * The uploader works on file paths. From Android 10 on the system picker hands back content
     * Uris only, so the app's own file selector has to be used to pick the file.
     */
    public static boolean needsCustomVideoPicker() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Uploads the files one after another; the callback runs on the main thread, with onSuccess
     * only when every file was uploaded.
     */
    public static void uploadFiles(Context context, final List<String> filePaths, final UploadCallback callback) {
        CloudUploadTask task = new CloudUploadTask(filePaths);
        task.setCallback(new CloudUploadTask.CloudUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(Result result) {
                if (result.getStatus() != 1) {
                    callback.onFailure(result.getMessage());
                    return;
                }
                List<ThirdCloudData> uploaded = (List<ThirdCloudData>) result.getData();
                List<FileRelation> relations = new ArrayList<>();
                for (int i = 0; i < uploaded.size(); i++) {
                    ThirdCloudData data = uploaded.get(i);
                    String path = filePaths.get(i);
                    FileRelation relation = new FileRelation();
                    relation.setObjectid(data.getObjectId());
                    relation.setCrc(data.getObjectId());
                    relation.setUrl(ApiUrls.getAudioDownloadUrl(data.getObjectId()));
                    relation.setLocalPath(path);
                    relation.setSuffix(suffixOf(data.getType(), path));
                    relations.add(relation);
                }
                callback.onSuccess(relations);
            }
        });
        task.execute();
    }

    /** The cloud's type (the extension), or else the extension of the file name, without the dot. */
    private static String suffixOf(String type, String path) {
        if (type != null && type.length() > 0) {
            return type;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static abstract class UploadCallback {
        public abstract void onSuccess(List<FileRelation> fileRelations);

        public abstract void onFailure(String error);
    }
}
