package com.gartetor.scholarship.document;

/**
 * A newspaper catalog request: the address to fetch, and the text WebAppJsonParser.fetchCatalogInfo
 * leaves in date (the error message when the fetch fails).
 */
public class NPCatalogInfo {

    private String url;
    private String date;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
