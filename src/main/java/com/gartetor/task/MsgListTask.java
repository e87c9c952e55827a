package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TMsgList;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POSTs the form fields to the URL and hands the reply, {"result":1, "msg":[...]}, to the callback
 * as a TMsgList of dataClass items.
 */
public class MsgListTask<T> extends HttpDataTask<T, TMsgList<T>> {

	public MsgListTask(Context context, String url, List<NameValuePair> params, Class<T> dataClass, TaskCallback callback) {
		super(context, url, params, dataClass, callback);
	}

	@Override
	protected TMsgList<T> parse(String json) {
		return parseTMsgList(dataClass, json);
	}

	@Override
	protected TMsgList<T> buildErrorResult(String msg) {
		return HttpDataTask.<T>errorTMsgList(msg);
	}
}
