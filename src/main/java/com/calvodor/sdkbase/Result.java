package com.calvodor.sdkbase;

import org.json.JSONObject;

/**
 * Outcome of one Request. The result code is 0 on success, 1-5 for transport failures (see
 * SynRequest) or the server's own error code, which the JSON body carries in "code".
 */
public class Result {
    public int type;
    public String requesterId;
    public int arg0;
    public int arg1;
    public Object obj;
    private int resultCode;
    private String jsonResult;
    private int httpCode;

    public Result() {
    }

    public Result(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** The HTTP status of the response, or -1 when no response came (I/O error). */
    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    /** Keeps the body and takes the server's code from it (a body that is not JSON gives 3). */
    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
        try {
            resultCode = new JSONObject(jsonResult).optInt("code", 0);
        } catch (Exception e) {
            resultCode = 3;
        }
    }
}
