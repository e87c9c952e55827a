package com.gartetor.bookstore.document;

/**
 * An OPDS library the user added (LibraryDao): uuid (hash of the main URL), title, summary, the
 * catalog's main and search URLs, and its place in the list.
 */
public class OpdsLibraryInfo {

    private String uuid;
    private String title;
    private String summary;
    private String mainUrl;
    private String searchUrl;
    private int order;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
