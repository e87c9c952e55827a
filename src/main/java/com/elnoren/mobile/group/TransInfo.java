/*
 * Describes an application entry and lets it travel between Android components as a Parcelable.
 * The entry holds ids, name, URL, category, description, logo, login settings, ordering and
 * several other int and string settings. Each of its 21 fields has a plain getter and setter with
 * no checks. An instance built with the no-arg constructor has ints at 0 and strings at null.
 * writeToParcel and the Parcel constructor handle all 21 fields in declaration order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TransInfo implements Parcelable{
	// 应用id
	private String aid;
	// 应用id
	private String appid;
	// 应用名字
	private String appname;
	// 应用Url
	private String appurl;
	private int available;
	private int bind;
	// 应用所属类别
	private String cataid;
	// 应用描叙
	private String description;
	private int isWebapp;
	private String loginUrl;
	private String loginkey;
	private String logopath;
	private int logoshowtype;
	private int needLogin;
	private int needRegist;
	// 应用排序
	private int norder;
	private String otherConfig;
	private String properties;
	private int rights;
	private String usable;
	private int useClientTool;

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
	@Override
    public int describeContents() {
        // No file descriptors are written, so 0 is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field in declaration order, mixing strings and ints. Parcel keeps no field
        // names, so TransInfo(Parcel) must read the same types in the same sequence. Null strings
        // are written as null and come back as null.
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
    }
    /**
     * Parcel, Intent extras and readParcelable find this static field by name to rebuild TransInfo
     * objects and arrays of them.
     */
    public static final Parcelable.Creator<TransInfo> CREATOR = new Parcelable.Creator<TransInfo>() {
        @Override
        public TransInfo createFromParcel(Parcel in) {
            return new TransInfo(in);
        }
        @Override
        public TransInfo[] newArray(int size) {
            return new TransInfo[size];
        }
    };
    /**
     * Needed because declaring TransInfo(Parcel) removes the implicit no-arg constructor; it
     * leaves every field at its default, to be filled through the setters.
     */
    public TransInfo() {

    }
    /**
     * Reads values back in the exact order writeToParcel wrote them, so aid, appid, appname and
     * appurl come first as strings and available is the first int. Reading out of step would
     * assign each later value to the wrong field.
     */
    public TransInfo(Parcel src) {
        aid = src.readString();
        appid = src.readString();
        appname = src.readString();
        appurl = src.readString();
        available = src.readInt();
        bind = src.readInt();
        cataid = src.readString();
        description = src.readString();
        isWebapp = src.readInt();
        loginUrl = src.readString();
        loginkey = src.readString();
        logopath = src.readString();
        logoshowtype = src.readInt();
        needLogin = src.readInt();
        needRegist = src.readInt();
        norder = src.readInt();
        otherConfig = src.readString();
        properties = src.readString();
        rights = src.readInt();
        usable = src.readString();
        // A new field must be written after useClientTool and read here after it too, so both
        // sides stay in step.
        useClientTool = src.readInt();
    }
	
}
