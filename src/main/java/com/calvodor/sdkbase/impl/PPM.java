/*
 * Push message of type "PPM" that carries a sender, a timestamp and a content summary;
 * parseNotifyMsg reads it from JSON, and getJson writes it back with the same keys.
 */
package com.calvodor.sdkbase.impl;

import com.calvodor.foundation.common.util.RKCloudLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPM extends PushMsg {
	public static final String TYPE = "PPM";

	/** 发送方的用户名 */
	public String sender;

	/** 时间戳 */
	public long time;

	/** 内容简述 */
	public String content;

	/**
	 * Missing or mistyped keys become "" or 0 through the PushMsg helpers, so a non-null object
	 * never causes a throw here. The sender is read from "srcname".
	 */
	public static PPM parseNotifyMsg(JSONObject jObject) {
		PPM notifyMsg = new PPM();

		notifyMsg.time = getLong(jObject, "time");
		notifyMsg.sender = getString(jObject, "srcname");
		notifyMsg.content = getString(jObject, "content");

		return notifyMsg;
	}

	/**
	 * Always writes "type" as "PPM", even for an object that was built from a "PPMC" message.
	 */
	public String getJson() {
		JSONObject jObject = new JSONObject();

		try {

			jObject.put("type", TYPE);
			jObject.put("srcname", sender);
			jObject.put("time", time);
			jObject.put("content", content);

		} catch (JSONException e) {
			// 这里理论上不会被捕捉到
			RKCloudLog.w("PPM", "getJson--parse error, info=" + e.getMessage());
		}

		return jObject.toString();
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(TYPE).append("[");
		buffer.append("sender=").append(sender).append(", ");
		buffer.append("time=").append(time).append(", ");
		buffer.append("content=").append(content);
		buffer.append("]");

		return buffer.toString();
	}

	public String getType() {
		return TYPE;
	}

}
