package com.gartetor.document;

/**
 * Names of the numeric resource types of subscriptions and collections.
 */
public class ResourceTypes {

	public static final int NEWSPAPER = 2;
	public static final int AUDIO = 4;

	private ResourceTypes() {
	}

	/**
	 * The name of a known type; any other type is named by its number.
	 */
	public static String nameOf(int type) {
		switch (type) {
		case NEWSPAPER:
			return "newspaper";
		case AUDIO:
			return "audio";
		default:
			return String.valueOf(type);
		}
	}
}
