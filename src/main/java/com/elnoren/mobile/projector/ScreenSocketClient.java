/*
 * TCP client for the projector PC that writes integers little-endian through EndianUtils. connect
 * and each sendCommand do their socket work on a fresh thread and post the result to
 * ClientHandler, which calls the listener on the thread that built this client. The listener has
 * to drive the steps in order: handshake, then width, then height. After that, sendScreenshot
 * writes frames synchronously on the caller's thread. sendLock serializes all writes, and closed
 * blocks any further ones.
 */
package com.elnoren.mobile.projector;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.io.EndianUtils;

public class ScreenSocketClient {

    public static final int CMD_HANDSHAKE = 1;

    public static final int CMD_SEND_WIDTH = 2;

    public static final int CMD_SEND_HEIGHT = 3;

    public static final int CONNECT_TIMEOUT_MS = 15000;

    /**
     * Sent in the handshake and expected back unchanged.
     */
    public static final int PROTOCOL_VERSION = 6;

    /**
     * Sent after the version and also expected back; if either value differs, the handshake posts
     * no next step.
     */
    private static final int PROTOCOL_MAGIC = 257;

    /**
     * Held for each whole command and each whole frame, so they never interleave on the stream;
     * the handshake keeps holding it while it blocks on the reply.
     */
    private Object sendLock = new Object();

    private String host;

    private int port;

    private Socket socket;

    private InputStream input;

    private OutputStream output;

    /**
     * Wraps the same stream as output. DataOutputStream keeps no buffer of its own, so ints
     * written to output and bytes written here stay in call order.
     */
    private DataOutputStream dataOutput;

    private Handler handler;

    private ClientListener listener;

    private boolean closed;

    long lastActivityTime;

    public ScreenSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
        // Handler() binds to the constructing thread's Looper, so that thread needs one, and every
        // listener call happens on it.
        handler = new ClientHandler();
    }

    /**
     * Connects off the calling thread with a 15-second limit; success is reported as
     * MSG_CONNECTED, and any failure, timeout or unknown host included, as MSG_CONNECT_FAILED.
     */
    public void connect() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    dataOutput = new DataOutputStream(output);

                    if (socket.isConnected()) {
                        handler.sendEmptyMessage(ClientHandler.MSG_CONNECTED);
                    } else {
                        handler.sendEmptyMessage(ClientHandler.MSG_CONNECT_FAILED);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ClientHandler.MSG_CONNECT_FAILED);
                }
            }
        }).start();
    }

    /**
     * Each call runs on its own thread. Order comes from the chain: each step's completion message
     * makes the listener issue the next command.
     */
    public void sendCommand(int command, int param) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (sendLock) {
                        if (closed) {
                            return;
                        }
                        if (!isConnected()) {
                            handler.sendEmptyMessage(ClientHandler.MSG_CLOSE);
                            return;
                        }
                        // Writes version then magic and blocks until the same two ints come back;
                        // only an exact match moves on to the width step.
                        if (command == CMD_HANDSHAKE) {
                            EndianUtils.writeSwappedInteger(output, param);
                            EndianUtils.writeSwappedInteger(output, PROTOCOL_MAGIC);
                            int version = EndianUtils.readSwappedInteger(input);
                            int recvMagic = EndianUtils.readSwappedInteger(input);
                            if (version == ScreenSocketClient.PROTOCOL_VERSION && recvMagic == PROTOCOL_MAGIC) {
                                handler.sendEmptyMessage(ClientHandler.MSG_SEND_WIDTH);
                            }
                        } else if (command == CMD_SEND_WIDTH) {
                            // Width and height are one int each, and no reply is read.
                            EndianUtils.writeSwappedInteger(output, param);
                            handler.sendEmptyMessage(ClientHandler.MSG_SEND_HEIGHT);
                        } else if (command == CMD_SEND_HEIGHT) {
                            EndianUtils.writeSwappedInteger(output, param);
                            handler.sendEmptyMessage(ClientHandler.MSG_START_CAPTURE);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, including the socket closing during the handshake read, is
                    // reported as MSG_ERROR, which the listener gets as onProtocolError.
                    e.printStackTrace();
                    handler.sendEmptyMessage(ClientHandler.MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Frame layout: int index length (0 if none), int data length, one status byte, the index
     * bytes, then the data bytes. A 12-byte index and 500 data bytes make 4+4+1+12+500 = 521
     * bytes; a one-element array of 500 bytes makes 509. Blocks the caller until the frame is
     * written.
     */
    public void sendScreenshot(Object[] image, byte[] compressStatus) {
        Log.d("HW", "sendScreenshot start");
        // Invalid input returns without writing anything or reporting.
        if (image == null || image.length == 0 || compressStatus == null || compressStatus.length == 0) {
            return;
        }
        try {
            synchronized (sendLock) {
                if (closed) {
                    return;
                }
                // If the socket is gone, onClosed is reported instead of writing.
                if (!isConnected()) {
                    handler.sendEmptyMessage(ClientHandler.MSG_CLOSE);
                    return;
                }
                long startTime = System.currentTimeMillis();
                if (image.length == 1) { // no index
                    Log.d("HW", "no index");
                    Log.d("HW", "index length : "+0);
                    Log.d("HW", "screenshot length : "+((byte[]) image[0]).length);
                    Log.d("HW", "compress status : "+compressStatus[0]);

                    EndianUtils.writeSwappedInteger(output, 0);
                    int screenshotLength = ((byte[]) image[0]).length;
                    EndianUtils.writeSwappedInteger(output, screenshotLength);
                    dataOutput.writeByte(compressStatus[0]);
                    dataOutput.write((byte[]) image[0]);
                    dataOutput.flush();
                } else {
                    Log.d("HW", "index");
                    if ((byte[]) image[1] == null) {
                        Log.d("HW", "index length : "+0);
                    } else {
                        Log.d("HW", "index length : "+((byte[]) image[1]).length);
                    }
                    Log.d("HW", "screenshot length : "+((byte[]) image[0]).length);
                    Log.d("HW", "compress status : "+compressStatus[0]);

                    if ((byte[])image[1] == null) {
                        EndianUtils.writeSwappedInteger(output, 0);
                        Log.d("HW", "index length : "+0);
                    } else {
                        EndianUtils.writeSwappedInteger(output, ((byte[])image[1]).length);
                        Log.d("HW", "index length : "+((byte[]) image[1]).length);
                    }

                    int screenshotLength = ((byte[]) image[0]).length;
                    EndianUtils.writeSwappedInteger(output, screenshotLength);
                    dataOutput.writeByte(compressStatus[0]);
                    if ((byte[]) image[1] != null) {
                        dataOutput.write((byte[]) image[1]);
                    }
                    dataOutput.write((byte[]) image[0]);
                    dataOutput.flush();
                }
                long endTime = System.currentTimeMillis();
                Log.d("HW", "send time : " + (endTime - startTime));
                Log.d("HW", "sendScreenshot end");
            }
        } catch (OutOfMemoryError e) {
            // Out of memory drops the frame quietly; other failures are reported as MSG_ERROR.
            e.printStackTrace();
            System.gc();
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
            handler.sendEmptyMessage(ClientHandler.MSG_ERROR);
        }
    }

    /**
     * False until connect's thread has created and connected the socket, and again after close.
     */
    public boolean isConnected() {
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    /**
     * Sets closed first so pending sends return without writing; the socket is closed without
     * waiting for sendLock, so a write or handshake read in progress fails instead of holding
     * close() up.
     */
    public void close() {
        closed = true;
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    public interface ClientListener {

        void onConnected();

        void onConnectFailed();

        void onClosed();

        void sendScreenWidth();

        void sendScreenHeight();

        void startCapture();

        void onProtocolError();
    }

    /**
     * Maps each posted message to one listener call; setListener must come before connect, since
     * every message calls listener directly.
     */
    private final class ClientHandler extends Handler {

        private static final int MSG_CONNECTED = 1;

        private static final int MSG_CONNECT_FAILED = 2;

        private static final int MSG_SEND_HEIGHT = 3;

        private static final int MSG_START_CAPTURE = 4;

        private static final int MSG_SEND_WIDTH = 5;

        private static final int MSG_ERROR = 6;

        private static final int MSG_CLOSE = 7;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    listener.onConnected();
                    break;

                case MSG_CONNECT_FAILED:
                    listener.onConnectFailed();
                    break;

                case MSG_SEND_HEIGHT:
                    listener.sendScreenHeight();
                    break;

                case MSG_START_CAPTURE:
                    listener.startCapture();
                    break;

                case MSG_SEND_WIDTH:
                    listener.sendScreenWidth();
                    break;

                case MSG_ERROR:
                    listener.onProtocolError();
                    break;

                case MSG_CLOSE:
                    listener.onClosed();
                    break;
            }
        }
    }
}
