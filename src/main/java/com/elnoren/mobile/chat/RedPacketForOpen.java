package com.elnoren.mobile.chat;

/**
 * A red packet as the open-packet API returns it: its id, title and content (the tip shown when
 * it can no longer be opened), status (1 can be opened, -1 go to the details), packet type (1 a
 * lucky-draw packet, 3 one without details to look at), and the sender's uid, name and picture.
 */
public class RedPacketForOpen {
    private String id;
    private String title;
    private String content;
    private int status;
    private int packetType;
    private String uid;
    private String name;
    private String picture;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public int getPacketType() {
        return packetType;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
