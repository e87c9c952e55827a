/*
 * Runs the SDK's HTTP requests from one queue. execute queues a Request unless one with the same
 * requesterId is already queued or in flight. A dispatcher thread then takes it, drops queued
 * duplicates of a MESSAGE request's type, and hands it to a pool of three workers. Each worker
 * holds a wake lock while doHttpRequest sends a POST or GET, registers it in requestList so
 * abortRequest can stop it, and maps the response to a Result. processRequest delivers that Result
 * to the callback, while directRequest runs the same path on the caller's thread.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.android.http.CommonHttpParams;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import com.calvodor.sdkbase.Progress;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.RKCloudImpl;
import com.calvodor.sdkbase.util.WakeLockPhone;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class SynRequest {
    private static SynRequest mSynRequest;
    private static final String TAG = "SynRequest";
    /**
     * Used only for GET; each POST gets its own client from HttpUtil.
     */
    private DefaultHttpClient mClient = null;
    private SendRequestThread mDispatichRequestThread;
    private ExecutorService mNewCachedThreadPool;
    private WakeLockPhone mWakeLock;
    private Context mContext;
    /**
     * At most three requests run at once. Further submissions wait in the executor's own queue
     * while the dispatcher keeps draining workQueue.
     */
    private static final int CORE_POOL_SIZE = 3;
    /**
     * Maps requesterId to the HTTP request now executing. An entry is added just before execute
     * and removed after it, always inside synchronized methods, so abortRequest can find a live
     * request.
     */
    private HashMap<String, HttpRequestBase> requestList = null;

    /**
     * Unbounded, so put in execute never waits for space. It holds requests the dispatcher has not
     * yet taken.
     */
    private final LinkedBlockingQueue<Request> workQueue = new LinkedBlockingQueue<Request>();

    /**
     * Unsynchronized lazy singleton. Only the first call's context is kept, and that call also
     * starts the dispatcher thread.
     */
    public static SynRequest getInstance(Context context) {
        if (mSynRequest == null) {
            mSynRequest = new SynRequest(context);
        }
        return mSynRequest;
    }

    private SynRequest(Context context) {
        requestList = new HashMap<String, HttpRequestBase>();
        mNewCachedThreadPool = Executors.newFixedThreadPool(CORE_POOL_SIZE);
        this.mContext = context;
        mWakeLock = new WakeLockPhone(context);
        mClient = HttpUtil.getHttpClient(30);
        mDispatichRequestThread = new SendRequestThread();
        mDispatichRequestThread.start();
    }

    class DoRquestThread implements Runnable {
        private Request request;

        public DoRquestThread(Request mRequest) {
            this.request = mRequest;
        }

        @Override
        public void run() {
            RKCloudLog.d(TAG, String.format("DoRquestThread--run--start new DoRquestThread url=%s", request.host.getHostName() + request.url));
            // The wake lock covers the whole request and the callback delivery. The finally block
            // releases it even if processRequest throws, for example on a null mHttpCallback.
            mWakeLock.wake();
            try {

                processRequest(request);
            } finally {
                mWakeLock.release();
            }
        }
    }

    private class SendRequestThread extends Thread {

        SendRequestThread() {
            super("SynHTTPRequestThread");
        }

        @Override
        public void run() {
            super.run();
            try {
                Request request = null;
                while (!isInterrupted()) {
                    // The 30-second timeout returns null when the queue is idle; its only effect
                    // is that the loop rechecks the interrupt flag.
                    request = workQueue.poll(30, TimeUnit.SECONDS);
                    if (request != null) {
                        // Before a MESSAGE request runs, every request still queued with the same
                        // type is removed, so a burst collapses to one call. With a queue of [get
                        // A, get B, ack], A is taken, B is dropped and ack stays.
                        if (request.requestType == Request.RequestType.MESSAGE) {
                            RKCloudLog.w(TAG, "SendRequestThread--run--remove more request,type=" + request.type);
                            removeMoreGetMessageRequest(request.type);
                        }

                        mNewCachedThreadPool.submit(new DoRquestThread(request));
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good. Only the constructor starts this thread, so
                // after that nothing in workQueue is dispatched.
                RKCloudLog.w(TAG, "SendRequestThread--run--exception info=" + e.getMessage());
            }
        }
    }

    // 中断请求
    public synchronized void abortRequest(String requestId) {
        // The entry is removed first, so the worker's later removeRequest does nothing, and an id
        // that is not running is simply ignored.
        HttpRequestBase htb = requestList.remove(requestId);

        RKCloudLog.d(TAG, "abortRequest--requestId=" + requestId);
        if (htb != null && !htb.isAborted()) {
            RKCloudLog.d(TAG, "abortRequest--call htb.abort()");
            htb.abort();
        }
    }

    private synchronized void removeRequest(String requestId) {
        if (requestId != null) {
            RKCloudLog.d(TAG, "removeRequest--requestId=" + requestId);
            requestList.remove(requestId);
        }
    }

    private synchronized void addRequest(String requestId, HttpRequestBase htb) {
        if (requestId != null && htb != null) {
            RKCloudLog.d(TAG, "addRequest--requestId=" + requestId);
            requestList.put(requestId, htb);
        }
    }

    public synchronized void execute(Request request) {
        RKCloudLog.d(TAG, "execute--begin ");
        RKCloudLog.d(TAG, String.format("execute--requestBufferSize=%s, requestId=%s", workQueue.size(), request.requesterId));
        try {
            // 同一个消息用一个reqeuset，此时如果有该reqeuest 直接返回
            if (checkRequestExists(request.requesterId) || requestList.containsKey(request.requesterId)) {
                RKCloudLog.w(TAG, "execute--request has been exist, so ignore this request.");
                return;
            }

            // 如果不存在，则加入缓存队列
            workQueue.put(request);
        } catch (InterruptedException e) {
            RKCloudLog.w(TAG, String.format("execute--exception info--thread id:%s, thread running:%s, thread state:%s", mDispatichRequestThread.getId(), mDispatichRequestThread.isAlive(), mDispatichRequestThread.getState()));
            RKCloudLog.w(TAG, "thread id = " + mDispatichRequestThread.getId());
        }
    }

    private synchronized void removeMoreGetMessageRequest(int type) {
        Iterator<Request> iterator = workQueue.iterator();
        while (iterator.hasNext()) {
            Request tmpRequest = iterator.next();
            // Matches on the int type, not on requesterId, so any queued request of that type is
            // removed, whatever its requestType.
            if (tmpRequest != null && type == tmpRequest.type) {
                RKCloudLog.d(TAG, "removeMoreGetMessageRequest--remove more getMessage rquest.");
                iterator.remove();
            }
        }
    }

    private synchronized boolean checkRequestExists(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }

        Iterator<Request> iterator = workQueue.iterator();
        while (iterator.hasNext()) {
            Request tmpRequest = iterator.next();
            if (tmpRequest != null && requestId.equals(tmpRequest.requesterId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The passed-in result is returned unchanged when method is neither POST nor GET. Exceptions
     * become result codes: 2 for protocol and number-format errors, and 1 for anything else,
     * including a null params map on POST.
     */
    private Result doHttpRequest(final Request request, Result result) {
        HttpResponse httpResp = null;

        try {
            RKCloudLog.d(TAG, String.format("processRequest--url:%s%s", request.host.toHostString(), request.url));

            //如果是POST请求
            if (request.method == Request.Method.POST) {

                // The URL is a path only; the host is passed separately to execute.
                HttpPost httpPost = new HttpPost(request.url);
                HttpParams httpPara = CommonHttpParams.getInstance().getHttpParams();
                // A 30-second read timeout and a 10-second connect timeout apply to POST. The GET
                // path sets none here.
                HttpConnectionParams.setSoTimeout(httpPara, 30000);
                HttpConnectionParams.setConnectionTimeout(httpPara, 10000);

                httpPost.setParams(httpPara);
                HttpEntity httpEntity = null;
                // Without files, params go out as a UTF-8 url-encoded form. With files, they go as
                // multipart, string parts first and file parts after.
                if (request.files == null || request.files.size() == 0) {
                    ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    for (String key : request.params.keySet()) {
                        String value = request.params.get(key);
                        RKCloudLog.d(TAG, String.format("processRequest--%s/%s", request.url, key));
                        nvps.add(new BasicNameValuePair(key, value));
                    }
                    httpEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
                } else {
                    request.totalUploadFilesSize = 0L;
                    // 多文件上传，有回调
                    BaseCustomMultipartEntity mpEntity = new BaseCustomMultipartEntity(
                            new UploadProgressListener() {
                                @Override
                                public void progress(long process) {
                                    if (request.mHttpCallback != null) {
                                        // process*100 is long division before floor, so floor
                                        // changes nothing: 512 of 2048 bytes gives 51200/2048 =
                                        // 25. Values over 100 are capped, and a value equal to the
                                        // last one sent is not passed on.
                                        int value = (int) Math.floor(process * 100 / request.totalUploadFilesSize);
                                        if (value > 100) {
                                            value = 100;
                                        }
                                        // 同值的时候不进行转发回调接口
                                        if (value != request.processValue) {
                                            request.processValue = value;
                                            request.mHttpCallback.onThreadProgress(new Progress(request.type, request.requesterId, value));
                                        }
                                    }
                                }
                            });

                    for (String key : request.params.keySet()) {
                        String value = request.params.get(key);
                        RKCloudLog.d(TAG, String.format("processRequest--%s/%s", request.url, key));
                        mpEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                    }
                    for (String key : request.files.keySet()) {
                        File file = request.files.get(key);
                        mpEntity.addPart(key, new FileBody(file));

                    }

                    // Set only after every part is added, because the content length covers all of
                    // them and the listener divides by it.
                    request.totalUploadFilesSize = mpEntity.getContentLength();
                    RKCloudLog.d(TAG, String.format("processRequest--totalFileSize=%s", request.totalUploadFilesSize));
                    httpEntity = mpEntity;
                }

                httpPost.setEntity(httpEntity);
                // Registered before execute so that abortRequest can abort a call that is blocked
                // on the network.
                addRequest(request.requesterId, httpPost);

                HttpClient client = HttpUtil.getHttpClient(30);
                httpResp = client.execute(request.host, httpPost);
                RKCloudLog.d(TAG, "processRequest--httpResp.getStatusLine=" + httpResp.getStatusLine());

                //由HTTP请求返回的结果
                result = processHttpResponse(request, httpResp);

            } else if (request.method == Request.Method.GET) {

                HttpGet htpost = new HttpGet(request.url);
                addRequest(request.requesterId, htpost);
                // GET sends no params; only the URL and host are used.
                httpResp = mClient.execute(request.host, htpost);

                //由HTTP请求返回的结果
                result = processHttpResponse(request, httpResp);
            }

        } catch (ClientProtocolException exceptionCPE) {
            RKCloudLog.e(TAG, "processRequest--ClientProtocolException info=" + exceptionCPE.getMessage(), exceptionCPE);
            result = new Result(request.type);
            result.setResultCode(2);
        } catch (NumberFormatException exceptionCPE) {
            RKCloudLog.e(TAG, "processRequest--NumberFormatException info=" + exceptionCPE.getMessage(), exceptionCPE);
            result = new Result(request.type);
            result.setResultCode(2);
        } catch (Exception e) {
            RKCloudLog.e(TAG, "processRequest--Exception info=" + e.getMessage(), e);
            result = new Result(request.type);
            result.setResultCode(1);
        } finally {
            // The response entity is closed whether processing succeeded or threw.
            if (httpResp != null) {
                RKCloudLog.d(TAG, "processRequest--close http entity");

                HttpUtil.closeHttpEntity(httpResp.getEntity());
            }
        }

        // Runs after the try block on every path, so the in-flight entry is always cleared before
        // returning.
        removeRequest(request.requesterId);
        return result;
    }

    private void processRequest(Request request) {
        Result result = new Result(request.type);
        result = doHttpRequest(request, result);

        // A canceled request gets no callback at all, whatever the outcome.
        if (request.isCanceled()) {
            RKCloudLog.w(TAG, "processRequest--the request was canceled , url = " + request.url);
            return;
        }
        // 将请求附带的arg0/arg1/obj放入结果中返回
        result.requesterId = request.requesterId;
        result.arg0 = request.arg0;
        result.arg1 = request.arg1;
        result.obj = request.obj;

        // Codes 1011 and 1999 go to the account handler instead of the callback, so the caller
        // never sees them. Every other code, failures included, reaches mHttpCallback, which must
        // be non-null.
        if (result.getResultCode() == 1011 || result.getResultCode() == 1999) {
            RKCloudImpl.httpResponseOnAccountAbnormal(result.getResultCode());
        } else {
            request.mHttpCallback.onThreadResponse(result);
        }
    }

    /**
     * 解析HTTP返回结果
     *
     * @param request
     * @param httpResp
     */
    private Result processHttpResponse(Request request, HttpResponse httpResp) {
        Result result = new Result(request.type);
        int statusCode = httpResp.getStatusLine().getStatusCode();

        // Only status 200 parses the body, and a parse failure gives code 3 on the fresh Result.
        // 404 maps to 4, 408 to 5 and any other status to 1.
        if (HttpStatus.SC_OK == statusCode) {
            try {
                /**
                 * 得到结果
                 */
                result = HttpUtil.process(request, httpResp);
            } catch (Exception e) {
                result.setResultCode(3);
                RKCloudLog.w(TAG, "processHttpResponse -- Exception info=" + e.getMessage());
            }
        } else if (HttpStatus.SC_NOT_FOUND == statusCode) {
            result.setResultCode(4);
        } else if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
            result.setResultCode(5);
        } else {
            result.setResultCode(1);
        }

        RKCloudLog.d(TAG, String.format("processHttpResponse--%s/result recode=%s", result.type, result.getResultCode()));
        return result;
    }

    /**
     * 清除缓存中的请求信息
     */
    public void interuptAllRequest() {
        // Drops pending requests only. Requests already in the pool or executing are neither
        // aborted nor removed from requestList.
        workQueue.clear();
    }

    /**
     * Runs on the caller's thread with no queue, no deduplication and no wake lock. Unlike
     * processRequest, it returns null when canceled. For 1011 or 1999 it calls the account handler
     * and still returns the result.
     */
    public Result directRequest(Request request) {
        Result result = new Result(request.type);
        result = doHttpRequest(request, result);
        if (request.isCanceled()) {
            RKCloudLog.w(TAG, "processRequest--the request was canceled , url = " + request.url);
            return null;
        }

        if (result.getResultCode() == 1011 || result.getResultCode() == 1999) {
            RKCloudImpl.httpResponseOnAccountAbnormal(result.getResultCode());
        }
        // 将请求附带的arg0/arg1/obj放入结果中返回
        result.requesterId = request.requesterId;
        result.arg0 = request.arg0;
        result.arg1 = request.arg1;
        result.obj = request.obj;

        return result;
    }
}
