/*
 * Describes one row of the file picker. The entry's display name, absolute path, directory flag
 * and modification time are fixed when it is constructed; only the marked flag changes, as the
 * user ticks and unticks the row.
 */
package com.elnoren.email.filepicker.model;

/**
 * 文件列表中的一项
 */
public class FileItem {
    private String name;
    private String path;
    private boolean directory;
    private long lastModified;
    private boolean marked;

    public FileItem(String name, String path, boolean directory, long lastModified) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
