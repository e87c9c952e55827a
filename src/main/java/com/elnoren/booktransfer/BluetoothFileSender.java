/*
 * Sends a book over a Bluetooth RFCOMM socket using the protocol and streams of FileSender. The
 * constructor opens the connection on a background thread and reports the result through the
 * handler, with message 3 on success and 4 on failure. Opening can retry with half-second pauses,
 * and closing shuts the inherited streams before the socket.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elnoren.document.Book;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class BluetoothFileSender extends FileSender {
	private static final String TAG3 = "FileSendByBluetooth";
	private BluetoothSocket socket;
	private BluetoothDevice bluetoothDevice;
	
	public BluetoothFileSender(BluetoothDevice bluetoothDevice, Book book, Context context, final Handler handler){
		super(book, context);
		this.bluetoothDevice = bluetoothDevice;
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// The count starts at 5, so the first failure is rethrown at once with no
					// retry, and the handler then gets message 4.
					createConnection(5);
					handler.sendEmptyMessage(3);
					
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	@Override
	public void closeConnection() {
		super.closeStreams();
		if (socket != null) {
			try {
				Log.d(TAG3, "closeSocket().....");
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void connect() throws Exception {
		// Starting at 0 allows up to six attempts (counts 0 to 5) with five pauses before the last
		// exception is rethrown.
		this.createConnection(0);
	}
	
	// retries after a failure until the attempt count reaches 5
	public void createConnection(int recurrenceCount) throws Exception{
		Log.d(TAG3, " createConn()......");
		try {
			Log.d(TAG3, "getBondState:" + bluetoothDevice.getBondState());
			// createRfcommSocket(int) is looked up and invoked by reflection with the fixed
			// argument 26.
			Method m = bluetoothDevice.getClass().getMethod(
					"createRfcommSocket", new Class[] { int.class });
			socket = (BluetoothSocket) m.invoke(bluetoothDevice,
					26);
			socket.connect();
			outputStream = new DataOutputStream(socket.getOutputStream());
			inputStream = new DataInputStream(socket.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			// A socket that failed to connect is closed so that each retry builds a new one.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (recurrenceCount == 5)
				throw e;
			++recurrenceCount;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Each retry recurses, so the call stack grows by at most six frames.
			createConnection(recurrenceCount);
		}
 
	}

}
