package com.calvodor.sdkbase;

/** Told on a worker thread about a request's upload progress and its result. */
public interface HttpCallback {
    void onThreadProgress(Progress progress);

    void onThreadResponse(Result result);
}
