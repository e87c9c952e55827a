/*
 * Runs a minimal HTTP server on a daemon accept thread and hands each connection to a cached
 * thread pool. Each connection serves one request. POST /upload streams multipart parts into
 * files, GET / or an index file name returns the upload page, and anything else gets 404; the
 * first request fires onWifiConnected. Each received file is written aside as ".part", renamed
 * into place, put on the shelf and listed on the page. stop ends the accept loop by closing the
 * socket, and release then ends the workers.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.bookshelf.wifi.util.NetworkUtils2;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;
import com.gartetor.util.HashUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The phone's small web server for Wi-Fi transfer from a PC: "GET /" answers a page with an
 * upload form, "POST /upload" (multipart/form-data) receives book files. Each file is saved in the
 * received-books folder and put on the shelf; the listener hears of every step.
 */
public class SimpleWebServer {

    private static final String TAG = "SimpleWebServer";
    /**
     * Ports are tried in order and the one that binds is reported through onServerStarted, so the
     * address to open changes when 8888 is taken.
     */
    private static final int FIRST_PORT = 8888;
    private static final int LAST_PORT = 8899;
    /**
     * For example, a 200 000-byte body reports at 65 536, 131 072 and 196 608 bytes, then at 200
     * 000 as the end.
     */
    private static final int PROGRESS_STEP = 64 * 1024;
    private static final String CHARSET = "UTF-8";

    private final String host;
    private final ShelfDao shelfDao;
    private final BookDao bookDao;
    private final TransferListener listener;
    private final File booksDir;
    /**
     * Every file received since construction, shown on the page. It is guarded by its own lock
     * because upload workers add to it while page workers read it.
     */
    private final List<String> receivedNames = new ArrayList<String>();
    /** Held while a book is received: the page shows one transfer, so uploads from two tabs take turns. */
    private final Object uploadLock = new Object();

    private ServerSocket serverSocket;
    private ExecutorService workers;
    /**
     * volatile because the accept thread reads it without holding the server's lock.
     */
    private volatile boolean running;
    /**
     * Guarded by the server's lock, so onWifiConnected fires once, for the first request, even
     * when several arrive together.
     */
    private boolean clientSeen;

    public SimpleWebServer(String host, ShelfDao shelfDao, BookDao bookDao, TransferListener listener,
                           String uniqueId, Context context) {
        this.host = host;
        this.shelfDao = shelfDao;
        this.bookDao = bookDao;
        this.listener = listener;
        this.booksDir = new File(AppConstants.HOME_FOLDER, "wifi_books");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Binds the first free port from 8888 to 8899 on the host address and starts accepting.
     */
    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        // An empty host gives a null address, which binds the wildcard address.
        InetAddress address = TextUtils.isEmpty(host) ? null : InetAddress.getByName(host);
        ServerSocket socket = null;
        // The loop ends at the first port that binds. A BindException on the last port is
        // rethrown, so start fails when the whole range is taken.
        for (int port = FIRST_PORT; port <= LAST_PORT && socket == null; port++) {
            ServerSocket candidate = new ServerSocket();
            // Set before bind, so a port still in TIME_WAIT from an earlier server can be bound
            // again.
            candidate.setReuseAddress(true);
            try {
                candidate.bind(new InetSocketAddress(address, port));
                socket = candidate;
            } catch (BindException e) {
                candidate.close();
                if (port == LAST_PORT) {
                    throw e;
                }
            }
        }
        serverSocket = socket;
        // Created before running is set and the thread is started, so acceptLoop never sees a null
        // pool.
        workers = Executors.newCachedThreadPool();
        running = true;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
        listener.onServerStarted(serverSocket.getLocalPort());
    }

    /**
     * Closes the server socket and tells the listener, which releases the server.
     */
    public void stop() {
        synchronized (this) {
            // A second stop returns here, so onServerStopped fires once per running period.
            if (!running) {
                return;
            }
            running = false;
            try {
                // Closing the socket makes the blocked accept throw, which ends acceptLoop.
                serverSocket.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        listener.onServerStopped();
    }

    /**
     * Ends the workers handling connections; a request in progress is cut off.
     */
    public void release() {
        // workers stays null until start has run. After shutdownNow, execute throws
        // RejectedExecutionException, which acceptLoop handles.
        if (workers != null) {
            workers.shutdownNow();
        }
    }

    private void acceptLoop() {
        // Rechecked after each accepted connection; a stop during a blocked accept exits through
        // the IOException instead.
        while (running) {
            final Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                // closed by stop()
                break;
            }
            try {
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                });
            } catch (RejectedExecutionException e) {
                // accepted as stop() ran, and release() had ended the workers
                try {
                    client.close();
                } catch (IOException ignored) {
                    // the connection is gone either way
                }
                break;
            }
        }
    }

    private void handle(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            // For example, "GET /index.html HTTP/1.1" gives method GET and path /index.html; any
            // query string stays in path, and startsWith still matches "/upload?x=1".
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String path = parts.length > 1 ? parts[1] : "/";
            synchronized (this) {
                if (!clientSeen) {
                    clientSeen = true;
                    listener.onWifiConnected();
                }
            }
            // The 303 is sent only after receive has consumed the body, so the browser reloads a
            // page that already lists the new file.
            if ("POST".equals(method) && path.startsWith("/upload")) {
                synchronized (uploadLock) {
                    receive(in, headers);
                }
                // back to the page, which now lists the file
                respond(out, "303 See Other", "text/plain", "Location: /\r\n", new byte[0]);
            } else if ("GET".equals(method) && ("/".equals(path) || NetworkUtils2.INDEX_FILES.contains(path.substring(1)))) {
                // Reached for "/" or for a path whose text after the slash is in INDEX_FILES, e.g.
                // "/index.html" is looked up as "index.html".
                respond(out, "200 OK", "text/html; charset=" + CHARSET, "", indexPage().getBytes(CHARSET));
            } else {
                respond(out, "404 Not Found", "text/plain", "", "Not Found".getBytes(CHARSET));
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            try {
                // Every connection ends after one response, matching the Connection: close header
                // that respond writes.
                client.close();
            } catch (IOException ignored) {
                // the connection is gone either way
            }
        }
    }

    private void receive(InputStream in, Map<String, String> headers) throws IOException {
        // readHeaders lowercases header names, so this lookup matches whatever case the sender
        // used.
        String contentType = headers.get("content-type");
        String boundary = null;
        if (contentType != null) {
            int index = contentType.indexOf("boundary=");
            if (index >= 0) {
                // Everything after "boundary=" with quotes removed, e.g. multipart/form-data;
                // boundary="abc" gives abc.
                boundary = contentType.substring(index + "boundary=".length()).replace("\"", "").trim();
            }
        }
        // With no Content-Length, total is -1: the counting stream then reads until the connection
        // ends, and progress reports come only at multiples of PROGRESS_STEP.
        long total = headers.containsKey("content-length") ? Long.parseLong(headers.get("content-length")) : -1;
        if (boundary == null) {
            listener.onSendFailed(new IOException("not multipart/form-data"), "");
            return;
        }
        CountingInputStream body = new CountingInputStream(in, total);
        String first = readLine(body);
        // The body must open with "--" plus the boundary; reading through body means these bytes
        // count toward progress too.
        if (first == null || !first.startsWith("--" + boundary)) {
            listener.onSendFailed(new IOException("bad multipart body"), "");
            return;
        }
        // Each pass reads one part's headers, then its data up to the next delimiter; copyPart
        // tells whether that delimiter closed the body.
        while (true) {
            Map<String, String> partHeaders = readHeaders(body);
            String fileName = fileNameOf(partHeaders.get("content-disposition"));
            File target = null;
            File part = null;
            OutputStream out = null;
            // A part without a filename, such as a plain form field, is read through but not
            // saved, because out stays null.
            if (!TextUtils.isEmpty(fileName)) {
                listener.onSendStart();
                // This is the whole request body's length, since a multipart body gives no length
                // per file.
                listener.onFileSize(total);
                listener.onFileName(fileName);
                if (!booksDir.isDirectory() && !booksDir.mkdirs()) {
                    listener.onSendFailed(new IOException("cannot create " + booksDir), fileName);
                    return;
                }
                target = new File(booksDir, fileName);
                // received aside and put in place whole, so a transfer that breaks off leaves a shelved book of that name as it was
                part = new File(booksDir, fileName + ".part");
                out = new BufferedOutputStream(new FileOutputStream(part));
            }
            boolean last;
            try {
                // The delimiter starts with the CRLF that ends the part's data, so that line end
                // is not written into the file.
                last = copyPart(body, out, ("\r\n--" + boundary).getBytes(CHARSET));
            } catch (IOException e) {
                // The partial file is deleted and the listener told, then the error is rethrown;
                // handle logs it and closes the connection without a response.
                if (out != null) {
                    out.close();
                    part.delete();
                    listener.onSendFailed(e, fileName);
                }
                throw e;
            }
            if (out != null) {
                out.close();
                // If the rename fails, the received data is deleted and receive returns, leaving
                // any later parts unread before handle sends the 303.
                if (!part.renameTo(target)) {
                    part.delete();
                    listener.onSendFailed(new IOException("cannot keep " + target), fileName);
                    return;
                }
                // The file is on the shelf and in receivedNames before onSendSuccess fires.
                addToShelf(target);
                synchronized (receivedNames) {
                    receivedNames.add(fileName);
                }
                listener.onSendSuccess(fileName);
            }
            if (last) {
                return;
            }
        }
    }

    /**
     * Copies the part's data up to the delimiter to out (null skips it). Returns true when the
     * delimiter closes the body ("--" after it).
     */
    private static boolean copyPart(CountingInputStream in, OutputStream out, byte[] delimiter) throws IOException {
        // window is a ring of the last delimiter.length bytes, and start is its oldest byte. A
        // byte goes to out only when pushed out of the ring, so bytes that turn out to be the
        // delimiter are never written.
        byte[] window = new byte[delimiter.length];
        int filled = 0;
        int start = 0;
        while (true) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("unexpected end of upload");
            }
            // For example, a 4-byte window holding "abcd" with start 0: reading 'e' writes 'a',
            // stores 'e' at index 0 and moves start to 1, giving the logical order b c d e.
            if (filled == window.length) {
                if (out != null) {
                    out.write(window[start]);
                }
                window[start] = (byte) b;
                start = (start + 1) % window.length;
            } else {
                window[filled++] = (byte) b;
            }
            // Compared only when full; the loop ends with the whole delimiter consumed and none of
            // it written.
            if (filled == window.length && matches(window, start, delimiter)) {
                break;
            }
        }
        int c1 = in.read();
        int c2 = in.read();
        // After a closing delimiter come the two bytes "--". Otherwise they are normally the CRLF
        // before the next part's headers.
        boolean last = c1 == '-' && c2 == '-';
        // the rest of the delimiter line, unless its line end was already read
        if (c2 != '\n') {
            // For example, after "--" the final CRLF is still unread and is consumed here; after
            // "\r\n" the test above skips this read.
            readLine(in);
        }
        return last;
    }

    private static boolean matches(byte[] window, int start, byte[] delimiter) {
        for (int i = 0; i < delimiter.length; i++) {
            // The index wraps with modulo, so the ring is compared in logical order from its
            // oldest byte.
            if (window[(start + i) % window.length] != delimiter[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the received file on the shelf as a finished local book; a book already there (same
     * path) is updated.
     */
    private void addToShelf(File file) {
        Book book = new Book();
        // The hash of the absolute path is the shelf key, so a second upload with the same name
        // takes the update branch below.
        book.setSsid(HashUtils.hash(file.getAbsolutePath()));
        book.setTitle(file.getName());
        book.setBookPath(file.getAbsolutePath());
        book.setBookType(bookTypeOf(file.getName()));
        // Marked completed because the whole file is already on the device.
        book.setCompleted(1);
        if (shelfDao.isExist(book.getSsid())) {
            bookDao.update(book);
        } else {
            shelfDao.insert(book);
        }
    }

    private static int bookTypeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        // The type is the index of the first Book.exts entry that ends the lowercased name; a name
        // matching none becomes Book_Type_Txt.
        for (int type = 0; type < Book.exts.length; type++) {
            if (lower.endsWith(Book.exts[type])) {
                return type;
            }
        }
        return Book.Book_Type_Txt;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int index = disposition.indexOf("filename=\"");
        if (index < 0) {
            return null;
        }
        String name = disposition.substring(index + "filename=\"".length());
        // The name runs to the next quote, e.g. filename="C:\books\a.txt" gives C:\books\a.txt
        // here and a.txt once the path is stripped below. When neither separator occurs, the max
        // is -1 and the whole name stays.
        name = name.substring(0, name.indexOf('"'));
        // browsers on Windows may send the full path
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return name;
    }

    private String indexPage() {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html><html><head><meta charset=\"").append(CHARSET).append("\">")
                .append("<title>WiFi传书</title></head><body><h3>WiFi传书</h3>")
                .append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">")
                .append("<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"上传\"></form><ul>");
        synchronized (receivedNames) {
            for (String name : receivedNames) {
                // Escaped because the names come from the uploading browser.
                page.append("<li>").append(android.text.Html.escapeHtml(name)).append("</li>");
            }
        }
        page.append("</ul></body></html>");
        return page.toString();
    }

    private static void respond(OutputStream out, String status, String contentType, String extraHeaders,
                                byte[] body) throws IOException {
        // Content-Length tells the browser where the body ends. extraHeaders must end in its own
        // CRLF, as "Location: /\r\n" does, because the blank line follows directly.
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n" + extraHeaders + "\r\n";
        out.write(head.getBytes(CHARSET));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        // Stops at the blank line that ends the headers or at the end of the stream. Lines without
        // a colon are skipped, and a repeated name keeps its last value.
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /**
     * One CRLF-terminated line as UTF-8, without the line end; null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                break;
            }
            // CR is dropped wherever it appears, so a bare LF also ends a line.
            if (b != '\r') {
                line.write(b);
            }
        }
        // An empty line before the end of the stream comes back as "", which readHeaders takes as
        // the end of the headers; null means nothing at all was read.
        if (b < 0 && line.size() == 0) {
            return null;
        }
        return line.toString(CHARSET);
    }

    /**
     * Counts the body bytes read and reports them to the listener every PROGRESS_STEP bytes and at
     * the end of the body.
     */
    private class CountingInputStream extends InputStream {
        private final InputStream in;
        private final long total;
        private long loaded;

        CountingInputStream(InputStream in, long total) {
            this.in = in;
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            // Once total bytes are read this reports end of stream, so reads never go past the
            // body. With total -1 there is no limit.
            if (total >= 0 && loaded >= total) {
                return -1;
            }
            int b = in.read();
            if (b >= 0) {
                loaded++;
                // loaded == total gives the final report even when the body length is not a
                // multiple of PROGRESS_STEP.
                if (loaded % PROGRESS_STEP == 0 || loaded == total) {
                    listener.onProgress(loaded, total);
                }
            }
            return b;
        }
    }
}
