package com.elnoren.mobile.meeting;

/**
 * Controls of a running video meeting. MeetingFloatWindow keeps a slot for one; nothing in the app
 * fills it or calls it, so it declares no members.
 */
public class MeetingController {
}
