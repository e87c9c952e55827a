package com.elnoren.booktransfer;

public interface ProtocolConstants {

	String SHOW_TRANSFER_PROGRESS_ACTION = "com.elnoren.showtransferprogress";
	String ACCEPT_CONTROL_ACTION = "com.elnoren.acceptcontrol";
	String SEND_CONTROL_ACTION = "com.elnoren.sendcontrol";
	int MSG_TYPE_11 = 11;
	int MSG_TYPE_12 = 12;
	int MSG_TYPE_13 = 13;
	int MSG_TYPE_14 = 14;

	int UDP_PORT_A = 20386;
	int UDP_PORT_B = 20389;
	int PACKET_SIZE_26 = 26;
	int ROLE_SENDER = 1;
	/**
	 * Sender and receiver roles share the value 1, so they cannot tell each other apart.
	 */
	int ROLE_RECEIVER = 1;
	int STATE_TWO = 2;
	int TIMEOUT_MS = 1000;

	int STATE_TWO_ALT = 2;
	int STATE_THREE = 3;
	int STATE_FOUR = 4;
	int STATE_FIVE = 5;

	String MULTICAST_GROUP = "224.0.0.122";
	/**
	 * System property that sets the multicast group the sender announces to and the receiver
	 * joins; MULTICAST_GROUP when unset.
	 */
	String MULTICAST_GROUP_PROPERTY = "elnoren.transfer.group";
	int MULTICAST_PORT = 20453;

	int FLAG_NONE = 0;
	int FLAG_SET = 1;

	/**
	 * Suffix appended to files still being received.
	 */
	String TEMP_SUFFIX = "_tmp";

}
