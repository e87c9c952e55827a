package com.gartetor.util;

/**
 * What kind of client this is, as told to the server (for instance when registering for push).
 */
public class ClientInfo {

	/** This client runs on Android. */
	public static int clientType = 2;

	private ClientInfo() {
	}
}
