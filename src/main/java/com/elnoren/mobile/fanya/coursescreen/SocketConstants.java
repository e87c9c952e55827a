/*
 * Holds the integer protocol codes, the server endpoint and a default limit as static values. Each
 * CODE_ constant is named after its own number. serverHost and serverPort can be reassigned at run
 * time, while PORT keeps the fixed default port.
 */
package com.elnoren.mobile.fanya.coursescreen;

public class SocketConstants {

	// protocol codes
	public static final int CODE_32 = 32;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_6 = 6;
	public static final int CODE_8 = 8;
	public static final int CODE_257 = 257;
	public static final int CODE_258 = 258;
	public static final int CODE_17 = 17;
	public static final int CODE_18 = 18;
	public static final int CODE_19 = 19;
	public static final int CODE_20 = 20;
	public static final int CODE_21 = 21;
	public static final int CODE_22 = 22;
	public static final int CODE_259 = 259;
	public static final int CODE_NEGATIVE_ONE = -1;
	public static final int CODE_23 = 23;

	public static String serverHost = "10.0.1.70";
	public static int serverPort = 7003;
	public static final int PORT = 7003;

	public static final int DEFAULT_LIMIT = 100;
}
