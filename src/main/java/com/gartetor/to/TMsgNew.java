package com.gartetor.to;

/**
 * A server reply whose payload is under "msg", with an error code beside the error text and a
 * text to show on success: {"result":1, "msg":..., "errorCode":"-2", "errorMsg":"...",
 * "msgOk":"..."}.
 */
public class TMsgNew<T> {

	private int result;
	private T msg;
	private String errorCode;
	private String errorMsg;
	private String msgOk;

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

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getMsgOk() {
		return msgOk;
	}

	public void setMsgOk(String msgOk) {
		this.msgOk = msgOk;
	}
}
