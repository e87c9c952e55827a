/*
 * Holds a login account's fields plus a JSON text of extra values that are read by key on demand.
 * Each extra lookup parses extraJson again.
 */
package com.elnoren.mobile.login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

	private int type;
	private String accountKey;
	private String nickName;
	private String tip;
	private String cover;
	private String email;
	private String extraJson;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtraJson() {
		return extraJson;
	}

	public void setExtraJson(String extraJson) {
		this.extraJson = extraJson;
	}

	/**
	 * Returns 0 for empty extras, invalid JSON, a missing key, or a value that optInt cannot
	 * convert.
	 */
	public int getIntExtra(String key) {
		if (TextUtils.isEmpty(extraJson)) {
			return 0;
		}
		int value = 0;
		try {
			value = new JSONObject(extraJson).optInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns an empty string for a missing key, and null when extraJson is not valid JSON, such
	 * as an empty string.
	 */
	public String getStringExtra(String key) {
		String value = null;
		try {
			value = new JSONObject(extraJson).optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
