/*
 * Holds one book's text fields, set one by one through the setters or all at once from JSON.
 * getObjectByJson parses the text into a JSONObject and hands it to fromJson, which copies each
 * key into the matching field.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book of an OPDS library or the book store: bookPath is the download address, bookCover the
 * cover image's.
 */
public class BookInfo implements Serializable {

    private String title;
    private String author;
    private String bookCover;
    /**
     * From JSON this is filled from the downloadUrl key, not from a key named bookPath.
     */
    private String bookPath;
    private String category;
    private String dxid;
    private String issued;
    private String summary;
    private String fileType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getIssued() {
        return issued;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Reads a shared book, e.g. {"title":..,"author":..,"bookCover":..,"downloadUrl":..,
     * "category":..,"dxid":..,"issued":..,"summary":..,"fileType":..}, with the same keys as the
     * message center's OPDS book. Returns null for text that is not a JSON object.
     */
    public static BookInfo getObjectByJson(String json) {
        try {
            // new JSONObject throws JSONException when the text is not a JSON object, and the
            // catch below turns that into the null return.
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always returns a new BookInfo and never throws, because each key is read with optString.
     */
    private static BookInfo fromJson(JSONObject jo) {
        BookInfo info = new BookInfo();
        // optString gives an empty string for a missing key, so a parsed field is never null. It
        // turns a non-string value into its text, so 12 becomes "12".
        info.setTitle(jo.optString("title"));
        info.setAuthor(jo.optString("author"));
        info.setBookCover(jo.optString("bookCover"));
        info.setBookPath(jo.optString("downloadUrl"));
        info.setCategory(jo.optString("category"));
        info.setDxid(jo.optString("dxid"));
        info.setIssued(jo.optString("issued"));
        info.setSummary(jo.optString("summary"));
        info.setFileType(jo.optString("fileType"));
        return info;
    }
}
