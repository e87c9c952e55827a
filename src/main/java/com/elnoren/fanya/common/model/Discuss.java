package com.elnoren.fanya.common.model;

import java.util.ArrayList;

/**
 * Discussion topic of a class. replyList and praisePersonList are parsed from the keys "reply"
 * and "praise" ({data:[...]}); role 1 marks a teacher, top 1 a topic pinned on top.
 */
public class Discuss extends BaseGearBean {

    private static final long serialVersionUID = -1203548818049170355L;

    public String title;
    public String content;
    public String creatorname;
    public String knowledgeid;
    public int role;
    public int top;
    public boolean isdelicate; // 精华
    public int praisecount;
    public int replycount;
    public long lastreplytime;

    public ArrayList<DiscussReply> replyList;
    public ArrayList<DiscussPraisePerson> praisePersonList;

    /**
     * -1 until worked out from praisePersonList; then 1 if the current user praised, else 0.
     */
    private int curUserPraise = -1;

    public int getCurUserPraise() {
        return curUserPraise;
    }

    public void setCurUserPraise(int curUserPraise) {
        this.curUserPraise = curUserPraise;
    }

    @Override
    public void parseJsonData() {
        this.replyList = new JsonBeanParser<DiscussReply>(DiscussReply.class).parseListAt(this.getJsonData(), "reply");
        this.praisePersonList = new JsonBeanParser<DiscussPraisePerson>(DiscussPraisePerson.class).parseListAt(this.getJsonData(), "praise");
    }
}
