package com.elnoren.fanya.common.model;

import java.util.ArrayList;

/**
 * First-level reply to a discussion topic; its own replies are in list_secondresults, parsed from
 * the key of the same name. role 1 marks a teacher.
 */
public class DiscussReply extends BaseGearBean {

    private static final long serialVersionUID = 6050954306413327528L;

    public String content;
    public String creatorname;
    public String chaoxingid; // 回复人的id，用来拼头像地址
    public int role;
    public long createtime;

    public ArrayList<SecondDiscussReply> list_secondresults;

    @Override
    public void parseJsonData() {
        this.list_secondresults = new JsonBeanParser<SecondDiscussReply>(SecondDiscussReply.class)
                .parseArray(this.getJsonData().optJSONArray("list_secondresults"));
    }
}
