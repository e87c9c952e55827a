/*
 * Holds one course as the platform sends it, with its classes and its first-level chapters, and
 * carries it between Android components through a Parcel. parseJsonData fills the two lists from
 * the course's JSON, and appendUrlParms extends a request's field list so the reply includes the
 * classes. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * Classes are written without their course and are linked back to the new course on reading.
 * Chapters are not written, so a course read from a Parcel has an empty knowledgeList.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Course model
 *
 * 课程实体，含课程下的班级列表和章节列表
 */
public class Course extends BaseGearBean implements Parcelable {

    private static final long serialVersionUID = 2745181934212366911L;

    public String name; // 课程名称

    public String imageurl; // 封面地址

    public String teacherfactor; // 授课老师

    public String provideschool; // 开课学校

    public String createrid; // 创建者id

    public String infocontent; // 课程简介

    public String bulletformat; // 章节编号格式: Number / Dot

    public int isMirror; // 1为镜像课程

    public int mappingcourseid; // 映射的课程id，0为不是映射课程

    /**
     * 课程下的班级，parseJsonData 从 "clazz" 读出
     */
    public ArrayList<Clazz> clazzList = new ArrayList<Clazz>();

    /**
     * 课程的章节（树的第一层），parseJsonData 从 "knowledge" 读出
     */
    public ArrayList<Knowledge> knowledgeList = new ArrayList<Knowledge>();

    @Override
    public void parseJsonData() {
        // When parseListAt returns null, the current list is kept rather than replaced, so the
        // empty default list survives a reply that has no "clazz" key.
        ArrayList<Clazz> clazzes = new JsonBeanParser<Clazz>(Clazz.class).parseListAt(this.getJsonData(), "clazz");
        if (clazzes != null) {
            this.clazzList = clazzes;
        }
        ArrayList<Knowledge> knowledges = new JsonBeanParser<Knowledge>(Knowledge.class).parseListAt(this.getJsonData(), "knowledge");
        if (knowledges != null) {
            this.knowledgeList = knowledges;
        }
    }

    @Override
    public String appendUrlParms() {
        // Asks the server to return the classes of the course too, for example
        // ",clazz.fields(id,name,...)".
        JsonBeanParser<Clazz> parser = new JsonBeanParser<Clazz>(Clazz.class);
        return ",clazz.fields(" + parser.joinFieldNames() + ")";
    }

    /**
     * Looks the knowledge id up in the chapters and in their sections; null when it is not there.
     */
    public Knowledge getKnowledgeById(String knowledgeId) {
        // A null id or a null chapter list gives null instead of throwing.
        if (knowledgeId == null || knowledgeList == null) {
            return null;
        }
        // The search goes two levels deep only: each chapter, then its direct sections. If ids
        // repeat, the first match in this order wins, and a chapter is tested before its own
        // sections.
        for (Knowledge chapter : knowledgeList) {
            if (knowledgeId.equals(chapter.id)) {
                return chapter;
            }
            if (chapter.childList != null) {
                for (Knowledge section : chapter.childList) {
                    if (knowledgeId.equals(section.id)) {
                        return section;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * The classes travel without their course (Clazz writes its course, which would loop), and
     * the chapters are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
        dest.writeString(provideschool);
        dest.writeString(createrid);
        dest.writeString(infocontent);
        dest.writeString(bulletformat);
        dest.writeInt(isMirror);
        dest.writeInt(mappingcourseid);
        // -1 marks a null list so that the reader restores null rather than an empty list; an
        // empty list writes 0.
        int size = clazzList == null ? -1 : clazzList.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            Clazz clazz = clazzList.get(i).copy();
            clazz.course = null;
            dest.writeParcelable(clazz, flags);
        }
    }

    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    public Course() {
    }

    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
        provideschool = in.readString();
        createrid = in.readString();
        infocontent = in.readString();
        bulletformat = in.readString();
        isMirror = in.readInt();
        mappingcourseid = in.readInt();
        // The count read here is the one written by writeToParcel: -1 gives a null list, and 0
        // gives an empty list.
        int size = in.readInt();
        if (size < 0) {
            clazzList = null;
        } else {
            clazzList = new ArrayList<Clazz>(size);
            for (int i = 0; i < size; i++) {
                Clazz clazz = in.readParcelable(Clazz.class.getClassLoader());
                // Restores the back reference that writeToParcel cleared before writing.
                clazz.course = this;
                clazzList.add(clazz);
            }
        }
    }
}
