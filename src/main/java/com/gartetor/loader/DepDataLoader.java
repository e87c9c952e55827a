package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.common.GsonHelper;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Loads one object: the reply {"result":1, "msg":"...", "errorMsg":"...", "data":{...}} becomes a
 * TData whose data is parsed as dataClass; with JSONObject.class the data is the JSON object
 * itself. A failure has result 0 and an errorMsg.
 */
public class DepDataLoader<T> extends JsonDataLoader<TData<T>> {

	public DepDataLoader(Context context, Bundle args, Class<T> dataClass, boolean secure) {
		super(context, args, null, dataClass, secure);
	}

	public DepDataLoader(Context context, Bundle args, HttpEntity entity, Class<T> dataClass, boolean secure) {
		super(context, args, entity, dataClass, secure);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected TData<T> parse(String json) throws Exception {
		JSONObject reply = new JSONObject(json);
		TData<T> result = new TData<T>();
		result.setResult(reply.optInt("result"));
		result.setMsg(reply.optString("msg"));
		result.setErrorMsg(reply.optString("errorMsg"));
		JSONObject data = reply.optJSONObject("data");
		if (data != null) {
			if (dataClass == JSONObject.class) {
				result.setData((T) data);
			} else {
				result.setData((T) GsonHelper.getInstance().fromJson(data.toString(), dataClass));
			}
		}
		result.setJson(json);
		return result;
	}

	@Override
	protected TData<T> buildErrorResult(Context context, Exception e, String msg) {
		TData<T> result = new TData<T>();
		result.setResult(0);
		result.setErrorMsg(e != null ? ActivityUtils.getErrorMessage(context, e) : msg);
		return result;
	}
}
