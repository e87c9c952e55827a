/*
 * Backs the content provider. It opens the shared SQLite file through SsReaderDbHelper at version
 * 10 and registers the four provider models that handle table URIs. openFile serves files under
 * AppConstants.DATA_DIR. The first request for a missing file copies it out of the app assets, and
 * the result is returned read-only. Paths that resolve outside the data directory are rejected
 * before any file access.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import com.elnoren.core.dao.BaseContentProvider;
import com.elnoren.core.dao.BaseProviderMgr;
import com.elnoren.util.AppConstants;

public class BooksProviderMgr extends BaseProviderMgr {

    @Override
    protected SQLiteDatabase createDatabase() throws SQLiteException {
        return new SsReaderDbHelper(getContext(),"ssreader_db_sqlite.sqlite",null,10).getWritableDatabase();
    }

    @Override
    protected void addProviderModel(List<BaseContentProvider> list) {
        // Adds the book, shelf, classify and recents models, in that order.
        list.add(new BookProviderModel());
        list.add(new ShelfProvider());
        list.add(new ClassifyProviderModel());
        list.add(new RecentsProvider());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The leading slash is stripped so the path resolves relative to DATA_DIR and matches an
        // asset path. For example, /fonts/a.ttf becomes fonts/a.ttf.
        String file = uri.getPath().replaceFirst("^/","");
        File existFile = new File(AppConstants.DATA_DIR, file);
        // This check runs before exists() or any asset read. A path such as ../x that
        // canonicalises outside DATA_DIR ends with FileNotFoundException.
        if (!isInsideDataDir(existFile)) {
            throw new FileNotFoundException(uri.toString());
        }
        if (!existFile.exists()){
            // Copy the file out of the assets on first access
            InputStream fileInputStream=null;
            try {
                // A missing asset only prints the trace and leaves the stream null, which leads to
                // the super.openFile fallback below.
                fileInputStream = getContext().getAssets().open(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(fileInputStream!=null){
                File parent = existFile.getParentFile();
                // Parent directories are created so that nested asset paths can be written on
                // first access.
                if(!parent.exists()){
                    parent.mkdirs();
                }
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(existFile);
                } catch (FileNotFoundException e) {
                    // The asset stream is closed before rethrowing, because the finally below does
                    // not cover this try.
                    IOUtils.closeQuietly(fileInputStream);
                    throw e;
                }
                try {
                    IOUtils.copy(fileInputStream,fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    IOUtils.closeQuietly(fileOutputStream);
                    // The partial copy is deleted so a later call does not find the file present
                    // and serve truncated content.
                    existFile.delete();
                    throw new FileNotFoundException(uri.toString());
                }finally {
                    IOUtils.closeQuietly(fileInputStream);
                    IOUtils.closeQuietly(fileOutputStream);
                }
                // The requested mode is ignored, so a descriptor from this method is always
                // read-only.
                return ParcelFileDescriptor.open(existFile,ParcelFileDescriptor.MODE_READ_ONLY);
            }else{
                return super.openFile(uri, mode);
            }
        }
        return ParcelFileDescriptor.open(existFile,ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isInsideDataDir(File file) {
        try {
            String base = new File(String.valueOf(AppConstants.DATA_DIR)).getCanonicalPath();
            // The trailing separator stops sibling directories from passing the check. With base
            // /d/data, the path /d/database/x fails because it does not start with "/d/data/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // If canonical resolution fails, the path is treated as outside the directory.
            return false;
        }
    }
}
