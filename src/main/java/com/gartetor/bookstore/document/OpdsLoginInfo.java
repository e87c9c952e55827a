package com.gartetor.bookstore.document;

/**
 * Account saved for one OPDS library (LoginInfoDao): the library's main URL, its uuid, and the
 * user's name and password there.
 */
public class OpdsLoginInfo {

    private String uuid;
    private String mainUrl;
    private String username;
    private String password;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
