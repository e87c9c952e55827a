package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TDataList;

/**
 * GETs one page of a list, {"result":1, "data":{"list":[...], ...}}, and hands it to the callback
 * as a TDataList of dataClass items.
 */
public class TDataListTask<T> extends HttpDataTask<T, TDataList<T>> {

	public TDataListTask(Context context, String url, Class<T> dataClass, TaskCallback callback) {
		super(context, url, null, dataClass, callback);
	}

	@Override
	protected TDataList<T> parse(String json) {
		return parseTDataList(dataClass, json);
	}

	@Override
	protected TDataList<T> buildErrorResult(String msg) {
		return HttpDataTask.<T>errorTDataList(msg);
	}
}
