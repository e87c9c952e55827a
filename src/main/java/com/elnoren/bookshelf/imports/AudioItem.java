package com.elnoren.bookshelf.imports;

import java.io.Serializable;

/**
 * An audio file found in the media store: its media id, file name, title, artist, album, size in
 * bytes, path (url) and duration in milliseconds.
 */
public class AudioItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String title;
    private String arrtist;
    private String album;
    private long size;
    private String url;
    private long duration;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArrtist() {
        return arrtist;
    }

    public void setArrtist(String arrtist) {
        this.arrtist = arrtist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
