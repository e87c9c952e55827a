package com.gartetor.task;

import android.content.Context;

import com.gartetor.common.GsonHelper;
import com.gartetor.core.R;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the tasks that request a URL and hand the parsed reply to a TaskCallback:
 * the URL given to the constructor is requested in the background (a POST of the form fields when
 * there are any, else a GET), the reply is parsed into a transfer object, and the callback gets
 * onPreExecute before and onPostExecute(result) after, on the main thread. The parameters given to
 * execute are not used. The result is never null: a failed request, an empty reply or one that does not
 * parse give one with result 0 and a message in errorMsg.
 * <p>
 * Replies have the shape {"result":1, "msg":..., "errorMsg":"...", "data":...}.
 */
abstract class HttpDataTask<T, D> extends MyAsyncTask<String, Object, D> {

	protected final Context context;
	protected final String url;
	protected final List<NameValuePair> params;
	protected final Class<T> dataClass;

	HttpDataTask(Context context, String url, List<NameValuePair> params, Class<T> dataClass, TaskCallback callback) {
		this.context = context.getApplicationContext();
		this.url = url;
		this.params = params;
		this.dataClass = dataClass;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected D doInBackground(String... args) {
		if (StringUtils3.isEmpty(url)) {
			return buildErrorResult(context.getString(R.string.exception_url_is_empty));
		}
		try {
			String json = LoaderHelper.request(url, params, null);
			if (StringUtils3.isEmpty(json)) {
				return buildErrorResult(context.getString(R.string.exception_data_is_empty));
			}
			return parse(json);
		} catch (Exception e) {
			e.printStackTrace();
			return buildErrorResult(ActivityUtils.getErrorMessage(context, e));
		}
	}

	@Override
	protected void onPostExecute(D result) {
		if (callback != null) {
			callback.onPostExecute(result);
		}
	}

	protected abstract D parse(String json) throws Exception;

	/** A failed result (result 0) with msg as its errorMsg. */
	protected abstract D buildErrorResult(String msg);

	/** The payload at key, as dataClass: a String, a JSONObject or a bean parsed by Gson. */
	@SuppressWarnings("unchecked")
	protected T parseValue(JSONObject reply, String key) {
		Object value = reply.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (dataClass == String.class) {
			return (T) value.toString();
		}
		if (dataClass == JSONObject.class || dataClass == JSONArray.class) {
			return dataClass.isInstance(value) ? (T) value : null;
		}
		return GsonHelper.getInstance().fromJson(value.toString(), dataClass);
	}

	// ---- the transfer objects the tasks hand back ----

	static <T> TData<T> parseTData(HttpDataTask<T, ?> task, String json) throws Exception {
		JSONObject reply = new JSONObject(json);
		TData<T> result = new TData<T>();
		result.setResult(reply.optInt("result"));
		result.setMsg(reply.optString("msg"));
		result.setErrorMsg(reply.optString("errorMsg"));
		result.setData(task.parseValue(reply, "data"));
		result.setJson(json);
		return result;
	}

	static <T> TData<T> errorTData(String msg) {
		TData<T> result = new TData<T>();
		result.setResult(0);
		result.setErrorMsg(msg);
		return result;
	}

	/** Data and its list are never null. */
	static <T> TDataList<T> parseTDataList(Class<T> dataClass, String json) {
		TDataList<T> result = GsonHelper.getInstance().fromJson(json,
				TypeToken.getParameterized(TDataList.class, dataClass).getType());
		if (result.getData() == null) {
			result.setData(new TList<T>());
		}
		if (result.getData().getList() == null) {
			result.getData().setList(new ArrayList<T>());
		}
		return result;
	}

	static <T> TDataList<T> errorTDataList(String msg) {
		TDataList<T> result = new TDataList<T>();
		result.setResult(0);
		result.setErrorMsg(msg);
		result.setData(new TList<T>());
		result.getData().setList(new ArrayList<T>());
		return result;
	}

	static <T> TMsg<T> parseTMsg(HttpDataTask<T, ?> task, String json) throws Exception {
		JSONObject reply = new JSONObject(json);
		TMsg<T> result = new TMsg<T>();
		result.setResult(reply.optInt("result"));
		result.setMsg(task.parseValue(reply, "msg"));
		result.setErrorMsg(reply.optString("errorMsg"));
		result.setMcode(reply.optString("mcode"));
		return result;
	}

	static <T> TMsg<T> errorTMsg(String msg) {
		TMsg<T> result = new TMsg<T>();
		result.setResult(0);
		result.setErrorMsg(msg);
		return result;
	}

	static <T> TMsgList<T> parseTMsgList(Class<T> dataClass, String json) {
		return GsonHelper.getInstance().fromJson(json,
				TypeToken.getParameterized(TMsgList.class, dataClass).getType());
	}

	static <T> TMsgList<T> errorTMsgList(String msg) {
		TMsgList<T> result = new TMsgList<T>();
		result.setResult(0);
		result.setErrorMsg(msg);
		return result;
	}
}
