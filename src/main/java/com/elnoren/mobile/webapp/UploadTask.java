/*
 * Sends one multipart/form-data POST, made of text fields and files, over HttpURLConnection. It
 * reports state, byte progress and the server reply to a composite of LogListeners. doUpload
 * builds the body by hand with writeField and writeFile. Whenever a fixed length is declared,
 * computeContentLength must count exactly the bytes those two methods and the closing boundary
 * write. Any exception is stored in error and turned into -1. reportResult then picks onFinished,
 * onMessage or onError from the cancelled flag, the returned count and error.
 */
package com.elnoren.mobile.webapp;

import com.gartetor.task.MyAsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class UploadTask extends MyAsyncTask<Void, Long, Long>{


    public static final int STATE_STARTED= 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_UPLOADING = 3;
    public static final int STATE_PROCESSING = 4;
    public static final int STATE_SUCCESS =5;

    public static final int STATE_ERROR =-1;
    public static final int STATE_CANCELLED = -2;


    HttpURLConnection connection = null;
    URL url = null;
    /**
     * Built from taskId in the constructor. Its character length feeds computeContentLength.
     */
    String boundary;
    String taskId;

    /**
     * Volatile, so the copy loop in writeFile sees a cancel made on another thread.
     */
    private volatile boolean cancelled = false;
    private Throwable error = null;
    private long uploadedBytes;
    private long totalBytes;
    /**
     * Fans each event out to every added listener. start() empties it.
     */
    private CompositeLogListener listener;

    private final String  uploadUrl;
    private final Map<String, String> textParams;
    private final Map<String, File> fileParams;
    private final Map<String, String >headers;

    String response;
    /**
     * The value 1 skips the fixed-length declaration. Every other value declares it.
     */
    private int mode;

    public String getTaskId() {
        return taskId;
    }

    /**
     * Sets the flag that doUpload checks before connecting and before writing, and that writeFile
     * checks between chunks.
     */
    @Override
    protected void cancel() {
        super.cancel();
        cancelled = true;
    }

    public UploadTask(String taskId, String uploadUrl,
                      Map<String, String> textParams,
                      Map<String, File> fileParams,
                      Map<String,String > headers, int mode, LogListener listener){
        this.mode = mode;
        this.taskId = taskId;
        // For a taskId of "42" the boundary is "--------42", and each part line starts with "--"
        // followed by it.
        this.boundary = "--------"+this.taskId;
        this.uploadUrl = uploadUrl;
        this.textParams = textParams;
        this.fileParams = fileParams;
        this.headers = headers;
        this.listener = new CompositeLogListener();
        this.listener.addListener(listener);
    }

    public UploadTask(String taskId, String uploadUrl,
                      Map<String, String> textParams,
                      Map<String, File> fileParams,
                      Map<String,String > headers, int mode){
        this(taskId, uploadUrl,textParams, fileParams, headers, mode, null);
    }

    /**
     * Handles two publish shapes. (0, total) from doUpload only records the total, and reports an
     * error if that total is -1. A single value from writeFile is the running count, sent with the
     * last total. With files of 100 and 50 bytes, listeners see counts rising to 100 of 150 and
     * then 150 of 150.
     */
    @Override
    protected void reportProgress(Long... values) {
        uploadedBytes = values[0];
        if (values.length>1) {
            totalBytes = values[1];
            if (totalBytes == -1) {
                listener.onError(taskId, error, UploadTask.STATE_ERROR);
            }
        } else {
            listener.onProgress(taskId, uploadedBytes, totalBytes);
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onStatusChanged(taskId, STATE_STARTED);
    }

    public void addListener(LogListener listener){
        this.listener.addListener(listener);
    }

    public void removeListener(LogListener listener){
        this.listener.removeListener(listener);
    }

    /**
     * Removes every listener. UploadManager calls it right after sending its own cancel notice.
     */
    public void start(){
        listener.clear();
    }

    /**
     * Cancellation wins over any result. Success needs a result other than -1 and no stored error.
     */
    @Override
    protected void reportResult(Long result) {
        if(cancelled){
            listener.onFinished(taskId,UploadTask.STATE_CANCELLED);
            return;
        }

        if(result!=-1&&error==null){
            listener.onMessage(taskId, STATE_SUCCESS, response);
        } else {
            listener.onError(taskId, error, UploadTask.STATE_ERROR);
        }
    }

    /**
     * Every exception is stored in error and yields -1. The connection is disconnected in finally
     * on success and on failure.
     */
    @Override
    protected Long upload(Void... params) {
        try{
            return doUpload(null, null);
        }catch(ProtocolException e){
            error = e;
        }catch(MalformedURLException e){
            error = e;
        }catch(IOException e){
            error = e;
        }catch(Exception e){
            error = e;
        }finally{
            if(connection != null){
                connection.disconnect();
            }
        }
        return -1L;
    }

    private long doUpload(BufferedOutputStream os ,BufferedReader i ) throws Exception{
        if(cancelled){
            return -1;
        }
        url = new URL(uploadUrl);
        connection = (HttpURLConnection) url.openConnection();
        // Timeouts in milliseconds: 10 s to connect, 20 s per read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setInstanceFollowRedirects(true);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // Set after the custom headers, so a Content-Type given by the caller is replaced by the
        // multipart one carrying this boundary.
        connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);

        // Once a fixed length is declared, the bytes written below must equal
        // computeContentLength.
        if(mode!=1) {
            connection.setFixedLengthStreamingMode(computeContentLength());
        }

        // A second cancel check, made before the output stream is opened and the request goes out.
        if(cancelled){
            return -1;
        }
        os = new BufferedOutputStream(connection.getOutputStream());
        if (textParams != null) {
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                writeField(os,entry.getKey(),entry.getValue());
            }
        }

        if(fileParams != null && !fileParams.isEmpty()){
            // Starts at 0, so files of 100 and 50 bytes announce 150.
            long total = 0;
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                total += entry.getValue().length();
            }
            publishProgress(0L, total);
        }

        // 没有文件时返回 -1
        long uploaded = -1;
        if (fileParams != null && !fileParams.isEmpty()) {
            uploaded = 0;
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                uploaded = writeFile(os, entry.getKey(), entry.getValue(),uploaded);
            }
        }

        // The closing delimiter ends the multipart body. computeContentLength counts it as 2 +
        // boundary + 4.
        os.write(("--" + boundary + "--" + "\r\n").getBytes());
        os.flush();
        // Reading the input stream waits for the server's reply. Lines are joined with "\n" with
        // none at the end, and the result is trimmed.
        i = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder builder =new StringBuilder();
        String line = i.readLine();
        while(line != null){
            builder.append(line);
            line = i.readLine();
            if(line != null){
                builder.append("\n");
            }
        }
        response = builder.toString().trim();
        return uploaded;
    }


    // 按 writeField / writeFile 写出的字节数计算请求体长度
    private int computeContentLength() {
        // Names, values and file names are counted in bytes, as getBytes() writes them.
        int result = 0;
        // With boundary "--------42" (10 chars) and one text field "a" = "b", the part is 14 + 40
        // + 4 + 1 + 2 = 61 bytes. The closing delimiter adds 16, for a total of 77.
        int bLen = boundary.length();
        int prefix_length = 2, crlf_length = 2;

        if (textParams != null) {
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                int len = 0;
                len += prefix_length + bLen + crlf_length;
                // 38 is the length of the text from Content-Disposition up to name=" inclusive.
                // The final 1 is the closing quote.
                len += 38 + entry.getKey().getBytes().length + 1;
                // 4 covers the blank line ("\r\n\r\n") before the value.
                len += 4 + entry.getValue().getBytes().length;
                len += crlf_length;

                result += len;
            }
        }

        if(fileParams != null && !fileParams.isEmpty()){
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                long len = 0;
                len += prefix_length + bLen + crlf_length;
                // 13 is the length of the text between the field name and the file name, which
                // closes the name quote and opens the filename quote.
                len += 38 + entry.getKey().getBytes().length + 13;
                len += entry.getValue().getName().getBytes().length;
                // The closing quote (1), the line break (2), the 38-byte Content-Type line and the
                // blank line (4). Note that the code writes these 4 and 2 in the opposite order to
                // how they are added here.
                len += 1 + 4 + crlf_length + 38;
                // The file's size is read now, so it must not change before writeFile copies it.
                len += entry.getValue().length() + crlf_length;
                // The running total is an int, so the whole body is limited to int range.
                result = (int) (result + len);
            }
        }
        result += prefix_length + bLen + 4;
        return result;
    }

    /**
     * Writes one file part and copies the file in 8 KiB chunks. Each chunk is added to the count
     * passed in, and the sum is returned, so progress carries across files. On cancel the copy
     * stops early, but the trailing line break is still written. The file stream is closed in
     * finally.
     */
    private long writeFile(BufferedOutputStream os,String fieldName, File binary,long uploaded) throws IOException {
        os.write(("--" + boundary + "\r\n").getBytes());
        os.write(("Content-Disposition: form-data; name=\"" + fieldName  + "\"; filename=\"" + binary.getName()+"\"").getBytes());
        os.write("\r\n".getBytes());
        os.write("Content-Type: application/octet-stream".getBytes());
        os.write("\r\n\r\n".getBytes());

        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(binary));
        try {
        byte[] buf = new byte[8 * 1024];
        int readBytes = inputStream.read(buf);
        while (readBytes > -1 && !cancelled) {
            os.write(buf,0,readBytes);
            uploaded+=readBytes;
            publishProgress(uploaded);
            readBytes = inputStream.read(buf);
        }
        } finally {
            inputStream.close();
        }
        os.write("\r\n".getBytes());
        return uploaded;
    }


    /**
     * Uses the platform default charset through getBytes(), the same charset computeContentLength
     * counts with.
     */
    private void writeField(BufferedOutputStream os,String name, String value) throws IOException {
        os.write(("--" + boundary + "\r\n").getBytes());
        os.write(( "Content-Disposition: form-data; name=\"" + name + "\"" ).getBytes());
        os.write("\r\n\r\n".getBytes());
        os.write(value.getBytes());
        os.write("\r\n".getBytes());
    }

    /**
     * Returns the composite, which UploadManager uses to send cancel notices through the same
     * listeners.
     */
    public LogListener getLogListener() {
        return listener;
    }
}
