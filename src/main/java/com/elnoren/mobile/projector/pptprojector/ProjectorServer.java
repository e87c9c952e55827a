/*
 * Receives slide images pushed by the PC over TCP and saves them as JPEG files. startListening()
 * accepts connections on a background thread and hands each one to a ClientThread. For command 22,
 * that thread reads index, size and byte records until a size of -1 ends the session. Worker
 * threads report only through ServerHandler messages, which call the ServerListener on the thread
 * that built the server. The end-of-images path and closeSockets() both close the shared server
 * socket, which ends the accept loop.
 */
package com.elnoren.mobile.projector.pptprojector;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.elnoren.util.AppConstants;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.EndianUtils;

public class ProjectorServer {
    private static final String TAG = "ProjectorClientForPC";
    public OutputStream output;
    public InputStream input;
    public DataOutputStream dataOutput;
    private ServerSocket serverSocket;
    private String address;
    private int port;
    private Socket clientSocket;
    private Activity activity;
    private boolean stopped;
    private Object lock = new Object();
    private Handler handler;
    private ServerListener listener;
    private byte[] buffer;
    private int pageTotal;

    /**
     * The Handler binds to the constructing thread's Looper; pageTotal fixes which image index
     * triggers MSG_PAGE.
     */
    public ProjectorServer(Activity activity,int ppt_page_total) {
        this.activity = activity;
        this.pageTotal = ppt_page_total;
        handler = new ServerHandler();
    }

    public void startListening(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                serverSocket = null;
                try {
                    serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(ProjectorConstants.LISTEN_PORT));
                    if (serverSocket.isBound()) {
                        // accept() blocks until a peer connects; the loop ends only through an
                        // IOException, usually from another thread closing serverSocket.
                        // clientSocket keeps just the latest connection.
                        while (true) {
                            clientSocket = serverSocket.accept();
                            new ClientThread(clientSocket).start();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A closed socket means a deliberate shutdown, so MSG_STOP is posted only for
                    // other failures, such as a bind error.
                    if (serverSocket == null || !serverSocket.isClosed()) {
                        handler.sendEmptyMessage(ServerHandler.MSG_STOP);
                    }
                } finally {
                    if (serverSocket != null) {
                        try {
                            serverSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private final class ClientThread extends Thread {

        Socket socket;

        ClientThread(Socket socket) {
            this.socket = socket;
        }
        @Override
        public void run() {
            int status = -1;
            int fileInfo = -1;

            try {
                InputStream socketInput = socket.getInputStream();
                //读取命令type
                status = EndianUtils.readSwappedInteger(socketInput);
                fileInfo = EndianUtils.readSwappedInteger(socketInput);
                // Only command 22 starts the image loop; any other header just closes this
                // connection.
                if (status == 22) {
                    while(true){
                        // Each record is an index then a size: -1 ends the session, 0 is skipped,
                        // other negatives end this thread silently, and a positive size is
                        // followed by that many image bytes.
                        int imgIndex = EndianUtils.readSwappedInteger(socketInput);
                        int imgSize = EndianUtils.readSwappedInteger(socketInput);
                        if(imgSize == -1){
                            //没有更多图片资源
                            if (null != serverSocket) {
                                // Closing the server socket makes the accept loop throw; since it
                                // is then closed, that thread exits without MSG_STOP.
                                try {
                                    serverSocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.sendEmptyMessage(ServerHandler.MSG_EXIT);
                            return;
                        }
                        // Integer division: with pageTotal 10 this fires when index 3 arrives,
                        // even if that record is empty.
                        if(imgIndex == pageTotal / 3){
                            handler.sendEmptyMessage(ServerHandler.MSG_PAGE);
                        }
                        if(0 == imgSize){
                            continue;
                        }else if(imgSize < 0){
                            //接收线程退出
                            return;
                        }
                        byte[] data = readImageData(socketInput, imgSize);
                        saveSlideImage(imgIndex, data, data.length);
                    }
                }
            } catch (Exception e) {
                // Any read failure, including EOFException from a short image, posts MSG_STOP; the
                // finally closes this client's socket on every path.
                e.printStackTrace();
                handler.sendEmptyMessage(ServerHandler.MSG_STOP);
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads exactly size bytes, at most 8192 per read, and throws EOFException if the stream ends
     * first; the buffer starts at no more than 8192 bytes, whatever size is declared. Example:
     * size 20000 takes reads of 8192, 8192 and 3616 when each read fills its request.
     */
    private static byte[] readImageData(InputStream in, int size) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, chunk.length));
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private void saveSlideImage(int pos,byte[] data,int length){
        try{
            // Writes ppt_temp/<pos>.jpg under AppConstants.ROOT_DIR, creating the folder if needed
            // and replacing any earlier image with the same index.
            File file = new File(AppConstants.ROOT_DIR,File.separator+"ppt_temp" + File.separator + pos +".jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        }catch (Exception e){
            // Failures are only printed, so an unsaved slide does not stop the receive loop.
            e.printStackTrace();
        }
    }

    public void notifyState(final int param, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Type 0 posts MSG_START, 1 posts MSG_STOP, 4 posts MSG_EXIT; any other value
                    // posts nothing.
                    if (stopped) return;

                    switch (type) {
                        case 0:
                            handler.sendEmptyMessage(ServerHandler.MSG_START);
                            break;
                        case 1:
                            handler.sendEmptyMessage(ServerHandler.MSG_STOP);
                            break;
                        case 4:
                            handler.sendEmptyMessage(ServerHandler.MSG_EXIT);
                            break;
                    }
                }
            }
        }).start();
    }

    public void setListener(ServerListener listener) {
        this.listener = listener;
    }

    /**
     * After this, the listening thread ends without MSG_STOP because the server socket is already
     * closed.
     */
    public void closeSockets(){
        if(null != clientSocket){
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(null != serverSocket){
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class ServerHandler extends Handler {
        public static final int MSG_START   = 0x0;
        public static final int MSG_STOP    = 0x1;
        public static final int MSG_PREVIOUS  = 0x3;
        public static final int MSG_EXIT = 0x4;
        public static final int MSG_PAGE = 0x5;

        @Override
        public void handleMessage(Message msg) {
            // listener is called with no null check, so setListener must come before
            // startListening.
            switch (msg.what) {
                case MSG_START:
                    listener.onStart();
                    break;
                case MSG_STOP:
                    listener.onClose();
                    break;
                case MSG_PREVIOUS:
                    listener.onPrevious();
                    break;
                case MSG_EXIT:
                    listener.onExit();
                    break;
                case MSG_PAGE:
                    listener.onPageReached();
                    break;
            }
        }
    }

    public interface ServerListener {
        void onStart();
        void onClose();
        void onPrevious();
        void onExit();
        void onPageReached();
    }
}
