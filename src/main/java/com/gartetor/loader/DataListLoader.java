package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.common.GsonHelper;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Loads one page of a list: the reply {"result":1, "data":{"list":[...], "allCount":n, ...}}
 * becomes a TDataList of dataClass items. The data and its list are never null, so a caller can
 * read getData().getList() at once; a failure has result 0 and an errorMsg.
 */
public class DataListLoader<T> extends JsonDataLoader<TDataList<T>> {

	public DataListLoader(Context context, Bundle args, Class<T> dataClass, boolean secure) {
		super(context, args, null, dataClass, secure);
	}

	@Override
	protected TDataList<T> parse(String json) {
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

	@Override
	protected TDataList<T> buildErrorResult(Context context, Exception e, String msg) {
		TDataList<T> result = new TDataList<T>();
		result.setResult(0);
		result.setErrorMsg(e != null ? ActivityUtils.getErrorMessage(context, e) : msg);
		result.setData(new TList<T>());
		result.getData().setList(new ArrayList<T>());
		return result;
	}
}
