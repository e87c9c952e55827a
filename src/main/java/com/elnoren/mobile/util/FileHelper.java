package com.elnoren.mobile.util;

import com.elnoren.reader.note.NoteFileUtil;

import java.io.File;

/**
 * File helpers of the app.
 */
public class FileHelper {

    /**
     * Deletes a file, or a folder with everything in it (NoteFileUtil.deleteFile).
     *
     * @return whether the file or folder was deleted
     */
    public static boolean delete(File file) {
        return NoteFileUtil.deleteFile(file);
    }
}
