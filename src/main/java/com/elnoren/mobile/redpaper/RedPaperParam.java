package com.elnoren.mobile.redpaper;

/**
 * Where a red packet was sent: sent to the server as the "attachs" JSON of a red packet attachment.
 * sid/name is the group (or note), sid2/name2 the topic, sid3/name3 the reply; stype tells which
 * kind of place it is ("3" topic or note, "6" topic reply, "7" note reply).
 */
public class RedPaperParam {
    private String sid;
    private String sid2;
    private String sid3;
    private String name;
    private String name2;
    private String name3;
    private String stype;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSid2(String sid2) {
        this.sid2 = sid2;
    }

    public void setSid3(String sid3) {
        this.sid3 = sid3;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }
}
