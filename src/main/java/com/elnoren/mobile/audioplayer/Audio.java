package com.elnoren.mobile.audioplayer;

/**
 * One entry of the audio play list: a file on the device (path, with the title, album and artist
 * from the media store), or an attachment known only by its title whose address is fetched when
 * it is played.
 */
public class Audio {
    private String path;
    private String title;
    private String album;
    private String artist;

    public Audio() {
    }

    public Audio(String path, String title, String album, String artist) {
        this.path = path;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
