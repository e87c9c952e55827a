package com.gartetor.to;

import java.util.List;

/**
 * A server reply whose data is the list itself: {"result":1, "msg":"...", "data":[...]}.
 */
public class TDataListNew<T> {

	private int result;
	private String msg;
	private List<T> data;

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

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
