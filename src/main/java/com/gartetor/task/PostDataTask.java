package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TData;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POSTs the form fields to the URL and hands the reply, {"result":1, "msg":"...", "data":{...}},
 * to the callback as a TData whose data is a dataClass.
 */
public class PostDataTask<T> extends HttpDataTask<T, TData<T>> {

	public PostDataTask(Context context, String url, List<NameValuePair> params, Class<T> dataClass, TaskCallback callback) {
		super(context, url, params, dataClass, callback);
	}

	@Override
	protected TData<T> parse(String json) throws Exception {
		return parseTData(this, json);
	}

	@Override
	protected TData<T> buildErrorResult(String msg) {
		return HttpDataTask.<T>errorTData(msg);
	}
}
