package com.gartetor.upload.book;

/**
 * Broadcast sent by BookUploader when an upload has reached the server; extra "id" is the upload
 * id.
 */
public class UploadBroadcast {

    public static final String ACTION_FINISHED = "com.elnoren.mobile.action.UPLOAD_FINISHED";

    private UploadBroadcast() {
    }
}
