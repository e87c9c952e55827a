package com.gartetor.scholarship.document;

/**
 * Answer of ScholarshipApi.queryDocument: the server's result code, 0 meaning the request failed.
 */
public class DocumentResult {

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
