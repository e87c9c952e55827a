/*
 * Checked exception raised for a null start parameter or for a lifecycle call made before start.
 */
package com.elnoren.mobile.live;

public class LiveException extends Exception {

    private static final long serialVersionUID = 7830266042832686174L;

    public LiveException() {
        super();
    }

    public LiveException(String detailMessage) {
        super(detailMessage);
    }

    public LiveException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LiveException(Throwable throwable) {
        super(throwable);
    }
}
