/*
 * Holds one channel's listing and access data and implements both Parcelable and IResourceInfo.
 * The data covers names and ids, images, sort order, add state, availability, login and account
 * requirements, episode count and messages. addState is described by the UNADDED, ADDING and ADDED
 * codes. The interface methods report uuid as the site id and resourceType as the type. Instances
 * cross component boundaries through CREATOR, the private Parcel constructor and writeToParcel,
 * and the last two must agree field for field.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

public class RssChannelInfo implements Parcelable, IResourceInfo {

	/**
	 * addState codes 0, 1 and 2; a new object starts at 0, which is UNADDED.
	 */
	public static final int UNADDED = 0;
	public static final int ADDING = 1;
	public static final int ADDED = 2;
	
	private String channel;
	private String cataName;
	private String cataId;
	private String imgUrl;
	private int sorder;
	private String uuid;
    private int addState;
	/**
	 * Starts at -1 rather than 0 for objects made with the no-arg constructor. The Parcel
	 * constructor always overwrites it with the written value, so a -1 also survives a round trip.
	 */
	private int resourceType = -1;
	private String videoOwner;
	private int available;
    private String logoUrl;
    private int focus;
    private int needLogin;
    private int needRegist;
    private int accountId;
    private int useClientTool;
    private int episode;
    private String msg;
    private String usable;
    private String externalId;
    /**
     * Parceled but left out of toString.
     */
    private String jsonStr;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getVideoOwner() {
		return videoOwner;
	}

	public void setVideoOwner(String videoOwner) {
		this.videoOwner = videoOwner;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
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

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    /**
     * Prints every field except jsonStr.
     */
    @Override
    public String toString() {
        return "RssChannelInfo{" +
                "cataName='" + cataName + '\'' +
                ", channel='" + channel + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", sorder=" + sorder +
                ", uuid='" + uuid + '\'' +
                ", addState=" + addState +
                ", resourceType=" + resourceType +
                ", videoOwner='" + videoOwner + '\'' +
                ", available=" + available +
                ", logoUrl='" + logoUrl + '\'' +
                ", focus=" + focus +
                ", needLogin=" + needLogin +
                ", needRegist=" + needRegist +
                ", accountId=" + accountId +
                ", useClientTool=" + useClientTool +
                ", episode=" + episode +
                ", cataId='" + cataId + '\'' +
                ", msg='" + msg + '\'' +
                ", usable='" + usable + '\'' +
                ", externalId='" + externalId + '\'' +
                '}';
    }

    /**
     * Reports uuid, not cataId, as the site id, whereas RssCataInfo reports its cataId, so
     * mySiteId yields different kinds of key for the two types.
     */
    @Override
    public String mySiteId() {
        return uuid;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    /**
     * Parcel entry point; newArray only sizes the array and leaves its slots null.
     */
    public static final Parcelable.Creator<RssChannelInfo> CREATOR = new Creator<RssChannelInfo>() {

        @Override
        public RssChannelInfo createFromParcel(Parcel source) {
            return new RssChannelInfo(source);
        }

        @Override
        public RssChannelInfo[] newArray(int size) {
            return new RssChannelInfo[size];
        }
    };
	
	/**
	 * Private, so outside code builds instances from a Parcel only through CREATOR. The read order
	 * is uuid, channel, cataId, cataName, imgUrl, sorder, addState, resourceType, videoOwner,
	 * available, logoUrl, six ints from focus to episode, then msg, usable, externalId and
	 * jsonStr. It must stay identical to writeToParcel, since one mismatch shifts every later
	 * field.
	 */
	private RssChannelInfo(Parcel src) {
		uuid = src.readString();
		channel = src.readString();
		cataId = src.readString();
		cataName = src.readString();
		imgUrl = src.readString();
		sorder = src.readInt();
		addState = src.readInt();
		resourceType = src.readInt();
		videoOwner = src.readString();
		available = src.readInt();
        logoUrl = src.readString();
        focus = src.readInt();
        needLogin = src.readInt();
        needRegist = src.readInt();
        accountId = src.readInt();
        useClientTool = src.readInt();
        episode = src.readInt();
        msg = src.readString();
        usable = src.readString();
        externalId = src.readString();
        jsonStr = src.readString();
	}
	
	/**
	 * Leaves strings null, most ints at 0 and resourceType at -1.
	 */
	public RssChannelInfo() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 21 values; recount whenever a field is added, so the Parcel constructor reads the
	 * same number of values in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(channel);
		dest.writeString(cataId);
		dest.writeString(cataName);
		dest.writeString(imgUrl);
		dest.writeInt(sorder);
		dest.writeInt(addState);
		dest.writeInt(resourceType);
		dest.writeString(videoOwner);
		dest.writeInt(available);
        dest.writeString(logoUrl);
        dest.writeInt(focus);
        dest.writeInt(needLogin);
        dest.writeInt(needRegist);
        dest.writeInt(accountId);
        dest.writeInt(useClientTool);
        dest.writeInt(episode);
        dest.writeString(msg);
        dest.writeString(usable);
        dest.writeString(externalId);
        dest.writeString(jsonStr);
	}

    /**
     * Returns true regardless of addState or any other field.
     */
    @Override
    public boolean canCancelSub() {
        return true;
    }

}
