package com.gartetor.to;

/**
 * A server reply carrying one object: {"result":1, "msg":"...", "errorMsg":"...", "data":{...}}.
 * result 1 means success; on failure errorMsg tells why.
 */
public class TData<T> {

	private int result;
	private String msg;
	private String errorMsg;
	private T data;
	private transient String json;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/** Keeps the raw reply the data was parsed from. */
	public void setJson(String json) {
		this.json = json;
	}
}
