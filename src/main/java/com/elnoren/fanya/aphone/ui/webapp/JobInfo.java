/*
 * Parcelable record of one task point, made of an id, a pass flag and a token, so it can be
 * written to a Parcel and rebuilt from one.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务点信息
 *
 */
public class JobInfo implements Parcelable {
    private String jobid;


    private boolean isPass;

    private String jtoken;

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public String getJtoken() {
        return jtoken;
    }

    public void setJtoken(String jtoken) {
        this.jtoken = jtoken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.jobid);
        // The flag is written as the byte 1 or 0, and the reading constructor treats any nonzero
        // byte as true.
        dest.writeByte(this.isPass ? (byte) 1 : (byte) 0);
        dest.writeString(this.jtoken);
    }

    public JobInfo() {
    }

    /**
     * Fields are read in the order writeToParcel wrote them (jobid, flag, jtoken); changing one
     * order without the other misreads the data.
     */
    protected JobInfo(Parcel in) {
        this.jobid = in.readString();
        this.isPass = in.readByte() != 0;
        this.jtoken = in.readString();
    }

    public static final Creator<JobInfo> CREATOR = new Creator<JobInfo>() {
        @Override
        public JobInfo createFromParcel(Parcel source) {
            return new JobInfo(source);
        }

        @Override
        public JobInfo[] newArray(int size) {
            return new JobInfo[size];
        }
    };
}
