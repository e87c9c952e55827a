/*
 * Reserves two request-type ids from Type's shared counter when the class loads, so their values
 * depend on load order.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.sdkbase.Type;

public class MeetingHttpRequestType extends Type {
    public static final int MULTI_VOICE_GET_ROOM = base.getAndIncrement();
    public static final int MULTI_VOICE_GET_ROOM_INFO = base.getAndIncrement();
}
