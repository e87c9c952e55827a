// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.exceptions.HyphenateException.
package com.hyphenate.exceptions;

/** Thrown by the IM stand-in when an operation cannot be done (unknown group, not allowed, ...). */
public class HyphenateException extends Exception {
    private int errorCode = -1;

    public HyphenateException(String message) {
        super(message);
    }

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
