package com.gartetor;

/**
 * Settings of this build of the app, and the in-memory flags of the guide covers already shown in
 * this process (1 once shown; the persistent record is kept by CoverGuideManager).
 */
public class AppConfig {

	/** Red packets can be sent as attachments in chats, notes and notices. */
	public static boolean redPacketEnabled = true;

	/** Chat extension messages (attachment type 19) are shown; else a divider says so. */
	public static boolean chatExtensionEnabled = true;

	public static int moduleCoverFlag;

	public static int newVersionCoverInModelFlag;

	public static int newVersionGuidePagerFlag;

	public static int newVersion312Flag;

	public static int firstComeCourseCoverFlag;

	public static int newNoteCover321Flag;

	public static int newNoteCover322Flag;
}
