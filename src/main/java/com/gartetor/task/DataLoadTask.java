package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TData;

/**
 * GETs one object, {"result":1, "msg":"...", "data":{...}}, and hands it to the callback as a
 * TData whose data is a dataClass.
 */
public class DataLoadTask<T> extends HttpDataTask<T, TData<T>> {

	public DataLoadTask(Context context, String url, Class<T> dataClass, TaskCallback callback) {
		super(context, url, null, dataClass, callback);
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
