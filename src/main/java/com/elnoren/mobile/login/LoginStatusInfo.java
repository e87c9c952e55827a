package com.elnoren.mobile.login;

/**
 * Reply to a profile change (UpdateUserInfoTask): result code, the message on failure and the
 * data the server sent back.
 */
public class LoginStatusInfo {

    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }
}
