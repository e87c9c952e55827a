/*
 * Parcelable bean describing an attached course: a nested ForwardSetting, knowledge id, logo,
 * label, url and content strings, a course name, a card id and an int source code. writeToParcel
 * and the protected Parcel constructor, reached through CREATOR, flatten and rebuild all nine
 * fields in one shared order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class
 */
public class AttCourse implements Parcelable {

    /**
     * Nested Parcelable written first; its accessors are getforwardCourse and setforwardCourse
     * with a lowercase f.
     */
    private ForwardSetting forwardCourse;
    private String knowledgeId;
    private String knowledgeLogo;
    private String knowledgeLabel;
    private String knowledgeUrl;
    private String knowledgeContent;
    private String courseName;
    private String cardId;
    private int comeFrom;

    /**
     * No-arg constructor leaves every field null or zero for the setters to fill.
     */
    public AttCourse() {

    }

    public ForwardSetting getforwardCourse() {
        return forwardCourse;
    }

    public void setforwardCourse(ForwardSetting forwardCourse) {
        this.forwardCourse = forwardCourse;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public void setKnowledgeLogo(String knowledgeLogo) {
        this.knowledgeLogo = knowledgeLogo;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public void setKnowledgeLabel(String knowledgeLabel) {
        this.knowledgeLabel = knowledgeLabel;
    }

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public void setKnowledgeUrl(String knowledgeUrl) {
        this.knowledgeUrl = knowledgeUrl;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }


    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null and stores the nested setting with the same flags, so it
        // can be restored through its own creator.
        dest.writeParcelable(forwardCourse, flags);
        dest.writeString(knowledgeId);
        dest.writeString(knowledgeLogo);
        dest.writeString(knowledgeLabel);
        dest.writeString(knowledgeUrl);
        dest.writeString(knowledgeContent);
        dest.writeString(courseName);
        // comeFrom is written before cardId, unlike the field declaration order; the constructor
        // mirrors this, so any reorder must be applied to both methods.
        dest.writeInt(comeFrom);
        dest.writeString(cardId);
    }

    public static final Parcelable.Creator<AttCourse> CREATOR = new Parcelable.Creator<AttCourse>() {
        public AttCourse createFromParcel(Parcel in) {
            return new AttCourse(in);
        }

        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };

    protected AttCourse(Parcel in) {
        // The ForwardSetting class loader lets the Parcel locate that type's CREATOR when reading
        // the nested object.
        forwardCourse = in.readParcelable(ForwardSetting.class.getClassLoader());
        knowledgeId = in.readString();
        knowledgeLogo = in.readString();
        knowledgeLabel = in.readString();
        knowledgeUrl = in.readString();
        knowledgeContent = in.readString();
        courseName = in.readString();
        // Reads must follow writeToParcel exactly: an int here, then the card id string.
        comeFrom = in.readInt();
        cardId = in.readString();
    }

}
