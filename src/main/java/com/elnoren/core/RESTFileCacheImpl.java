/*
 * Downloads remote files over HTTP into a cache directory and records per-URL validators in a
 * SQLite table so that later requests can be conditional. getFile looks up the row keyed by the
 * MD5 of the URL, adds If-Modified-Since and If-None-Match from it, and hands the GET to
 * asyncClient with a RequestState as the tag. CacheResponseCallback then either streams a 200 body
 * to a temp file, renames it to the hash name, reports success and inserts or updates the row, or,
 * for a 304, reports the file already cached. Both paths share dateFormat, which is only used
 * under its own lock.
 */
package com.elnoren.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.codec.Codec;
import com.elnoren.core.dao.DaoSupport;
import com.elnoren.core.dao.RowMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 远程文件缓存管理类：维护一个文件缓存列表数据库以及缓存文件，通过Http请求下载文件
 */
@Singleton
public class RESTFileCacheImpl extends DaoSupport implements RowMapper<FileRequestFactory.DownloadInfo>, FileRequestFactory {

    /**
     * HTTP date pattern; the UK locale keeps day and month names in English whatever the device
     * locale is. SimpleDateFormat is not thread-safe, so every use of it locks on it.
     */
    static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.UK);
    private RESTFileCacheImpl.CacheResponseCallback httpCallback;
    @Inject
    private AsyncHttpClient asyncClient;
    private SqliteCacheHelper sqliteHelper;
    private File cacheDir;

    @Inject
    public RESTFileCacheImpl(Context context, @CoreBinding File cacheDir) {

        sqliteHelper = new SqliteCacheHelper(context, "RESTFile", null, 1);
        this.httpCallback = new CacheResponseCallback();
        this.cacheDir = new File(cacheDir, "RESTFile");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        } else if (!this.cacheDir.isDirectory()) {
            throw new IllegalAccessError(cacheDir + " exist and not a dir");
        }
    }

    /**
     * 外部的下载请求统一在这里处理，返回一个下载请求命令
     */
    @Override
    public HttpUriRequest getFile(String url, Object tag, FileRequestFactory.DownloadCallback callback) {
        RequestState state = new RequestState();
        state.tag = tag;
        state.callback = callback;

        return getFile(url, false, state);
    }

    HttpUriRequest getFile(String url, boolean strict, RequestState state) {
        // mapRow turns the row into a DownloadInfo; filehash is the primary key, so at most one
        // row comes back.
        List<DownloadInfo> list = query("select filehash,lastmodified,etag,filesize,dlsize from RESTFile where filehash =?",
                filehash(url), this);
        HttpUriRequest get = new HttpGet(url);
        if (list.size() > 0) {
            // 缓存里面有这个文件的相关记录
            state.cacheEntry = list.get(0);
            // Here fileSize carries the lastmodified column in milliseconds (see mapRow), and
            // mimeType carries the ETag; a value of 0 means no Last-Modified was stored, so no
            // date header is sent.
            if (state.cacheEntry.fileSize != 0) {
                // 之前记录过修改时间，发送条件请求
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(state.cacheEntry.fileSize));
                get.addHeader("If-Modified-Since", toGMT(cal));

            }

            if (state.cacheEntry.mimeType != null)
                get.addHeader("If-None-Match", state.cacheEntry.mimeType);
        }
        // The request runs asynchronously, and the returned request lets the caller abort it.
        asyncClient.executeWithTag(get, state, httpCallback);

        return get;
    }

    private File getCacheFile(URI uri) {
        // The name hashes the whole URI string, so URLs that differ only in their query get
        // separate files and separate rows.
        return new File(cacheDir, filehash(uri.toString()));
    }

    @Override
    protected SQLiteDatabase createSQLiteDatabase(boolean readOnly) {
        return readOnly ? sqliteHelper.getReadableDatabase() : sqliteHelper.getWritableDatabase();
    }

    String toGMT(Calendar cal) {
        synchronized (dateFormat) {
            return dateFormat.format(cal.getTime());
        }
    }

    protected String filehash(String input) {
        return Codec.getCodec("MD5").encode(input);
    }

    @Override
    public DownloadInfo mapRow(Cursor cursor) throws SQLiteException {
        // Columns follow the select order filehash, lastmodified, etag, filesize, dlsize and land
        // in fileName, fileSize, mimeType, bytesDone and lastModified, so throughout this class
        // fileSize holds the last-modified time and mimeType holds the ETag.
        DownloadInfo entry = new DownloadInfo();
        entry.fileName = cursor.getString(0);
        entry.fileSize = cursor.getLong(1);
        entry.mimeType = cursor.getString(2);
        entry.bytesDone = cursor.getLong(3);
        entry.lastModified = cursor.getLong(4);
        return entry;
    }

    public static class UnsupportStatusCodeException extends IOException {

        private static final long serialVersionUID = -4547904469616010473L;

        public UnsupportStatusCodeException(int statusCode) {
            super("(" + statusCode + ") can't support StatusCode");
        }
    }

    class SqliteCacheHelper extends SQLiteOpenHelper {

        public SqliteCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // filesize and dlsize default to 0; lastmodified has no default, so every insert must
            // supply it.
            db.execSQL("CREATE  TABLE  IF NOT EXISTS \"RESTFile\" (\"filehash\" TEXT PRIMARY KEY  NOT NULL ,\"lastmodified\" INTEGER NOT NULL ,\"etag\" TEXT ,\"filesize\" INTEGER NOT NULL DEFAULT 0 ,\"dlsize\" INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 文件下载的异步请求状态
     */
    private class RequestState {
        Object tag;
        FileRequestFactory.DownloadCallback callback;
        FileRequestFactory.DownloadInfo cacheEntry;
    }

    class CacheResponseCallback implements AsyncHttpClient.ResponseCallback {
        @Override
        public void onComplete(HttpUriRequest request, HttpResponse response, Object tag, IOException exp)
                throws IOException {
            // Aborted requests end silently, with neither success nor failure reported to the
            // callback.
            if (request.isAborted())
                return;
            RequestState state = (RequestState) tag;
            URI targetUri = request.getURI();
            if (exp != null) {
                state.callback.onFailure(exp, state.tag);
                return;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String fileName = filehash(targetUri.toString());
                // The temp file sits in cacheDir so the later rename stays on the same filesystem,
                // since File.renameTo can fail across filesystems.
                File tmpFile = File.createTempFile(fileName, null, cacheDir);

                DataOutputStream os = new DataOutputStream(new FileOutputStream(tmpFile));
                InputStream is;
                try {
                    is = response.getEntity().getContent();
                } catch (IOException e) {
                    // If the body cannot be opened, the temp file is closed and removed before the
                    // error propagates.
                    IOUtils.closeQuietly(os);
                    tmpFile.delete();
                    throw e;
                }
                IOException ex0 = null;
                long fileSize;
                try {
                    try {
                        IOUtils.copy(is, os);
                    } catch (IOException ex) {
                        // Copy errors are held back so that an abort during the copy is checked
                        // first and stays silent.
                        ex0 = ex;
                    }

                    if (request.isAborted())
                        return;

                    if (ex0 != null) {
                        state.callback.onFailure(ex0, state.tag);
                        return;
                    }
                    File targetFile = getCacheFile(targetUri);

                    // A failed rename is reported to the callback and skips the table update.
                    if (!tmpFile.renameTo(targetFile)) {
                        state.callback.onFailure(new IOException("can't rename " + tmpFile + " to " + targetFile), state.tag);
                        return;
                    }
                    // The length is read after the rename; it becomes dlsize, and also filesize
                    // for a new row.
                    fileSize = targetFile.length();
                    state.callback.onSuccess(targetFile, targetUri, state.tag);

                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(os);
                    // After a successful rename the temp path no longer exists, so this delete
                    // only removes partial data on the early-return paths, which also skip the
                    // table update below.
                    tmpFile.delete();
                }

                DownloadInfo entry = state.cacheEntry;
                boolean isAdded = false;
                if (entry == null) {
                    entry = new DownloadInfo();
                    state.cacheEntry = entry;
                    entry.fileName = filehash(targetUri.toString());
                    isAdded = false;
                } else {
                    // A row was read in getFile, so it is updated rather than inserted.
                    isAdded = true;
                }

                Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
                if (lastModifiedHeader != null) {
                    try {
                        synchronized (dateFormat) {
                            // The date is stored as epoch milliseconds in fileSize; an unparsable
                            // header is printed and leaves the previous value in place.
                            entry.fileSize = dateFormat.parse(lastModifiedHeader.getValue()).getTime();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Header eTagHeader = response.getFirstHeader("ETag");
                if (eTagHeader != null)
                    entry.mimeType = eTagHeader.getValue();

                ContentValues context = new ContentValues();
                context.put("lastmodified", entry.fileSize);
                context.put("etag", entry.mimeType);
                context.put("dlsize", fileSize);
                // An update changes only lastmodified, etag and dlsize and keeps the first
                // filesize. For example, a first 2048-byte download inserts filesize 2048 and
                // dlsize 2048, and a later 4096-byte download leaves filesize at 2048 and sets
                // dlsize to 4096.
                if (!isAdded) {
                    context.put("filesize", fileSize);
                    context.put("filehash", entry.fileName);
                }

                if (isAdded)
                    RESTFileCacheImpl.this.update("RESTFile", context, "filehash=?", entry.fileName);
                else {
                    // Locking the instance around the check and the insert stops two concurrent
                    // first downloads of one URL from both inserting the same primary key.
                    synchronized (RESTFileCacheImpl.this) {
                        if (!RESTFileCacheImpl.this
                                .exist(
                                        "select filehash,lastmodified,etag,filesize,dlsize from RESTFile where filehash =?",
                                        entry.fileName))
                            RESTFileCacheImpl.this.insert("RESTFile", "filehash", context);
                    }
                }

            } else if (statusCode == 304) {
                File targetFile = getCacheFile(targetUri);

                // The cached file is reported as it is, without checking that it still exists on
                // disk.
                state.callback.onSuccess(targetFile, targetUri, state.tag);
            } else {
                // This throws out of onComplete, so the download callback's onFailure is not
                // called for such statuses.
                throw new UnsupportStatusCodeException(statusCode);
            }

        }
    }
}
