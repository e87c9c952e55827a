/*
 * Shared base for executors that open books. A protocol string is handed to PathRequestActivity,
 * which opens the reader. A book file given by URL is downloaded on a background thread into the
 * external cache and opened when done. Downloads are keyed by ssid in one static map shared by all
 * instances, so a repeat request joins the running download. Results come back through a
 * main-thread Handler. There, every asker's loading indicator is hidden and the last asker opens
 * the book or shows a failure message.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.ElnoRenMobileModule;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.util.AppConstants;
import com.elnoren.util.BookFileUtils;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.ui.WebClient;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开电子书的协议基础类：book:// 协议经路径服务器交给阅读器，网上的书文件先下载到缓存目录再打开。
 */
public abstract class ProtocalBaseExecutor extends BaseJsProtocalExecutor {

    /**
     * Bound to the main looper so download results are handled on the UI thread, where activities
     * can be started.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** Time of the last book opened; a second call within 100 ms is put off (BookReadExecutor). */
    protected long lastClickTime;
    /**
     * One store per executor; it saves on behalf of this instance, which then becomes an asker of
     * the download.
     */
    protected BookStore bookStore;
    /** ssids of the books being downloaded, with the pages that asked; a second save of one waits for the running download. */
    private static final Map<String, List<ProtocalBaseExecutor>> downloading = new HashMap<String, List<ProtocalBaseExecutor>>();

    public ProtocalBaseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bookStore = new BookStore();
    }

    @Override
    public abstract void handleCall(String param);

    /**
     * Page addresses may carry HTML-escaped ampersands and stray spaces.
     */
    protected String resolveProtocol(String protocol) {
        if (protocol == null) {
            return null;
        }
        return protocol.trim().replace("&amp;", "&");
    }

    protected void openBookProtocol(String protocol, int pageType, int pageNo) {
        // Defaults startPage to 1, which is used when pageNo is not positive.
        openBookProtocol(protocol, pageType, pageNo, 1);
    }

    /**
     * Opens the book the protocol names: the path server is asked for it (PathRequestActivity, as
     * OpenBookActivity asks), which opens the reader, at pageNo when given (else startPage).
     */
    protected void openBookProtocol(String protocol, int pageType, int pageNo, int startPage) {
        // Stamps the open time for the repeat-call guard kept in lastClickTime.
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, PathRequestActivity.class);
        // NO_HISTORY keeps PathRequestActivity off the back stack once it hands off to the reader.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("bookProtocal", protocol);
        intent.putExtra("readerAction", AppConstants.OPEN_READER_ACTION);
        intent.putExtra("uniqueId", ElnoRenMobileModule.getUniqueId(activity));
        intent.putExtra("page_type", pageType);
        intent.putExtra("page_no", pageNo);
        // Example: a pageNo of 5 sends startPage 5. A pageNo of 0 or -1 sends the startPage
        // argument, which is 1 through the short overload.
        intent.putExtra("startPage", pageNo > 0 ? pageNo : startPage);
        activity.startActivity(intent);
    }

    /**
     * Called on the main thread with a download result. It hides this page's loading indicator and
     * opens the file only if the page still waits on that book's ssid.
     */
    private void openDownloaded(Book book, File file) {
        // With no activity there is nothing to start from, so the result is dropped.
        if (activity == null) {
            return;
        }
        if (webClient != null) {
            webClient.hideLoading();
        }
        // Only the book the page last asked for is opened when its download ends.
        if (TextUtils.equals(WebAppViewerFragment.pendingBookSsid, book.ssid)) {
            // Cleared before opening, so the same request cannot open the book a second time.
            WebAppViewerFragment.pendingBookSsid = null;
            lastClickTime = System.currentTimeMillis();
            // Book types 6 through 11 are opened by BookFileUtils using the extension for that
            // type; any other type goes to ReaderEx4Phone as a file URI.
            if (book.bookType >= 6 && book.bookType <= 11) {
                BookFileUtils.openBookFile(activity, file, BookFileUtils.getExtension(book.bookType));
                return;
            }
            Intent intent = new Intent(activity, ReaderEx4Phone.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(file));
            activity.startActivity(intent);
        }
    }

    /**
     * Downloads a book file (pdzUrl) into the external cache as ssid + extension, where
     * BookReadExecutor looks for it, and opens it when done.
     */
    protected class BookStore {

        /**
         * Starts one download per ssid. A repeat save while that ssid is still in the map only
         * adds this executor to the waiting askers.
         */
        public void save(final Book book) {
            // The target name is ssid plus the extension listed for bookType in Book.exts, so
            // bookType must be a valid index into that array.
            final File file = new File(activity.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
            if (downloading.containsKey(book.ssid)) {
                // The list fetched here is the same one the running download captured, so this
                // executor is reached when that download completes.
                downloading.get(book.ssid).add(ProtocalBaseExecutor.this);
                return;
            }
            final List<ProtocalBaseExecutor> askers = new ArrayList<ProtocalBaseExecutor>();
            askers.add(ProtocalBaseExecutor.this);
            // Registered before the thread starts, so a save arriving in the meantime sees the key
            // and joins.
            downloading.put(book.ssid, askers);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread. ok is false on a non-200 response, an I/O error or
                    // a failed rename.
                    final boolean ok = download(book.pdzUrl, file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removed first, so any later save starts a fresh download rather than
                            // joining a finished one.
                            downloading.remove(book.ssid);
                            // each page that asked ends its loading; the last one opens the book
                            for (ProtocalBaseExecutor asker : askers) {
                                if (asker.webClient != null) {
                                    asker.webClient.hideLoading();
                                }
                            }
                            // With askers A then B, both loading indicators are hidden, but only B
                            // opens the book or shows the failure message.
                            ProtocalBaseExecutor last = askers.get(askers.size() - 1);
                            if (ok) {
                                // openDownloaded still checks pendingBookSsid, so even the last
                                // asker opens nothing if the page has moved on to another book.
                                last.openDownloaded(book, file);
                            } else if (last.webClient != null) {
                                last.webClient.showMessage("下载失败");
                            }
                        }
                    });
                }
            }).start();
        }

        private boolean download(String url, File file) {
            // Bytes go to a .part file first, so the final name only appears once the copy is
            // complete.
            File part = new File(file.getPath() + ".part");
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Any final status other than 200 counts as failure, before any file is created.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                in = conn.getInputStream();
                out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The streams are closed before the rename, so the file's contents are complete
                // when it takes its final name.
                out.close();
                in.close();
                return part.renameTo(file);
            } catch (IOException e) {
                e.printStackTrace();
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
                part.delete();
                return false;
            } finally {
                // Disconnect runs on every path, including the early non-200 return.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
