/*
 * Holds one bookmark row as plain fields, each with a getter and a setter, so a database helper
 * can fill it column by column and read it back the same way. None of the fields is checked or
 * derived here. The pairing of course and chapter ids in id, the meaning of type and the JSON
 * inside jsonInfo are kept only by the code that sets them.
 */
package com.elnoren.mobile.bookmark;

/**
 * A bookmarked chapter of a downloaded course, one row of BookmarkDbHelper's table. The id is the
 * course id joined with the chapter id; type 3 is a chapter page inside the course folder, type 4 a
 * standalone chapter folder; jsonInfo holds a LocalBookmarkJson (author, cover) as JSON.
 */
public class Bookmark {

    private String id;
    /**
     * courseId and chapterId are stored apart from id as well, so whoever changes either one must
     * also set id to match.
     */
    private String courseId;
    private String courseName;
    private String chapterId;
    private String chapterName;
    private String content;
    private long insertTime;
    private String puid;
    private String chapterUrl;
    private String specialUrl;
    /**
     * Stored as a raw int without a check, so a value other than 3 or 4 is kept as given.
     */
    private int type;
    /**
     * Holds the serialized LocalBookmarkJson as text; to read author or cover, a caller must parse
     * this string, since this class offers no parsed form.
     */
    private String jsonInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getSpecialUrl() {
        return specialUrl;
    }

    public void setSpecialUrl(String specialUrl) {
        this.specialUrl = specialUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }
}
