/*
 * A home resource record whose content JSON is turned into a model on first use and then cached.
 * Setting cataid or content drops that cache, since either can change what
 * ResourceConverter.parseContent returns. Only the ten non-transient fields go through a Parcel,
 * in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 首页资源：一条订阅（应用、栏目、文件夹、课程……），由 cataid 区分类型，key 为类型内的 id，
 * content 为该类型模型的 JSON，owner/unitId 为所属用户和单位。
 * parent 与 subResource 只在内存中组成文件夹树，不随 Parcel 传递。
 */
public class Resource implements Parcelable {
    private String cataid;
    private String cataName;
    private String key;
    private String content;
    private String owner;
    private String unitId;
    private int topsign;
    private int order;
    /**
     * Defaults to -1. For a resource built by ResourceConverter.toResource(FolderInfo), it holds
     * the folder's pid, the folder it sits in.
     */
    private long cfid = -1;
    private String referer;
    /**
     * The cached result of parseContent. Being transient, it is skipped by Java serialization and,
     * by default, by Gson.
     */
    private transient Object contents;
    private transient Resource parent;
    private transient List<Resource> subResource;

    public Resource() {
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
        // Without this reset, a resource whose cataid changed would keep returning the model
        // parsed under the old cataid.
        this.contents = null;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        this.contents = null;
    }

    /**
     * content 解析出的模型（FolderInfo、AppInfo、Course……），首次取用时解析。
     */
    public Object getContents() {
        // A failed or empty parse also leaves the cache null, so content that cannot be read is
        // parsed again on every call.
        if (contents == null) {
            contents = ResourceConverter.parseContent(this);
        }
        return contents;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must follow the same sequence the Parcel constructor reads. Swapping the topsign
        // and order writes, for example, would swap those two values in the copy.
        dest.writeString(this.cataid);
        dest.writeString(this.cataName);
        dest.writeString(this.key);
        dest.writeString(this.content);
        dest.writeString(this.owner);
        dest.writeString(this.unitId);
        dest.writeInt(this.topsign);
        dest.writeInt(this.order);
        dest.writeLong(this.cfid);
        dest.writeString(this.referer);
    }

    /**
     * The rebuilt copy has no cached model, parent or subResource. Its first getContents call
     * parses content again, and any folder tree must be linked anew.
     */
    protected Resource(Parcel in) {
        this.cataid = in.readString();
        this.cataName = in.readString();
        this.key = in.readString();
        this.content = in.readString();
        this.owner = in.readString();
        this.unitId = in.readString();
        this.topsign = in.readInt();
        this.order = in.readInt();
        this.cfid = in.readLong();
        this.referer = in.readString();
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
