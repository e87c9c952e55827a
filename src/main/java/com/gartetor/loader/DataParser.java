package com.gartetor.loader;

import android.content.Context;

import com.gartetor.common.GsonHelper;
import com.gartetor.core.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a Result from the raw reply that a loader stored in it. Every reply has the shape
 * {"result":1, "msg":..., "errorMsg":"...", "data":...}: result 1 is success and becomes status 1,
 * with msg as the message; otherwise status is 0 and errorMsg is the message. The payload is read
 * by the method that matches the reply:
 * <ul>
 * <li>{@link #parseObject}: an object under "data";</li>
 * <li>{@link #parseList}: a page {"list":[...], "allCount":n} under "data", as a ListData;</li>
 * <li>{@link #parseList4}: an array under "data", as a List.</li>
 * </ul>
 * These run on the loader's background thread.
 */
public class DataParser {

	/**
	 * Reads only status and message; the data is left as it is.
	 *
	 * @return the reply as JSON, or null when it was empty or no JSON (the result then holds the
	 *         error)
	 */
	public static JSONObject parseResultStatus(Context context, Result result) {
		String rawData = result.getRawData();
		if (StringUtils3.isEmpty(rawData)) {
			// the loader's own failure message (no network, timeout) is kept
			processError(context, result, null, StringUtils3.isEmpty(result.getMessage())
					? context.getString(R.string.exception_data_is_empty) : result.getMessage());
			return null;
		}
		try {
			JSONObject json = new JSONObject(rawData);
			int status = json.optInt("result");
			result.setStatus(status);
			if (status == 1) {
				result.setMessage(json.optString("msg"));
			} else {
				result.setMessage(json.optString("errorMsg"));
			}
			return json;
		} catch (Exception e) {
			processError(context, result, e, null);
			return null;
		}
	}

	/**
	 * On success the object under "data" becomes the result's data, parsed as dataClass.
	 */
	public static <T> void parseObject(Context context, Result result, Class<T> dataClass) {
		JSONObject json = parseResultStatus(context, result);
		if (json == null || result.getStatus() != 1) {
			return;
		}
		try {
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.setData(GsonHelper.getInstance().fromJson(data.toString(), dataClass));
			}
		} catch (Exception e) {
			processError(context, result, e, null);
		}
	}

	/**
	 * On success the page under "data" becomes a {@link ListData} of dataClass items.
	 */
	public static <T> void parseList(Context context, Result result, Class<T> dataClass) {
		JSONObject json = parseResultStatus(context, result);
		if (json == null || result.getStatus() != 1) {
			return;
		}
		try {
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				Type type = TypeToken.getParameterized(ListData.class, dataClass).getType();
				ListData<T> listData = GsonHelper.getInstance().fromJson(data.toString(), type);
				result.setData(listData);
			}
		} catch (Exception e) {
			processError(context, result, e, null);
		}
	}

	/**
	 * On success the array under "data" becomes a List of dataClass items (empty when the reply has
	 * none).
	 */
	public static <T> void parseList4(Context context, Result result, Class<T> dataClass) {
		JSONObject json = parseResultStatus(context, result);
		if (json == null || result.getStatus() != 1) {
			return;
		}
		try {
			List<T> list = new ArrayList<T>();
			JSONArray array = json.optJSONArray("data");
			if (array != null) {
				Type type = TypeToken.getParameterized(List.class, dataClass).getType();
				list = GsonHelper.getInstance().fromJson(array.toString(), type);
			}
			result.setData(list);
		} catch (Exception e) {
			processError(context, result, e, null);
		}
	}

	/**
	 * Marks the result failed. The message says what kind of failure e is, or is msg when there is
	 * no exception.
	 */
	public static void processError(Context context, Result result, Exception e, String msg) {
		result.setStatus(0);
		if (e != null) {
			result.setMessage(ActivityUtils.getErrorMessage(context, e));
		} else {
			result.setMessage(msg);
		}
	}
}
