package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

/**
 * An app tile of the home screen (a native module or a web app), as the server's app list and the
 * local app cache (AppDao / AppTable) describe it. AppLauncher opens it.
 */
public class AppInfo implements IResourceInfo {

    private String aid;
    private String appId;
    private String name;
    private String cataId;
    private String owner;
    private String unitId;
    private int order;
    private String url;
    private int available;
    private int resourceType;
    private String description;
    private int focus;
    private int loginId;
    private String logoUrl;
    private String loginUrl;
    private int needLogin;
    private String properties;
    private int useClientTool;
    private String otherConfig;
    private boolean added;
    private long updateTime;
    private String jsonStr;
    private String author;
    private String msg;

    public AppInfo() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String mySiteId() {
        return aid;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    @Override
    public boolean canCancelSub() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(cataId);
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeInt(order);
        dest.writeString(url);
        dest.writeInt(available);
        dest.writeInt(resourceType);
        dest.writeString(description);
        dest.writeInt(focus);
        dest.writeInt(loginId);
        dest.writeString(logoUrl);
        dest.writeString(loginUrl);
        dest.writeInt(needLogin);
        dest.writeString(properties);
        dest.writeInt(useClientTool);
        dest.writeString(otherConfig);
        dest.writeInt(added ? 1 : 0);
        dest.writeLong(updateTime);
        dest.writeString(jsonStr);
        dest.writeString(author);
        dest.writeString(msg);
    }

    protected AppInfo(Parcel in) {
        aid = in.readString();
        appId = in.readString();
        name = in.readString();
        cataId = in.readString();
        owner = in.readString();
        unitId = in.readString();
        order = in.readInt();
        url = in.readString();
        available = in.readInt();
        resourceType = in.readInt();
        description = in.readString();
        focus = in.readInt();
        loginId = in.readInt();
        logoUrl = in.readString();
        loginUrl = in.readString();
        needLogin = in.readInt();
        properties = in.readString();
        useClientTool = in.readInt();
        otherConfig = in.readString();
        added = in.readInt() == 1;
        updateTime = in.readLong();
        jsonStr = in.readString();
        author = in.readString();
        msg = in.readString();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
