/*
 * Receives upload progress, measured against the total content length.
 */
package com.calvodor.sdkbase.http;

// 上传进度回调
interface UploadProgressListener {
    void progress(long progress);
}
