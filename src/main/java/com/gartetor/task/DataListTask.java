package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TDataList;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POSTs the form fields to the URL and hands one page of a list, {"result":1,
 * "data":{"list":[...], ...}}, to the callback as a TDataList of dataClass items.
 */
public class DataListTask<T> extends HttpDataTask<T, TDataList<T>> {

	public DataListTask(Context context, String url, List<NameValuePair> params, Class<T> dataClass, TaskCallback callback) {
		super(context, url, params, dataClass, callback);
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
