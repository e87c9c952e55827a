/*
 * Base type for push messages. build decodes a JSON string and picks a subclass by its "type"
 * field, and the static helpers let subclasses read fields with defaults instead of exceptions.
 */
package com.calvodor.sdkbase.impl;

import android.text.TextUtils;

import com.calvodor.foundation.common.util.RKCloudLog;

import org.json.JSONObject;

public abstract class PushMsg {

	private static final String TAG = "PushMsg";

	/**
	 * 获取消息的类型
	 */
	public abstract String getType();

	/**
	 * 生成消息的JSON
	 */
	public abstract String getJson();

	/**
	 * 解析JSON数据生成消息
	 */
	public static PushMsg build(String message) {
		if (TextUtils.isEmpty(message)) {
			return null;
		}

		// Returns null for empty input, malformed JSON, a missing "type" key (getString throws,
		// and the exception is caught) or an unknown type.
		try {
			JSONObject jsonObj = new JSONObject(message);

			String type = jsonObj.getString("type");

			if (PPM.TYPE.equals(type)) {
				return PPM.parseNotifyMsg(jsonObj);
			} else if ("PPMC".equals(type)) {
				return PPM.parseNotifyMsg(jsonObj);
			} else {
				RKCloudLog.w(TAG, "unKnow message = " + message);
			}
		} catch (Exception e) {
			RKCloudLog.e(TAG, "build -- error info=" + e.getMessage(),e);
		}
		return null;
	}

	/** 获取String类型的数据 */
	static String getString(JSONObject jObject, String key) {
		try {
			return jObject.has(key) ? jObject.getString(key) : "";
		} catch (Exception e) {
			RKCloudLog.w(TAG, "getString -- not find key =" + key);
		}
		return "";
	}

	/** 获取Int类型的数据 */
	static int getInt(JSONObject jObject, String key) {
		try {
			return jObject.has(key) ? jObject.getInt(key) : 0;
		} catch (Exception e) {
			RKCloudLog.w(TAG, "getInt -- not find key =" + key);
		}
		return 0;
	}

	/** 获取Long类型的数据 */
	static long getLong(JSONObject jObject, String key) {
		try {
			return jObject.has(key) ? jObject.getLong(key) : 0;
		} catch (Exception e) {
			RKCloudLog.w(TAG, "getLong -- not find key =" + key);
		}
		return 0;
	}

}
