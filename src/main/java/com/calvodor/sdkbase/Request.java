/*
 * Plain mutable description of one HTTP call that callers fill field by field. HttpUtil.process
 * copies type into the Result it builds, so a reply can be matched to its request type.
 * mHttpCallback is the receiver of Progress and Result for this call.
 */
package com.calvodor.sdkbase;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpHost;

/** One HTTP call to the SDK server: host + path, form parameters and optional files. */
public class Request {
    public static final class Method {
        public static final int GET = 0;
        public static final int POST = 1;
    }

    public static final class RequestType {
        public static final int NORMAL = 0;
        public static final int MESSAGE = 1;
    }

    public int type;
    public HttpHost host;
    public String url;
    /**
     * Defaults to POST, with params sent as form fields, and to a NORMAL request type. Set GET or
     * MESSAGE explicitly.
     */
    public int method = Method.POST;
    public int requestType = RequestType.NORMAL;
    public String requesterId;
    public HashMap<String, String> params = new HashMap<String, String>();
    public HashMap<String, File> files;
    public long totalUploadFilesSize;
    public int processValue;
    public HttpCallback mHttpCallback;
    public int arg0;
    public int arg1;
    public Object obj;
    /**
     * volatile so that a cancelRequest on one thread is seen by another thread checking
     * isCanceled.
     */
    private volatile boolean canceled;

    public Request() {
    }

    public Request(int type, HttpHost host, String url) {
        this.type = type;
        this.host = host;
        this.url = url;
    }

    public void cancelRequest() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
