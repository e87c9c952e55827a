/*
 * Discussion reply bean tied to course, class, topic and root ids; top is a string, essence an
 * int, create_time a long.
 */
package com.elnoren.fanya.common.model;

public class SecondDiscussReply extends BaseGearBean {

    private static final long serialVersionUID = 4679214643914475804L;
    public String top;
    public int essence;
    public String content;
    public String creater_id;
    public String creater_name;
    public String role;
    public String root_id;
    public String course_id;
    public String class_id;
    public String topic_id;
    public long create_time;

}
