package com.gartetor.to;

import android.content.Context;

import com.gartetor.util.ActivityUtils;

/**
 * A server reply whose payload is under "msg": {"result":1, "msg":..., "errorMsg":"...",
 * "mcode":"..."}. mcode is the version code (md5) of the payload when the server sends one.
 */
public class TMsg<T> {

	/**
	 * A failed reply (result 0) whose errorMsg says what kind of failure e is, or is msg when there
	 * is no exception.
	 */
	public static <T> TMsg<T> generateErrorResult(Context context, Exception e, String msg) {
		TMsg<T> result = new TMsg<T>();
		result.setResult(0);
		result.setErrorMsg(e != null ? ActivityUtils.getErrorMessage(context, e) : msg);
		return result;
	}

	private int result;
	private T msg;
	private String errorMsg;
	private String mcode;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public T getMsg() {
		return msg;
	}

	public void setMsg(T msg) {
		this.msg = msg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getMcode() {
		return mcode;
	}

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}
}
