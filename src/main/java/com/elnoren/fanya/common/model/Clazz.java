/*
 * Class entity carrying its own fields plus a nested Course, filled from JSON and passed between
 * components as a Parcel. parseJsonData rebuilds course from the stored JSON's "course" member,
 * and appendUrlParms builds a request fragment naming the Course fields reported by
 * JsonBeanParser. writeToParcel and the Parcel constructor share one field order, with course
 * written as a nested Parcelable. copy returns a clone, and the two nested enums map server
 * strings to constants.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class model
 *
 * 班级实体，含所属课程的信息
 */
public class Clazz extends BaseGearBean implements Parcelable, Cloneable {

    /**
     * 班级状态
     */
    public enum ClazzStatus {
        ClazzStatusOver("已结束");

        private String _value;

        private ClazzStatus(String value) {
            this._value = value;
        }

        /**
         * Linear search over the constants comparing their stored label; an unmatched or null
         * value returns null, since equals on the stored label does not throw.
         */
        public static ClazzStatus newInstance(String value) {
            ClazzStatus[] status = ClazzStatus.values();
            for (ClazzStatus s : status) {
                if (s._value.equals(value)) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * 班级类型
     */
    public enum ClazzType {
        ClazzTypeFree("FREE"),
        ClazzTypeApply("APPLY"),
        ClazzTypeInviation("INVIATION"),
        ClazzTypeImport("IMPORT"),
        ClazzTypeGlobal("GLOBAL"),
        ClazzTypeDefault("DEFAULT");

        private String _value;

        private ClazzType(String value) {
            this._value = value;
        }

        /**
         * Case-sensitive match on the server code: "APPLY" gives ClazzTypeApply, while "apply" or
         * an unknown code gives null.
         */
        public static ClazzType newInstance(String value) {
            ClazzType[] status = ClazzType.values();
            for (ClazzType s : status) {
                if (s._value.equals(value)) {
                    return s;
                }
            }
            return null;
        }
    }

    private static final long serialVersionUID = -4848907305129775300L;

    public String courseid; // 课程ID;
    public String creatorname; // 老师的名字.

    public String name; // 班级名称

    public String bbsid;

    public int studentcount; // 班级人数

    public String speakerid; // 讲师id;

    public String speakername; // 讲师名

    public int isretire; // 是否结束,1结束，0未结束

    public int isthirdaq; // 是否支持第三方安全程序,1为支持

    public boolean isstart; // 是否开始

    public long begindate;

    public String chatid; // 群聊id

    public int state;//1审核通过

    public long lastUnreadTime; //最后未读消息的时间

    public int unReadNum; //未读消息数量

    public boolean hasSign;//该班级是否曾点击过签到按钮

    public int visiblescore;//课程是否对所有人开放分数

    public boolean showThesis;
    public int allowdownload;//是否允许下载

    /**
     * Starts as an empty Course so it is non-null before parsing; parseJsonData and the Parcel
     * constructor both replace it.
     */
    public Course course = new Course(); // 课程对象

    public String knowledgeId; //关联课程id

    public int comeFrom; //课程来源

    public int classscore; //是否给学员打分
    public int information; //资料数量
    public int discuss; //讨论数量

    public int jobfinishcount;
    public int roletype;
    public String invitecode;
    @Override
    public void parseJsonData() {
        // Needs setJsonData to have been called first, since getJsonData parses the stored string;
        // the result replaces any existing course.
        this.course = new JsonBeanParser<Course>(Course.class).parseObjectAt(this.getJsonData(), "course");
    }

    @Override
    public String appendUrlParms() {
        JsonBeanParser<Course> parser = new JsonBeanParser<Course>(Course.class);
        // If the joined names were "id,name", the result is ",course.fields(id,name)".
        String filedNames = parser.joinFieldNames();
        return ",course.fields(" + filedNames + ")";
    }

    /**
     * 复制
     */
    public Clazz copy() {
        try {
            // Object.clone makes a shallow copy, so the copy shares the same Course instance; on
            // CloneNotSupportedException it logs and returns null.
            return (Clazz) this.clone();
        } catch (CloneNotSupportedException cloneException) {
            cloneException.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not every field is written; for example isstart-style flags beyond those
     * listed, and jsonData are lost across a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(courseid);
        dest.writeString(creatorname);
        dest.writeString(speakerid);
        dest.writeString(speakername);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeInt(studentcount);
        dest.writeInt(isretire);
        dest.writeInt(isthirdaq);
        // Booleans are stored as a byte, 1 for true and 0 for false, and read back as true when
        // non-zero.
        dest.writeByte(isstart ? (byte) 1 : 0);
        dest.writeLong(begindate);
        dest.writeInt(state);
        dest.writeLong(lastUnreadTime);
        dest.writeInt(unReadNum);
        dest.writeByte(hasSign ? (byte) 1 : 0);
        dest.writeInt(visiblescore);
        dest.writeByte(showThesis ? (byte) 1 : 0);
        dest.writeString(knowledgeId);
        dest.writeInt(comeFrom);
        dest.writeInt(classscore);
        dest.writeInt(information);
        dest.writeInt(discuss);
        dest.writeInt(jobfinishcount);
        dest.writeInt(roletype);
        // Course goes in as a nested Parcelable near the end; the order here must match the
        // constructor field for field.
        dest.writeParcelable(course, flags);
        dest.writeString(invitecode);
        dest.writeInt(allowdownload);
    }

    public static final Parcelable.Creator<Clazz> CREATOR = new Parcelable.Creator<Clazz>() {
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };

    public Clazz() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding a field means putting it at the same
     * position in both methods.
     */
    protected Clazz(Parcel in) {
        id = in.readString();
        name = in.readString();
        courseid = in.readString();
        creatorname = in.readString();
        speakerid = in.readString();
        speakername = in.readString();
        bbsid = in.readString();
        chatid = in.readString();
        studentcount = in.readInt();
        isretire = in.readInt();
        isthirdaq = in.readInt();
        isstart = in.readByte() != 0;
        begindate = in.readLong();
        state = in.readInt();
        lastUnreadTime = in.readLong();
        unReadNum = in.readInt();
        hasSign = in.readByte() != 0;
        visiblescore = in.readInt();
        showThesis = in.readByte() != 0;
        knowledgeId = in.readString();
        comeFrom = in.readInt();
        classscore = in.readInt();
        information = in.readInt();
        discuss = in.readInt();
        jobfinishcount = in.readInt();
        roletype = in.readInt();
        // Uses Course's class loader to find its CREATOR; this overwrites the default empty
        // Course, and a course written as null reads back as null.
        course = in.readParcelable(Course.class.getClassLoader());
        invitecode = in.readString();
        allowdownload = in.readInt();
    }
}
