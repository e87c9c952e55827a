// Stand-in for the iFlytek speech SDK: com.iflytek.cloud.SpeechError.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    /** The description, with the error code appended when withCode is set. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code:" + errorCode + ")" : getMessage();
    }
}
