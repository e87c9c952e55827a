package com.elnoren.mobile.bookmark;

/**
 * The extra details of a bookmark that have no column of their own; stored as JSON (Gson) in
 * Bookmark's jsonInfo.
 */
public class LocalBookmarkJson {

    private String author;
    private String cover;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
