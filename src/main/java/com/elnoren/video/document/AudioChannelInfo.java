package com.elnoren.video.document;

/**
 * An audio channel (an audio series): its id (dxid), name, author, category and episode count,
 * with the JSON it was parsed from.
 */
public class AudioChannelInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String dxid;
    private String name;
    private String author;
    private String cataid;
    private int itemCount;
    private String jsonStr;

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
