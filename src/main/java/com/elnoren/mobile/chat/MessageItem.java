package com.elnoren.mobile.chat;

import android.text.TextUtils;

/**
 * One entry of a merged message list (notices of one message species): its title and subtitle,
 * logo, time, read flag (0 unread, 1 read), where it leads (desType 1 a link, 2 a web page, at
 * desUrl) and the URL that deletes it. Two items are the same entry when their ids match.
 */
public class MessageItem {
    private String id;
    private String title;
    private String subtitleStr;
    private String logo;
    private long time;
    private int isRead;
    private int desType;
    private String desUrl;
    private String deleteUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitleStr() {
        return subtitleStr;
    }

    public String getLogo() {
        return logo;
    }

    public long getTime() {
        return time;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getDesType() {
        return desType;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageItem)) {
            return false;
        }
        return id != null && TextUtils.equals(id, ((MessageItem) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
