package com.gartetor.image.loader;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Why an image could not be loaded: the kind of failure and the exception behind it.
 */
public class LoadingException extends Exception {

	private final FailReason.FailType type;

	public LoadingException(FailReason reason) {
		super(reason.getCause());
		this.type = reason.getType();
	}

	/**
	 * The kind of failure, followed by the message of the cause when there is one.
	 */
	public String getErrorMessage() {
		Throwable cause = getCause();
		if (cause != null && cause.getMessage() != null) {
			return type + ": " + cause.getMessage();
		}
		return String.valueOf(type);
	}
}
