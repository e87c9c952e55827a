package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.common.GsonHelper;
import com.gartetor.to.TDataListNew;
import com.gartetor.util.ActivityUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Loads a list sent as the data itself: the reply {"result":1, "msg":"...", "data":[...]} becomes
 * a TDataListNew of dataClass items, whose data is never null. A failure has result 0 and its
 * message in msg.
 */
public class DataListLoaderNew<T> extends JsonDataLoader<TDataListNew<T>> {

	public DataListLoaderNew(Context context, Bundle args, Class<T> dataClass, boolean secure) {
		super(context, args, null, dataClass, secure);
	}

	@Override
	protected TDataListNew<T> parse(String json) {
		TDataListNew<T> result = GsonHelper.getInstance().fromJson(json,
				TypeToken.getParameterized(TDataListNew.class, dataClass).getType());
		if (result.getData() == null) {
			result.setData(new ArrayList<T>());
		}
		return result;
	}

	@Override
	protected TDataListNew<T> buildErrorResult(Context context, Exception e, String msg) {
		TDataListNew<T> result = new TDataListNew<T>();
		result.setResult(0);
		result.setMsg(e != null ? ActivityUtils.getErrorMessage(context, e) : msg);
		result.setData(new ArrayList<T>());
		return result;
	}
}
