/*
 * Lesson status bean: start and end times kept as strings, plus integer status codes.
 */
package com.elnoren.fanya.common.model;

public class LessonStatus extends BaseGearBean {
    public String startTime;
    public String endTime;
    public String chatId;
    public String uid;
    public String ctId;
    public int status;
    public int result;
}
