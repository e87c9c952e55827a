/*
 * Sends a book over a TCP socket to a fixed address using FileSender's protocol, and opens a new
 * connection each time connect is called.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.util.Log;

import com.elnoren.document.Book;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketFileSender extends FileSender {
	private static final String TAG4 = "FileSendByBluetooth";
	private Socket socket;
	private java.net.SocketAddress address;

	
	public SocketFileSender(SocketAddress address, Book book, Context context) {
		super(book, context);
		this.address = address;
		// The constructor connects at once. A failure is only logged and leaves the streams null,
		// so run returns without sending.
		this.connect();
	}

	@Override
	public void closeConnection() {
		super.closeStreams();
		if (socket != null) {
			try {
				Log.d(TAG4, "closeSocket().....");
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void connect() {
		// A closed java.net.Socket cannot reconnect, so each call creates a new one.
		socket = new Socket();
		try {
			socket.connect(address);
			this.outputStream = new DataOutputStream(socket.getOutputStream());
			this.inputStream = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
