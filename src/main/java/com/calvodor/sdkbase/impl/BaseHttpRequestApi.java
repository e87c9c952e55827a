/*
 * Request paths on the server, each the "/3.0/" prefix plus an action name; for example
 * GET_MESSAGE resolves to "/3.0/getMessage.do".
 */
package com.calvodor.sdkbase.impl;

public class BaseHttpRequestApi
{
	static final String API_PATH = "/3.0/";

	public static final String LOGOUT = API_PATH + "logOut.do";
	public static final String GET_PROFILE_PATH = API_PATH + "getProfile.do";
	public static final String GET_MESSAGE = API_PATH + "getMessage.do";
	public static final String ACK_MESSAGE = API_PATH + "ackMessage.do";
	public static final String PUSH_MESSAGE = API_PATH + "pushMessage.do";
	public static final String SEND_USER_MESSAGE = API_PATH + "sendUserMsg.do";
}
