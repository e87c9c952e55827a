/*
 * Runs an HTTP fetch on a background thread, parses the body as a TMsg with a String type
 * argument, and hands start, progress and the parsed result to an optional TaskCallback.
 * doInBackground delegates to request, and its String result reaches handleResult through
 * onPostExecute. Every callback is skipped while no listener is set, so setListener must be called
 * before execute for onPreExecute to report.
 */
package com.elnoren.mobile.notify;

import android.os.AsyncTask;

import com.elnoren.video.support.DebugLog;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class MsgRequestTask extends AsyncTask {

	private TaskCallback listener;

	public MsgRequestTask()
	{
		listener = null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String)result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[])values);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	protected String request(Object... params) {
		String url = params[0].toString();
		// params[0] is the URL. A second argument, if present, is cast to List and passed along,
		// and anything after it is ignored.
		if (params.length == 1) {
			return NetworkUtils2.fetch(url);
		} else {
			return NetworkUtils2.fetch(url, (List) params[1]);
		}
	}

	protected void updateProgress(Integer... params) {
		if (listener != null) {
			// Only the first progress value is forwarded.
			listener.onUpdateProgress(params[0]);
		}
	}

	/**
	 * The listener receives the parsed result even when the body is empty, in which case Gson
	 * yields null. A malformed body is likewise passed to the listener as null.
	 */
	protected void handleResult(String result) {
		ParameterizedType type = parameterizedType(TMsg.class, String.class);
		TMsg res;
		try {
			res = GsonHelper.getGson().fromJson(result, type);
		} catch (JsonParseException e) {
			res = null;
		}
		if (listener != null) {
			listener.onPostExecute(res);
		}
		if (StringUtils3.isEmpty(result)) {
			DebugLog.log("结果异常");
		} else {
			DebugLog.log(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public void setListener(TaskCallback l) {
		listener = l;
	}

	/**
	 * Gson needs the full generic type to build a TMsg<String>, so this hand-built
	 * ParameterizedType supplies the raw type and its arguments, with a null owner for a top-level
	 * class.
	 */
	static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}

			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

}
