/*
 * Holds nine string and int values behind plain setters and getters and lets Android pass them
 * between components as a Parcelable. writeToParcel and the Parcel constructor move the fields in
 * one fixed order, and CREATOR calls that constructor when the platform rebuilds an instance.
 * equals and hashCode cover the same nine fields, so two copies with equal values compare equal
 * and hash alike.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResControl implements Parcelable {

    /**
     * Each field appears in writeToParcel, the Parcel constructor, equals and hashCode; a new
     * field has to be added in all four places to keep them consistent.
     */
    private String accountKey;
    private int available;
    private String cataName;
    private String cataid;
    private int loginId;
    private String loginUrl;
    private int needLogin;
    private String otherConfig;
    private String usable;

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public int getAvailable() {
        return available;
    }

    public String getCataName() {
        return cataName;
    }

    public String getCataid() {
        return cataid;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public String getUsable() {
        return usable;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so this order must match the reads in the Parcel
        // constructor exactly; swapping two writeString calls would silently swap those values on
        // the other side. The flags argument is not used.
        dest.writeString(this.accountKey);
        dest.writeInt(this.available);
        dest.writeString(this.cataName);
        dest.writeString(this.cataid);
        dest.writeInt(this.loginId);
        dest.writeString(this.loginUrl);
        dest.writeInt(this.needLogin);
        dest.writeString(this.otherConfig);
        dest.writeString(this.usable);
    }

    /**
     * Leaves every string null and every int 0 until the setters fill them.
     */
    public ResControl() {
    }

    /**
     * Reads in the same order writeToParcel wrote, four ints and strings interleaved as written.
     */
    protected ResControl(Parcel in) {
        this.accountKey = in.readString();
        this.available = in.readInt();
        this.cataName = in.readString();
        this.cataid = in.readString();
        this.loginId = in.readInt();
        this.loginUrl = in.readString();
        this.needLogin = in.readInt();
        this.otherConfig = in.readString();
        this.usable = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<ResControl> CREATOR = new Creator<ResControl>() {
        @Override
        public ResControl createFromParcel(Parcel source) {
            return new ResControl(source);
        }

        @Override
        public ResControl[] newArray(int size) {
            return new ResControl[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a ResControl.
        if (o == null || getClass() != o.getClass()) return false;

        ResControl that = (ResControl) o;

        if (available != that.available) return false;
        if (loginId != that.loginId) return false;
        if (needLogin != that.needLogin) return false;
        // Each string is compared null-safely: two nulls count as equal, a null and a non-null do
        // not.
        if (accountKey != null ? !accountKey.equals(that.accountKey) : that.accountKey != null)
            return false;
        if (cataName != null ? !cataName.equals(that.cataName) : that.cataName != null)
            return false;
        if (cataid != null ? !cataid.equals(that.cataid) : that.cataid != null) return false;
        if (loginUrl != null ? !loginUrl.equals(that.loginUrl) : that.loginUrl != null)
            return false;
        if (otherConfig != null ? !otherConfig.equals(that.otherConfig) : that.otherConfig != null)
            return false;
        return usable != null ? usable.equals(that.usable) : that.usable == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with a multiplier of 31, null strings adding 0.
        // For example, available set to 1 with everything else null or 0 gives 1 after the next
        // line, then 31 to the seventh power, which wraps in int arithmetic to 1742810335;
        // wrapping is harmless for hashing.
        int result = accountKey != null ? accountKey.hashCode() : 0;
        result = 31 * result + available;
        result = 31 * result + (cataName != null ? cataName.hashCode() : 0);
        result = 31 * result + (cataid != null ? cataid.hashCode() : 0);
        result = 31 * result + loginId;
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        result = 31 * result + needLogin;
        result = 31 * result + (otherConfig != null ? otherConfig.hashCode() : 0);
        result = 31 * result + (usable != null ? usable.hashCode() : 0);
        return result;
    }
}
