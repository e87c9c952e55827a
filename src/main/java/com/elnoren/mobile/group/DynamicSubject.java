/*
 * Carries a subject resource shown in a feed: its title, cover images as TopicImage items, author
 * avatar, source magazine name, summary and content URL. The only constructor takes a Parcel, so
 * outside the package and its subclasses, instances come from CREATOR. writeToParcel and that
 * constructor share one field order, with the image list second.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicSubject implements Parcelable {

    private String resTitle;// String 名称/标题 resTitle
    private List<TopicImage> imgs;// JsonArray 封面 imgs
    private String resLogo;// String 作者头像 resLogo
    private String magname; // String 来源杂志名称 magname
    private String summary;// String 摘要 summary
    private String resUrl;// String 内容url resUrl
    public static final Creator<DynamicSubject> CREATOR = new Creator<DynamicSubject>() {
        @Override
        public DynamicSubject createFromParcel(Parcel in) {
            return new DynamicSubject(in);
        }

        @Override
        public DynamicSubject[] newArray(int size) {
            return new DynamicSubject[size];
        }
    };

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public String getResLogo() {
        return resLogo;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resTitle);
        // A null image list is first set to an empty one, which changes this object. After a round
        // trip, imgs is never null.
        if (imgs == null) {
            imgs = new ArrayList<TopicImage>();
        }
        // writeList stores each TopicImage through writeValue, so readList on the other side can
        // rebuild them with TopicImage's class loader.
        dest.writeList(imgs);
        dest.writeString(resLogo);
        dest.writeString(magname);
        dest.writeString(summary);
        dest.writeString(resUrl);
    }

    /**
     * The order must match writeToParcel exactly, or later strings land in the wrong fields.
     */
    protected DynamicSubject(Parcel in) {
        this.resTitle = in.readString();
        this.imgs = new ArrayList<TopicImage>();
        in.readList(this.imgs, TopicImage.class.getClassLoader());
        this.resLogo = in.readString();
        this.magname = in.readString();
        this.summary = in.readString();
        this.resUrl = in.readString();
    }
}
