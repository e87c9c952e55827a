/*
 * Resolves attachment names against an attachment folder in external storage and saves streams
 * there. Relative names built by mailFileName (a folder per message, named by the MD5 of the
 * Message-ID) and partFileName (a numbered subfolder for repeated names) are looked up by
 * getLocalPath and written by saveToFile. saveToFile writes a temp file and renames it, so a saved
 * name only appears once its content is complete.
 */
package com.elnoren.email.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.config.AppStorage;
import com.gartetor.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 附件文件工具：附件按文件名保存在外部存储的 attachment 目录下
 */
public class FileUtils2 {

    private static final String TAG = "FileUtils2";

    private FileUtils2() {
    }

    /**
     * Called on every lookup and save, so the folder exists before any file inside it is resolved.
     */
    private static File attachmentDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppStorage.appDirName + "/attachment");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 一封信的附件在附件目录下的名字：各封信（按 Message-ID）一个目录，两封信里同名的附件不是同一个文件
     */
    public static String mailFileName(String messageId, String fileName) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(messageId)) {
            // An empty name or ID returns the name unchanged, so no per-message folder is added.
            return fileName;
        }
        // The ID is hashed to form the folder name, giving a name like <hash>/report.pdf.
        return HashUtils.md5Hex(messageId) + "/" + fileName;
    }

    /**
     * 一封信的第 index 个附件（名字 fileName）保存时的名字：同一封信里同名的附件也不是同一个文件，
     * 前面已有同名附件时存在以它的序号命名的目录里
     */
    public static String partFileName(List<Attachment> parts, int index, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        // Only the last path segment is kept, so a/b.txt becomes b.txt.
        String name = new File(fileName).getName();
        // Only earlier attachments (below index) are compared, so the first of several same-named
        // files keeps the plain name.
        for (int i = 0; parts != null && i < index && i < parts.size(); i++) {
            if (name.equals(new File(String.valueOf(parts.get(i).getFileName())).getName())) {
                // Example: names a.pdf, b.pdf, a.pdf: index 2 matches index 0 and returns 2/a.pdf,
                // while index 0 returns a.pdf.
                return index + "/" + name;
            }
        }
        return name;
    }

    /**
     * 已保存附件的本地路径；还没有保存过时返回 null
     */
    public static String getLocalPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(attachmentDir(), fileName);
        // Null means not yet saved; an existing directory with that name also counts as present.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 把输入流保存为附件目录下的文件，返回保存的路径；失败返回 null
     */
    public static String saveToFile(String fileName, InputStream in) {
        if (TextUtils.isEmpty(fileName) || in == null) {
            return null;
        }
        File file = new File(attachmentDir(), fileName);
        // Written to a .tmp sibling first and renamed at the end, so a half-written file never
        // appears under the real name.
        File temp = new File(attachmentDir(), fileName + ".tmp");
        // Creates the subfolders that a name like hash/2/a.pdf needs.
        temp.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Closed before the rename; the finally block closes it again, which does nothing for
            // a stream already closed.
            out.close();
            // A failed rename is handled like a write error: the temp file is deleted and null
            // returned.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
            temp.delete();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // The input stream is closed on every path, success or failure, so callers must
                // not reuse it.
                in.close();
            } catch (IOException e) {
                LogUtils2.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // Text after the last slash; a path with no slash is returned whole, since lastIndexOf
        // gives -1 and substring starts at 0.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // False when the file is missing or deletion fails; a non-empty directory cannot be
        // deleted this way.
        return file.exists() && file.delete();
    }
}
