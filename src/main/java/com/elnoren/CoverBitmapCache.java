/*
 * Keeps decoded book cover bitmaps in a size-bounded cache keyed by ssid. On a miss it loads the
 * cover file from disk and stores the bitmap for later lookups.
 */
package com.elnoren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnoren.core.util.LruCache;
import com.elnoren.document.Book;
import com.elnoren.util.BookFileUtils;
import com.elnoren.util.CoverFiles;

import java.io.File;

public class CoverBitmapCache extends LruCache<String, Bitmap> {

  public CoverBitmapCache(int maxSize) {
    super(maxSize);
  }

  /**
   * Overrides the plain lookup: on a miss it decodes the CoverFiles file and caches it. It returns
   * null when there is no file or decoding runs out of memory.
   */
  @Override
  public synchronized Bitmap get(String ssid) {
    Bitmap bitmap = super.get(ssid);
    if (bitmap == null) {
      File coverFile = CoverFiles.getCoverFile(ssid);
      // 查看本地是否有封面文件
      if (coverFile != null && coverFile.exists()) {
        try {
          bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
          put(ssid, bitmap);
        } catch (OutOfMemoryError e) {
          Log.e("CoverBitmapCache", "OutOfMemoryError");
        }
      }
    }
    return bitmap;
  }

  public synchronized Bitmap getCoverForBook(Book book) {
    if (book == null) {
      return null;
    }
    String ssid = book.ssid;
    // Calls super.get to skip the overridden loader. It then tries the ssid cover file and,
    // failing that, the cover BookFileUtils derives from bookPath.
    Bitmap bitmap = super.get(ssid);
    if (bitmap == null) {
      File coverFile = CoverFiles.getCoverFile(ssid);
      if (coverFile == null || !coverFile.exists()) {
        if (book.bookPath != null) {
          coverFile = BookFileUtils.getBookCoverFile(book.bookPath);
        }
      }

      if (coverFile != null && coverFile.exists()) {
        // An OutOfMemoryError is logged and swallowed, leaving bitmap null and the cache
        // unchanged.
        try {
          bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
          put(ssid, bitmap);
        } catch (OutOfMemoryError e) {
          Log.e("CoverBitmapCache", "OutOfMemoryError");
        }
      }
    }
    return bitmap;
  }

}
