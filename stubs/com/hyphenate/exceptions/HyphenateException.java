// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.exceptions.HyphenateException.
package com.hyphenate.exceptions;

/** Thrown by the IM stand-in when an operation cannot be done (unknown group, not allowed, ...). */
public class HyphenateException extends Exception {
    public HyphenateException(int errorCode, String message) {
        super(message);
    }
}
