/*
 * Connects to a host and port over TCP, runs the connect and each send on a new background thread,
 * and passes every outcome back through a Handler to one SocketListener. connect opens the socket.
 * sendCommand and sendJsonCommand then use that socket to write little-endian ints and read a
 * little-endian reply. The Handler is made in the constructor, so listener calls run on that
 * thread's looper. handleMessage calls the listener directly, so setListener is needed before the
 * first message is handled. The sending and connecting flags are set on the calling thread and
 * cleared in finally blocks on the worker thread.
 */
package com.elnoren.mobile.fanya.coursescreen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.EndianUtils;

public class SocketClient {

	/**
	 * Passed to Socket.connect, so a connect attempt waits at most 15000 ms (15 s) before it
	 * throws and is reported as a failure.
	 */
	public static final int CONNECT_TIMEOUT_MS = 15000;
	private Handler handler;
	private Socket socket;
	private String host;
	private int port;
	
	private InputStream inputStream;
	private OutputStream outputStream;
	private ServerSocket serverSocket;
	
	/**
	 * Each flag is true from the start of its call until the worker thread's finally block runs,
	 * whether the call succeeds or fails.
	 */
	private boolean sending, connecting;
	
	private SocketListener listener;
	
	public SocketClient(String host, int port){
		// A no-argument Handler binds to the looper of the thread running this constructor, so
		// every listener callback is delivered on that thread.
		handler = new MessageHandler();
		this.host =host;
		this.port =port;
	}
	
	public void connect(){
		// Set before the thread starts, so isConnecting returns true as soon as connect returns.
		connecting = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					socket = new Socket();
					// Blocks until the connection is made or the timeout passes; a timeout,
					// refusal or unknown host throws and ends in notifyConnectFailed.
					socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
					if(socket.isConnected()){
						notifyConnected();
					}else{
						notifyConnectFailed();
					}
				} catch(Exception e) {
					e.printStackTrace();
					notifyConnectFailed();
				} finally {
					connecting = false;
				}
			}
		}).start();
	}
	
	/**
	 * Writes the command header and reads a reply made of a skipped int, a length int and that
	 * many bytes of JSON, which is parsed into a ResultItem and delivered together with the
	 * original cmd.
	 */
	public void sendCommand(final Cmd cmd){
		sending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(isConnected()) {
						
						// The streams are fetched from the current socket on every send and stored
						// in the shared fields.
						outputStream = socket.getOutputStream();
						inputStream = socket.getInputStream();
						
						// writeSwappedInteger writes the int low byte first, so command 1 goes out
						// as the bytes 01 00 00 00.
						EndianUtils.writeSwappedInteger(outputStream, cmd.getCmd());
						// For command code 21 the result value is written twice in a row, here and
						// again below.
						if (cmd.getCmd() == 21) {
							EndianUtils.writeSwappedInteger(outputStream, cmd.getResult());
						}
						EndianUtils.writeSwappedInteger(outputStream, cmd.getResult());
						
						// the first int of the reply is skipped, the second is the payload length
						EndianUtils.readSwappedInteger(inputStream);
						int length = EndianUtils.readSwappedInteger(inputStream);
						// The buffer can be shorter than length if the stream ends early.
						byte[] buffer = readPayload(inputStream, length);
						// If the payload is empty, no notification is sent at all.
						if (buffer.length > 0) {
							// The bytes are decoded with the platform default charset.
							String json = new String(buffer);
							if (!StringUtils3.isEmpty(json)) {
								ResultItem resultItem = GsonHelper.getInstance().fromJson(json, ResultItem.class);
								notifyResultItem(resultItem, cmd);
							} else {
								notifyError(cmd);
							}
						}
					} else {
						notifyError(cmd);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyError(cmd);
				} finally {
					sending = false;
				}
			}
		}).start();
	}
	
	/**
	 * Writes the command and result ints followed by the raw JSON bytes with no length field, then
	 * reads two ints back into a new Cmd and delivers it through onResponse.
	 */
	public void sendJsonCommand(final Cmd cmd){
		sending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(isConnected()) {
						
						outputStream = socket.getOutputStream();
						inputStream = socket.getInputStream();
						
						EndianUtils.writeSwappedInteger(outputStream, cmd.getCmd());
						EndianUtils.writeSwappedInteger(outputStream, cmd.getResult());
						outputStream.write(cmd.getJson().getBytes());
						// The flush pushes the whole request out before the blocking reads below.
						outputStream.flush();
						
						// EndianUtils throws EOFException if the stream ends before four bytes
						// arrive, and the catch reports that as a send failure.
						int command_reback = EndianUtils.readSwappedInteger(inputStream);
						int result_reback = EndianUtils.readSwappedInteger(inputStream);
						
						Cmd cms = new Cmd();
						cms.setCmd(command_reback);
						cms.setResult(result_reback);
						notifyResponse(cms);
					} else {
						notifySendFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifySendFailed();
				} finally {
					sending = false;
				}
			}
		}).start();
	}
	
	/**
	 * Reads up to length bytes in pieces. For example, length 20000 reads 8192, 8192 and then 3616
	 * bytes. A length of 0 skips the loop and returns an empty array, and a negative length
	 * throws.
	 */
	private static byte[] readPayload(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid payload length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The read buffer is at most 8192 bytes, however large the declared length is.
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			// A read can return fewer bytes than asked for, so the loop continues until remaining
			// reaches zero.
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			// A return of -1 means end of stream; the bytes read so far are returned.
			if (n < 0) {
				break;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * The message carries no obj, so onSendFailed receives null.
	 */
	private void notifySendFailed(){
		Message msg = Message.obtain();
		msg.what = MessageHandler.MSG_SEND_FAILED;
		handler.sendMessage(msg);
	}
	
	private void notifyResponse(Cmd cmd){
		Message msg = Message.obtain();
		msg.what = MessageHandler.MSG_RESPONSE;
		msg.obj = cmd;
		handler.sendMessage(msg);
	}
	
	private void notifyError(Cmd cmd){
		Message msg = Message.obtain();
		msg.what = MessageHandler.MSG_ERROR;
		msg.obj = cmd;
		handler.sendMessage(msg);
	}
	
	/**
	 * The keys "info" and "cmd" must match the ones read back in handleMessage.
	 */
	private void notifyResultItem(ResultItem info, Cmd cmd){
		Message msg = Message.obtain();
		msg.what = MessageHandler.MSG_RESULT_ITEM;
		Bundle b = new Bundle();
		b.putParcelable("info", info);
		b.putParcelable("cmd", cmd);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	private void notifyConnectFailed(){
		handler.sendEmptyMessage(MessageHandler.MSG_CONNECT_FAILED);
	}
	
	private void notifyConnected(){
		handler.sendEmptyMessage(MessageHandler.MSG_CONNECTED);
	}
	
	public boolean isConnected(){
		// socket is null before the first connect and closed after disconnect; either case counts
		// as not connected.
		return socket!=null&&!socket.isClosed()&&socket.isConnected();
	}
	
	/**
	 * Closing the socket makes any read blocked on a worker thread throw, and that send then
	 * reports an error or a failure.
	 */
	public void disconnect(){
		if(isConnected()){
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface SocketListener{
		void onConnected();
		void onConnectFailed();
		void onResultItem(ResultItem info, Cmd cmd);
		void onError(Cmd cmd);
		void onResponse(Cmd cmd);
		void onSendFailed(Cmd cmd);
	}
	
	/**
	 * Runs on the looper captured in the constructor and calls the listener for each message code;
	 * codes not listed are ignored.
	 */
	private final class MessageHandler extends Handler{

		public static final int MSG_CONNECTED = 0x01;
		public static final int MSG_CONNECT_FAILED = 0x02;
		public static final int MSG_RESULT_ITEM = 0x03;
		public static final int MSG_ERROR = 0x04;
		public static final int MSG_RESPONSE = 0x05;
		public static final int MSG_SEND_FAILED = 0x06;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_CONNECTED:
				listener.onConnected();
				break;
			case MSG_CONNECT_FAILED:
				listener.onConnectFailed();
				break;
			case MSG_RESULT_ITEM:
				Bundle data = msg.getData();
				if(data!=null){
					ResultItem info = data.getParcelable("info");
					Cmd cmd = data.getParcelable("cmd");
					listener.onResultItem(info, cmd);
				}
				break;
			case MSG_ERROR:
				listener.onError((Cmd) msg.obj);
				break;
			case MSG_RESPONSE:
				listener.onResponse((Cmd) msg.obj);
				break;
			case MSG_SEND_FAILED:
				listener.onSendFailed((Cmd) msg.obj);
				break;
			}
		}
		
	}
	
	public void setListener(SocketListener listener) {
		this.listener = listener;
	}
	
	public boolean isConnecting(){
		return connecting;
	}
	
	public boolean isSending(){
		return sending;
	}
}
