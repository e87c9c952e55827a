/*
 * Request type ids for these calls. Each constant takes the current value of the inherited base
 * counter and advances it, so the ids are consecutive in declaration order.
 */
package com.calvodor.sdkbase.impl;

import com.calvodor.sdkbase.Type;

public class BaseHttpRequestType extends Type
{
	public static final int BASE_GET_PROFILE = base.getAndIncrement();
	public static final int BASE_GET_MESSAGE = base.getAndIncrement();
	public static final int BASE_ACK_MESSAGE = base.getAndIncrement();
	public static final int BASE_PUSH_MESSAGE = base.getAndIncrement();
	public static final int BASE_SEND_USER_MESSAGE = base.getAndIncrement();
	public static final int BASE_UPDATE_PROFILE = base.getAndIncrement();
}
