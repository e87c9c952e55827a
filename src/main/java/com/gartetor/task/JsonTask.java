package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TMsg;

/**
 * GETs the URL and hands the reply, {"result":1, "msg":..., "errorMsg":"..."}, to the callback as
 * a TMsg whose msg is a dataClass (a String, a JSONObject or a bean).
 */
public class JsonTask<T> extends HttpDataTask<T, TMsg<T>> {

	public JsonTask(Context context, String url, Class<T> dataClass, TaskCallback callback) {
		super(context, url, null, dataClass, callback);
	}

	@Override
	protected TMsg<T> parse(String json) throws Exception {
		return parseTMsg(this, json);
	}

	@Override
	protected TMsg<T> buildErrorResult(String msg) {
		return HttpDataTask.<T>errorTMsg(msg);
	}
}
