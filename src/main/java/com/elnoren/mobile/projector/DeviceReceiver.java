/*
 * Listens on a UDP port and passes each datagram to a listener as text, in a loop on the caller's
 * thread that runs until stopped. The socket is bound in the constructor, so a port already in use
 * fails there rather than in listen.
 */
package com.elnoren.mobile.projector;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class DeviceReceiver {
	
	private static final String TAG = "a";

	/** Setting (System property) for the UDP port the PCs announce themselves on, default 7001. */
	public static final String PORT_PROPERTY = "elnoren.projector.discovery.port";

	/**
	 * Set before any constructor body runs; the int constructor overwrites it with its own
	 * argument.
	 */
	private int port = Integer.getInteger(PORT_PROPERTY, 7001);

	private DatagramSocket socket;
	private MessageListener listener;
	private boolean stopped;
	
	public DeviceReceiver() throws Exception {
		this.socket = new DatagramSocket(port);
	}
	
	public DeviceReceiver(int port) throws Exception {
		this.port = port;
		this.socket = new DatagramSocket(port);
	}

	public void listen() throws Exception {
		while (!stopped) {
			// A fresh 256-byte buffer for each packet; DatagramPacket truncates longer datagrams,
			// so such messages arrive cut short.
			byte[] b = new byte[256];
			DatagramPacket packet = new DatagramPacket(b, b.length);
			if (socket.isClosed()) break;
			// Blocks until a datagram arrives; stop from another thread closes the socket, which
			// makes this throw and ends listen.
			socket.receive(packet);
			byte[] data = packet.getData();
			int length = packet.getLength();
			// Decodes only the received length, with the platform default charset.
			String message = new String(data, 0, length);
			if (listener != null) {
				listener.onMessage(message);
			}
		}
		stop();
	}

	public void stop() {
		stopped = true;
		closeSocket();
	}

	private void closeSocket() {
		if (socket == null || socket.isClosed()) return;
		socket.close();
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public interface MessageListener {
		void onMessage(String data);
	}
}
