/*
 * Holds one subject entry, with its category, subject and chapter text, links, images and
 * settings, and passes it between Android components as a Parcel. The protected constructor and
 * writeToParcel form a matched pair that must process fields in the same sequence. CREATOR hands
 * incoming Parcels to that constructor. The nested settings object travels as its own Parcelable,
 * and the remaining methods are plain accessors.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttSubject implements Parcelable {
    private String unifiedCateID;
    private int category;
    private String categoryName;
    private String subjectLogo;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectLink;
    private String chapterLogo;
    private String chapterTitle;
    private String chapterDescription;
    private String chapterLink;
    private String tabBarShowFlag;
    private String aid;
    private List<String> imgs;
    private SubjectSettings settings;
    private String transferKey;

    public AttSubject() {
    }

    /**
     * Reads fields in write order, not declaration order. Here transferKey comes before settings
     * because writeToParcel writes it first, even though settings is declared earlier. Keep any
     * new field at the same position on both sides.
     */
    protected AttSubject(Parcel in) {
        unifiedCateID = in.readString();
        category = in.readInt();
        categoryName = in.readString();
        subjectLogo = in.readString();
        subjectTitle = in.readString();
        subjectDescription = in.readString();
        subjectLink = in.readString();
        chapterLogo = in.readString();
        chapterTitle = in.readString();
        chapterDescription = in.readString();
        chapterLink = in.readString();
        tabBarShowFlag = in.readString();
        aid = in.readString();
        // Returns null when a null list was written, and otherwise a new list of the written
        // strings.
        imgs = in.createStringArrayList();
        transferKey = in.readString();
        // Read last to match the final writeParcelable. It returns null when no settings object
        // was written, so callers of getSettings must allow for null.
        settings = in.readParcelable(SubjectSettings.class.getClassLoader());
    }

    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel in) {
            return new AttSubject(in);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor expects. The flags are forwarded to the
     * nested settings object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unifiedCateID);
        dest.writeInt(category);
        dest.writeString(categoryName);
        dest.writeString(subjectLogo);
        dest.writeString(subjectTitle);
        dest.writeString(subjectDescription);
        dest.writeString(subjectLink);
        dest.writeString(chapterLogo);
        dest.writeString(chapterTitle);
        dest.writeString(chapterDescription);
        dest.writeString(chapterLink);
        dest.writeString(tabBarShowFlag);
        dest.writeString(aid);
        dest.writeStringList(imgs);
        dest.writeString(transferKey);
        // writeParcelable records the object's class name before its data, so SubjectSettings
        // needs a CREATOR for the read side to rebuild it.
        dest.writeParcelable(settings, flags);
    }


    /**
     * Returns the stored list itself, so changes the caller makes alter this object.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public void setUnifiedCateID(String unifiedCateID) {
        this.unifiedCateID = unifiedCateID;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public void setSubjectLogo(String subjectLogo) {
        this.subjectLogo = subjectLogo;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public void setSubjectDescription(String subjectDescription) {
        this.subjectDescription = subjectDescription;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public void setChapterLogo(String chapterLogo) {
        this.chapterLogo = chapterLogo;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public void setChapterDescription(String chapterDescription) {
        this.chapterDescription = chapterDescription;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public SubjectSettings getSettings() {
        return settings;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }

    public String getTabBarShowFlag() {
        return tabBarShowFlag;
    }

    public void setTabBarShowFlag(String tabBarShowFlag) {
        this.tabBarShowFlag = tabBarShowFlag;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public void setTransferKey(String transferKey) {
        this.transferKey = transferKey;
    }
}
