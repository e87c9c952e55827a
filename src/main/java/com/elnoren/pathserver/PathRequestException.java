/*
 * Checked exception for path request failures; its four constructors mirror those of Exception,
 * taking a message, a cause, both, or neither.
 */
package com.elnoren.pathserver;

public class PathRequestException extends Exception {

    private static final long serialVersionUID = -310994750524491959L;

    public PathRequestException() {
        super();
    }

    public PathRequestException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PathRequestException(String s) {
        super(s);
    }

    public PathRequestException(Throwable throwable) {
        super(throwable);
    }
}
