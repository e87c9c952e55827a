/*
 * Holds a flat record and carries it between Android components as a Parcelable: numeric ids, user
 * fields (u_*), checker fields (check*), circle id and name, a check status, two long timestamps,
 * a TopicImage logo and a list of photo strings. Instances are built with the no-argument
 * constructor and the setters, or rebuilt by CREATOR through the protected Parcel constructor.
 * That constructor must read fields in the order writeToParcel writes them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupMessage implements Parcelable {

    /**
     * applyTime and checkTime are the only longs and are parceled with writeLong; the ids and
     * flags travel as ints.
     */
    private long applyTime;
    private String c_name;
    private int checkPersonId;
    private String checkPersonName;
    private String check_schoolName;
    private String checkPersonPhoto;
    private long checkTime;
    private int circleId;
    private int id;
    private int isCheck;
    private String joinDesc;
    /**
     * A nested Parcelable, written with writeParcelable and read back with TopicImage's class
     * loader.
     */
    private TopicImage logo_img;
    private int personId;
    private List<String> photoList;
    private int type;
    private String u_name;
    private String u_photo;
    private String u_schoolName;
    private int count;

    /**
     * Leaves all fields at their defaults: 0 for numbers, and null for the strings, logo_img and
     * photoList.
     */
    public GroupMessage() {
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getJoinDesc() {
        return joinDesc;
    }

    public void setJoinDesc(String joinDesc) {
        this.joinDesc = joinDesc;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public TopicImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(TopicImage logo_img) {
        this.logo_img = logo_img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getU_photo() {
        return u_photo;
    }

    public void setU_photo(String u_photo) {
        this.u_photo = u_photo;
    }

    public int getCheckPersonId() {
        return checkPersonId;
    }

    public void setCheckPersonId(int checkPersonId) {
        this.checkPersonId = checkPersonId;
    }

    public String getCheckPersonName() {
        return checkPersonName;
    }

    public void setCheckPersonName(String checkPersonName) {
        this.checkPersonName = checkPersonName;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public String getU_schoolName() {
        return u_schoolName;
    }

    public void setU_schoolName(String u_schoolName) {
        this.u_schoolName = u_schoolName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCheckPersonPhoto() {
        return checkPersonPhoto;
    }

    public void setCheckPersonPhoto(String checkPersonPhoto) {
        this.checkPersonPhoto = checkPersonPhoto;
    }

    public String getCheck_schoolName() {
        return check_schoolName;
    }

    public void setCheck_schoolName(String check_schoolName) {
        this.check_schoolName = check_schoolName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, and the Parcel constructor reads them back in the
     * same order, so a new field must go at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(applyTime);
        parcel.writeString(c_name);
        parcel.writeInt(checkPersonId);
        parcel.writeString(checkPersonName);
        parcel.writeString(check_schoolName);
        parcel.writeString(checkPersonPhoto);
        parcel.writeLong(checkTime);
        parcel.writeInt(circleId);
        parcel.writeInt(id);
        parcel.writeInt(isCheck);
        parcel.writeString(joinDesc);
        // Passes the flags on to the nested image. writeParcelable also records the class name,
        // and a null logo_img is written as null and read back as null.
        parcel.writeParcelable(logo_img,i );
        parcel.writeInt(personId);
        // Writes the list length and then each string, or a length of -1 for a null list.
        parcel.writeStringList(photoList);
        parcel.writeInt(type);
        parcel.writeString(u_name);
        parcel.writeString(u_photo);
        parcel.writeString(u_schoolName);
        parcel.writeInt(count);
    }

    protected GroupMessage(Parcel in) {
        applyTime = in.readLong();
        c_name = in.readString();
        checkPersonId = in.readInt();
        checkPersonName = in.readString();
        check_schoolName = in.readString();
        checkPersonPhoto = in.readString();
        checkTime = in.readLong();
        circleId = in.readInt();
        id = in.readInt();
        isCheck = in.readInt();
        joinDesc = in.readString();
        // The class loader is needed to find TopicImage's CREATOR from the class name that
        // writeParcelable recorded.
        logo_img = in.readParcelable(TopicImage.class.getClassLoader());
        personId = in.readInt();
        // Produces a new ArrayList holding the written strings, or null when a null list was
        // written.
        photoList = in.createStringArrayList();
        type = in.readInt();
        u_name = in.readString();
        u_photo = in.readString();
        u_schoolName = in.readString();
        count = in.readInt();
    }

    /**
     * The Parcelable factory required by the contract; newArray sizes typed arrays for Parcel's
     * array readers.
     */
    public static final Creator<GroupMessage> CREATOR = new Creator<GroupMessage>() {
        @Override
        public GroupMessage createFromParcel(Parcel in) {
            return new GroupMessage(in);
        }

        @Override
        public GroupMessage[] newArray(int size) {
            return new GroupMessage[size];
        }
    };
}
