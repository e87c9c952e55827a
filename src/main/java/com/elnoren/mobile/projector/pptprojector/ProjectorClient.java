/*
 * Drives a TCP link from the phone to a presentation host. connect() opens the socket on a worker
 * thread, and sendCommand() runs each command on its own thread under a shared lock. For command
 * 4, sendFile() and writeFileData() carry out an upload exchange of little-endian integers. Each
 * outcome becomes a message for EventHandler, which calls the ClientCallback on the handler's
 * thread, so setCallback must come before connect(). A successful upload closes the socket, and
 * later commands are then ignored.
 */
package com.elnoren.mobile.projector.pptprojector;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elnoren.mobile.projector.pptprojector.bean.FileInfo;
import com.gartetor.util.HashUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.io.EndianUtils;

public class ProjectorClient {

    public static final int CONNECT_TIMEOUT_MS = 15000;

    private int port;
    private String host;
    private Socket socket;
    private boolean closed;
    public InputStream input;
    public OutputStream output;
    private Object lock = new Object();
    public Handler handler;
    private Activity activity;
    private ClientCallback callback;
    public DataOutputStream dataOutput;

    /**
     * Handler() with no Looper argument binds to the calling thread's Looper, so the client must
     * be built on a thread that has one, such as the UI thread; all callbacks then run there.
     */
    public ProjectorClient(String host,int port,Activity activity) {
        this.port = port;
        this.host = host;
        this.activity = activity;
        handler = new EventHandler();
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The socket and streams are assigned here and read later by command threads;
                    // until this completes, isConnected() is false and commands post
                    // MSG_NOT_CONNECTED.
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port),
                            CONNECT_TIMEOUT_MS);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    dataOutput = new DataOutputStream(output);
                    if (!isConnected()) {
                        handler.sendEmptyMessage(EventHandler.MSG_CONNECT_FAILED);
                    } else {
                        handler.sendEmptyMessage(EventHandler.MSG_CONNECT_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EventHandler.MSG_CONNECT_FAILED);
                }
            }
        }).start();
    }

    public void sendCommand(final int command, final int type, final Bundle data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock keeps two commands from interleaving bytes on the one socket; the
                    // closed check sits inside it, so a command queued behind an upload that
                    // closed the socket does nothing.
                    synchronized (lock) {
                        if (closed) return;

                        if (!isConnected()) {
                            handler.sendEmptyMessage(EventHandler.MSG_NOT_CONNECTED);
                            return;
                        }

                        // Command 1 and any unlisted code write nothing and post no message.
                        switch (command) {
                            case 1:
                                break;
                            case 4://传输PPT文件
                                if(sendFile(data)){//传输文件成功
                                    handler.sendEmptyMessage(EventHandler.MSG_COMMAND_OK);
                                }else{
                                    handler.sendEmptyMessage(EventHandler.MSG_COMMAND_FAILED);
                                }
                                break;
                            case 17:
                                // Sends 17 as an 8-byte little-endian long; no reply is read and
                                // no message is posted.
                                EndianUtils.writeSwappedLong(output, 17L);
                                break;
                        }
                    }
                }catch (Throwable e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EventHandler.MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * Returns true only when the host answers with a positive page number; a missing file yields
     * onFileMissing and then, via sendCommand, onCommandFailed.
     */
    private boolean sendFile(final Bundle data) throws IOException{
        int status = -1;
        FileInfo fileInfo;

        String path = data.getString("filepath");
        //检查文件是否存在
        fileInfo = createFileInfo(path);
        if(fileInfo == null){
            handler.sendEmptyMessage(EventHandler.MSG_FILE_MISSING);
            return false;
        }
        //通知pc需要发送ppt文件
        EndianUtils.writeSwappedInteger(output, 18);
        //通知pc需要发送ppt文件-发送命令类型
        EndianUtils.writeSwappedInteger(output, 257);

        int pathLength = fileInfo.path.getBytes().length;
        // The path goes out with no length prefix; DataOutputStream adds no buffering, so these
        // bytes reach the socket between the integers written straight to output, in call order.
        dataOutput.write(fileInfo.path.getBytes());
        //发送文件大小
        EndianUtils.writeSwappedInteger(output, fileInfo.size);
        EndianUtils.writeSwappedInteger(output, 0);

        // The host replies with two integers and only the second is kept: 257 asks for the file
        // bytes, anything else is followed by a third integer that, when positive, is a page
        // number.
        status = EndianUtils.readSwappedInteger(input);
        status = EndianUtils.readSwappedInteger(input);
        if(status == 257){
            return writeFileData(path);
        }
        status = EndianUtils.readSwappedInteger(input);
        // Example: a reply of 0, 18, 5 skips the upload, reports page 5 and closes the connection.
        if(status > 0){
            postPageChanged(status);
            close();
            return true;
        }else{
            handler.sendEmptyMessage(EventHandler.MSG_FILE_MISSING);
            close();
            return false;
        }
    }

    /**
     * 把ppt文件数据写入输出流中，并读取服务端命令
     */
    private boolean writeFileData(String path){
        // Errors here are not thrown: they post MSG_ERROR and return false, so sendCommand also
        // posts MSG_COMMAND_FAILED and the callback hears onError then onCommandFailed.
        FileInputStream fileInputStream = null;
        try{
            File file = new File(path);
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int readResult = 0;

            // Copies the file in chunks of up to 1024 bytes, flushing each; the end-of-stream
            // value -1 ends the loop.
            while(true){
                readResult = fileInputStream.read(
                        buffer,0,buffer.length);
                if(readResult == -1){
                    break;
                }
                dataOutput.write(buffer,0,readResult);
                dataOutput.flush();
            }
            // The reply has the same three-integer shape as in sendFile: the second must be 257
            // and the third a positive page number, otherwise false is returned and the socket
            // stays open.
            int status = EndianUtils.readSwappedInteger(input);
            status = EndianUtils.readSwappedInteger(input);
            if(status == 257){
                status = EndianUtils.readSwappedInteger(input);
                if(status > 0){
                    postPageChanged(status);
                    close();
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(EventHandler.MSG_ERROR);
        }finally{
            if(fileInputStream != null){
                try{
                    fileInputStream.close();
                }catch (IOException ignored){
                }
            }
        }
        return false;
    }

    /**
     * Runs the callback on the handler's thread, not on the worker that read the page number.
     */
    private void postPageChanged(final int page){
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPageChanged(page);
            }
        });
    }

    private FileInfo createFileInfo(final String path){
        File file = new File(path);
        FileInfo fileInfo = new FileInfo();
        if(!file.exists()){
            // called from a worker thread, so post the toast to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"文件不存在！！！",Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        // The size is sent as a 32-bit int, so it is exact only for files shorter than 2^31 bytes.
        fileInfo.size = (int) file.length();
        // sendFile sends this hash, not the path itself; index stays 0.
        fileInfo.path = HashUtils.hash(path);
        return fileInfo;
    }


    public boolean isConnected() {
        // Socket.isConnected() stays true after close(), so isClosed() is checked too.
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    public void close() {
        // closed is set first so that any command thread entering the lock afterwards returns
        // without touching the socket.
        closed = true;

        try {
            if(socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * MSG_CONNECTED and MSG_CONNECT_SUCCESS both end in onConnected.
     */
    public final class EventHandler extends Handler {
        public static final int MSG_CONNECTED       = 0x1;
        public static final int MSG_CONNECT_FAILED  = 0x2;
        public static final int MSG_COMMAND_OK      = 0x3;
        public static final int MSG_CONNECT_SUCCESS = 0x4;
        public static final int MSG_COMMAND_FAILED  = 0x5;
        public static final int MSG_ERROR           = 0x6;
        public static final int MSG_NOT_CONNECTED   = 0x7;
        public static final int MSG_FILE_MISSING    = 0x8;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    callback.onConnected();
                    break;
                case MSG_CONNECT_FAILED:
                    callback.onConnectFailed();
                    break;
                case MSG_COMMAND_OK:
                    callback.onCommandOk();
                    break;
                case MSG_CONNECT_SUCCESS:
                    callback.onConnected();
                    break;
                case MSG_COMMAND_FAILED:
                    callback.onCommandFailed();
                    break;
                case MSG_ERROR://异常错误
                    callback.onError();
                    break;
                case MSG_NOT_CONNECTED:
                    callback.onNotConnected();
                    break;
                case MSG_FILE_MISSING:
                    callback.onFileMissing();
                    break;
            }
        }
    }

    /**
     * @param callback the callback to set
     */
    public void setCallback(ClientCallback callback) {
        this.callback = callback;
    }

    public interface ClientCallback {
        void onConnected();
        void onPageChanged(int page);
        void onConnectFailed();
        void onNotConnected();
        void onError();
        void onCommandOk();
        void onCommandFailed();
        void onFileMissing();
    }
}
