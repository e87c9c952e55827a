/*
 * Parcelable bean carrying the settings of one subject item: app identifiers and name, URLs, login
 * fields, logo path and display type, integer flags such as available, needLogin and rights, cover
 * fields and a nested SourceConfig. The accessors store and return values unchanged. writeToParcel
 * writes the 27 fields in declaration order: strings with writeString, numbers with writeInt and
 * sourceConfig with writeParcelable. The Parcel constructor, reached through CREATOR, reads them
 * back in the same order and with the same kinds.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectSettings implements Parcelable {

    /**
     * String fields stay null until set; writeString/readString carry a null through a Parcel
     * unchanged.
     */
    private String aid;
    private String appid;
    private String appname;
    private String appurl;
    /**
     * Integer fields start at 0 after the no-arg constructor and travel with writeInt/readInt.
     */
    private int available;
    private int bind;
    private String cataid;
    private String description;
    private int isWebapp;
    private String loginUrl;
    private String loginkey;
    private String logopath;
    private int logoshowtype;
    private int needLogin;
    private int needRegist;
    private int norder;
    private String otherConfig;
    private String properties;
    private int rights;
    /**
     * usable is a String although its neighbours are int flags, so its slot in both parcel methods
     * uses writeString/readString.
     */
    private String usable;
    private int useClientTool;
    private int level;
    private String dxid;
    private String npName;
    private String coverUrl;
    private String cover;
    /**
     * The only nested object; it is parcelled last with writeParcelable and read with
     * SourceConfig's class loader.
     */
    private  SourceConfig sourceConfig;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsWebapp() {
        return isWebapp;
    }

    public void setIsWebapp(int isWebapp) {
        this.isWebapp = isWebapp;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginkey() {
        return loginkey;
    }

    public void setLoginkey(String loginkey) {
        this.loginkey = loginkey;
    }

    public String getLogopath() {
        return logopath;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public int getLogoshowtype() {
        return logoshowtype;
    }

    public void setLogoshowtype(int logoshowtype) {
        this.logoshowtype = logoshowtype;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public int getNeedRegist() {
        return needRegist;
    }

    public void setNeedRegist(int needRegist) {
        this.needRegist = needRegist;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getNpName() {
        return npName;
    }

    public void setNpName(String npName) {
        this.npName = npName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    /**
     * Leaves the strings and sourceConfig null and the ints 0 until the setters fill them.
     */
    public SubjectSettings() {
    }

    /**
     * Each read must match the write at the same position in both order and kind. Example: the
     * fifth value is available, an int; reading it with readString, or reading bind before
     * available, would misalign every later field down to sourceConfig.
     */
    protected SubjectSettings(Parcel in) {
        aid = in.readString();
        appid = in.readString();
        appname = in.readString();
        appurl = in.readString();
        available = in.readInt();
        bind = in.readInt();
        cataid = in.readString();
        description = in.readString();
        isWebapp = in.readInt();
        loginUrl = in.readString();
        loginkey = in.readString();
        logopath = in.readString();
        logoshowtype = in.readInt();
        needLogin = in.readInt();
        needRegist = in.readInt();
        norder = in.readInt();
        otherConfig = in.readString();
        properties = in.readString();
        rights = in.readInt();
        usable = in.readString();
        useClientTool = in.readInt();
        level = in.readInt();
        dxid = in.readString();
        npName = in.readString();
        coverUrl = in.readString();
        cover = in.readString();
        // A null sourceConfig written by writeParcelable reads back as null.
        sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
    }

    /**
     * Any new field must be added here and at the same position in the Parcel constructor;
     * otherwise it is dropped and the fields after it are misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(appid);
        dest.writeString(appname);
        dest.writeString(appurl);
        dest.writeInt(available);
        dest.writeInt(bind);
        dest.writeString(cataid);
        dest.writeString(description);
        dest.writeInt(isWebapp);
        dest.writeString(loginUrl);
        dest.writeString(loginkey);
        dest.writeString(logopath);
        dest.writeInt(logoshowtype);
        dest.writeInt(needLogin);
        dest.writeInt(needRegist);
        dest.writeInt(norder);
        dest.writeString(otherConfig);
        dest.writeString(properties);
        dest.writeInt(rights);
        dest.writeString(usable);
        dest.writeInt(useClientTool);
        dest.writeInt(level);
        dest.writeString(dxid);
        dest.writeString(npName);
        dest.writeString(coverUrl);
        dest.writeString(cover);
        // flags are forwarded so SourceConfig writes itself with the same options.
        dest.writeParcelable(sourceConfig,flags);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public static CREATOR that Android uses to rebuild SubjectSettings; createFromParcel calls
     * the protected constructor and newArray builds arrays of the type.
     */
    public static final Creator<SubjectSettings> CREATOR = new Creator<SubjectSettings>() {
        @Override
        public SubjectSettings createFromParcel(Parcel in) {
            return new SubjectSettings(in);
        }

        @Override
        public SubjectSettings[] newArray(int size) {
            return new SubjectSettings[size];
        }
    };
}
