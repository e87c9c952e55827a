/*
 * Holds one open-course entry, filled field by field by OpenCourseParser and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor walk the same
 * fifteen fields in the same order, and that is what lets CREATOR rebuild an equal object. Adding,
 * removing or reordering a field in one of them without the other shifts every later read.
 * getCataName and setCataName give a second way to reach the college field.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenCourseRecommendInfo implements Parcelable {

    /**
     * The no-argument constructor assigns nothing, so strings stay null and period and videoId
     * stay 0 until set.
     */
    private String college;  				/** 学院  */
    private String keyword;	     			/** 关键字  */
    private String lecturer; 				/** 讲师 */
    private String lecturerCover; 		/** 讲师图片URL */
    private int period; 				/** 课时数 */
    private String position;		 		/** 课程标签 */
    private String searchTag;			 	/** 搜索关键字 */
    private String sort;     				/** 课程类别 */
    private String source; 				/** 资源 */
    private String summary;		 		/** 课程描述 */
    private String videoBigCover; 		/** 视频大封面 */
    private String videoCover; 			/** 视频封面 */
    private int videoId;				/** 视频id */
    private String videoName; 			/** 视频名称 */
    private String instructors;          /** 教师*/

    /**
     * Reads in exactly the order writeToParcel writes: thirteen strings and two ints, with period
     * read fifth and videoId thirteenth.
     */
    public OpenCourseRecommendInfo(Parcel parcel){
        college=parcel.readString();
        keyword=parcel.readString();
        lecturer=parcel.readString();
        lecturerCover=parcel.readString();
        period=parcel.readInt();
        position=parcel.readString();
        searchTag=parcel.readString();
        sort=parcel.readString();
        source=parcel.readString();
        summary=parcel.readString();
        videoBigCover=parcel.readString();
        videoCover=parcel.readString();
        videoId=parcel.readInt();
        videoName=parcel.readString();
        instructors = parcel.readString();
    }


    /**
     * OpenCourseParser uses this constructor and then sets each field through the setters.
     */
    public OpenCourseRecommendInfo(){

    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(college);
        dest.writeString(keyword);
        dest.writeString(lecturer);
        dest.writeString(lecturerCover);
        dest.writeInt(period);
        dest.writeString(position);
        dest.writeString(searchTag);
        dest.writeString(sort);
        dest.writeString(source);
        dest.writeString(summary);
        dest.writeString(videoBigCover);
        dest.writeString(videoCover);
        dest.writeInt(videoId);
        dest.writeString(videoName);
        dest.writeString(instructors);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
    /**
     * Entry point that Android uses for unparcelling; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<OpenCourseRecommendInfo> CREATOR
            = new Parcelable.Creator<OpenCourseRecommendInfo>() {
        @Override
        public OpenCourseRecommendInfo createFromParcel(Parcel in) {
            return new OpenCourseRecommendInfo(in);
        }

        @Override
        public OpenCourseRecommendInfo[] newArray(int size) {
            return new OpenCourseRecommendInfo[size];
        }
    };
    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getLecturerCover() {
        return lecturerCover;
    }

    public void setLecturerCover(String lecturerCover) {
        this.lecturerCover = lecturerCover;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * These accessor names keep the lowercase spelling that OpenCourseParser calls, such as
     * setSearchtag, so renaming them means updating the parser too.
     */
    public String getSearchtag() {
        return searchTag;
    }

    public void setSearchtag(String searchtag) {
        this.searchTag = searchtag;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVideobigcover() {
        return videoBigCover;
    }

    public void setVideobigcover(String videobigcover) {
        this.videoBigCover = videobigcover;
    }

    public String getVideocover() {
        return videoCover;
    }

    public void setVideocover(String videocover) {
        this.videoCover = videocover;
    }

    public int getVideoid() {
        return videoId;
    }

    public void setVideoid(int videoid) {
        this.videoId = videoid;
    }

    public String getVideoname() {
        return videoName;
    }

    public void setVideoname(String videoname) {
        this.videoName = videoname;
    }

    /**
     * Returns college, because there is no separate category-name field; setCataName therefore
     * overwrites the college value.
     */
    public String getCataName() {
        return college;
    }

    public void setCataName(String cataName) {
        this.college = cataName;
    }

    public String getInstructors() {
        return instructors;
    }

    public void setInstructors(String instructors) {
        this.instructors = instructors;
    }
}
