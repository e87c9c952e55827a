/*
 * Turns the callback from an AsynPathRequest into success or failure hooks for subclasses, and
 * posts error toasts through this Handler. Callers set a context and a request with the chained
 * setters, then call execute or executeBlocking, which pass the URL to the request with this
 * object as the callback. onPathResult sorts the outcome into a code, may post a message whose
 * what equals that code, and then calls onSuccess or onError. handleMessage then shows the
 * matching toast on the Handler's thread.
 */
package com.elnoren.pathserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.BizToast;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class AsynPathRequestHelper extends Handler implements
		AsynPathRequest.PathRequestCallback {
	
	private static final String TAG = "AsynPathRequestHelper";

	Context context;
	AsynPathRequest request;
	/**
	 * When false, onPathResult posts no messages, so no toasts appear, but onSuccess or onError
	 * still runs.
	 */
	private boolean showErrors = true;

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	public AsynPathRequestHelper setRequest(AsynPathRequest request) {
		this.request = request;
		return this;
	}

	@Override
	public void onPathResult(String bookUrl, PathResponse result,
			AsynPathRequest request, IOException exception) {

		if (exception != null) {
			Log.e(TAG, "bookProtocol:" + bookUrl, exception);
		}

		int errorCode = 900;
		// Socket, timeout and unknown-host exceptions are IOException subtypes, so they must be
		// tested before the general IOException branch below; they keep the default code 900.
		if (exception instanceof SocketTimeoutException
				|| exception instanceof SocketException
				|| exception instanceof UnknownHostException) {
			if (showErrors)
				this.sendEmptyMessage(900);
		} else {
			if (exception instanceof IOException) {
				// other I/O failures are reported without a message
				errorCode = 500;
			} else if (result == null) {
				if (showErrors)
					this.sendEmptyMessage(400);
				errorCode = 400;
			} else {
				errorCode = 0;
			}
		}

		// Only a parsed result without an exception counts as success; a null result goes to
		// onError with code 400.
		if (errorCode == 0) {
			this.onSuccess(bookUrl, result);
		} else {
			this.onError(errorCode, exception, result);
		}
	}

	protected abstract void onSuccess(String bookUrl, PathResponse result);

	public void execute(String bookUrl) {
		Log.v(TAG, "execute");
		request.request(bookUrl, this);
	}
	
	public void executeBlocking(String bookUrl) {
		Log.v(TAG, "blockRequest");
		request.blockRequest(bookUrl, this);
	}

	/**
	 * The default error path forwards to onFailure and drops the exception; override this method
	 * to inspect it.
	 */
	protected void onError(int errorCode, Exception exception, PathResponse result) {
		this.onFailure(errorCode, result);
	}

	protected void onFailure(int status, PathResponse result) {

	}

	public AsynPathRequestHelper setShowErrors(boolean showErrors) {
		this.showErrors = showErrors;
		return this;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 900:
			BizToast.toast(context,
					ResourceUtil.getResourceId(context, "string", "pathserver_error"),
					ResourceUtil.getResourceId(context, "string", "pathserver_http_error_connect"));
			break;
		case 400:
			BizToast.toast(context,
					ResourceUtil.getResourceId(context, "string", "pathserver_error"),
					ResourceUtil.getResourceId(context, "string", "pathserver_http_error_400"));
			break;
		case 500:
			// For code 500, a toast appears only when the message's arg1 is 1.
			if (msg.arg1 == 1) {
				BizToast.toast(context,
						ResourceUtil.getResourceId(context, "string", "pathserver_error"),
						ResourceUtil.getResourceId(context, "string", "pathserver_book_not_found_500"));
			}
			break;
		}
	}

}
