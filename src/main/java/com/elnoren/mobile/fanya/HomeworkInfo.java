/*
 * Describes one homework task: its ids, title, owning class and course, cover image, status, type,
 * description, three long timestamps, the URL used to do the task, a clientexam code and a finish
 * standard. Getters and setters are plain field access; getUserId, getCourseId and getClientExam
 * map to the fields userid, courseid and clientexam. CREATOR rebuilds instances from a Parcel
 * through the protected constructor. That constructor must read the seventeen fields in the same
 * order writeToParcel writes them.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeworkInfo implements Parcelable {

	private int id;
	private int userid;
	private String taskrefid;
	private String title;
	private int classid;
	private int courseid;
	private String coursename;
	private String coursecover;
	private int status;
	private String type;
	private String description;
	/**
	 * The three times are kept as long values; nothing here fixes their unit or checks that the
	 * open time comes before the end time.
	 */
	private long taskcreatetime;
	private long taskopentime;
	private long taskendtime;
	private String dotaskurl;

	private int clientexam;
	private String finishstandard;

	public String getDotaskurl() {
		return dotaskurl;
	}

	public void setDotaskurl(String dotaskurl) {
		this.dotaskurl = dotaskurl;
	}

	/**
	 * The no-argument constructor leaves every String null and every number 0, so callers must
	 * fill in the fields before use.
	 */
	public HomeworkInfo(){}
    /**
     * Reads in the exact order of writeToParcel: ints and Strings interleaved, then three longs,
     * then the URL, clientexam and finishstandard. A mismatch does not fail loudly; values would
     * simply land in the wrong fields.
     */
    protected HomeworkInfo(Parcel in) {
        id = in.readInt();
        userid = in.readInt();
        taskrefid = in.readString();
        title = in.readString();
        classid = in.readInt();
        courseid = in.readInt();
        coursename = in.readString();
        coursecover = in.readString();
        status = in.readInt();
        type = in.readString();
        description = in.readString();
        taskcreatetime = in.readLong();
        taskopentime = in.readLong();
        taskendtime = in.readLong();
        dotaskurl = in.readString();
        clientexam = in.readInt();
        finishstandard = in.readString();
    }

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getTaskrefid() {
		return taskrefid;
	}

	public void setTaskrefid(String taskrefid) {
		this.taskrefid = taskrefid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
	
	public int getCourseId() {
		return courseid;
	}

	public void setCourseId(int courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getCoursecover() {
		return coursecover;
	}

	public void setCoursecover(String coursecover) {
		this.coursecover = coursecover;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public String getFinishstandard() {
		return finishstandard;
	}

	public void setFinishstandard(String finishstandard) {
		this.finishstandard = finishstandard;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTaskcreatetime() {
		return taskcreatetime;
	}

	public void setTaskcreatetime(long taskcreatetime) {
		this.taskcreatetime = taskcreatetime;
	}

	public long getTaskopentime() {
		return taskopentime;
	}

	public void setTaskopentime(long taskopentime) {
		this.taskopentime = taskopentime;
	}

	public long getTaskendtime() {
		return taskendtime;
	}

	public int getClientExam() {
		return clientexam;
	}

	public void setClientExam(int clientexam) {
		this.clientexam = clientexam;
	}

	public void setTaskendtime(long taskendtime) {
		this.taskendtime = taskendtime;
	}
	
	/**
	 * CREATOR is the name the platform looks up to unparcel this class, and it delegates to the
	 * protected constructor.
	 */
	public static final Parcelable.Creator<HomeworkInfo> CREATOR = new Parcelable.Creator<HomeworkInfo>() {

		@Override
		public HomeworkInfo createFromParcel(Parcel source) {
			return new HomeworkInfo(source);
		}

		@Override
		public HomeworkInfo[] newArray(int size) {
			return new HomeworkInfo[size];
		}

	};

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(userid);
		dest.writeString(taskrefid);
		dest.writeString(title);
		dest.writeInt(classid);
		dest.writeInt(courseid);
		dest.writeString(coursename);
		dest.writeString(coursecover);
		dest.writeInt(status);
		dest.writeString(type);
		// writeString accepts null, so unset text fields round-trip as null.
		dest.writeString(description);
		dest.writeLong(taskcreatetime);
		dest.writeLong(taskopentime);
		dest.writeLong(taskendtime);
		dest.writeString(dotaskurl);
		dest.writeInt(clientexam);
		dest.writeString(finishstandard);
	}

}
