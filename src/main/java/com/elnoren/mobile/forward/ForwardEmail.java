/*
 * Holds an email to forward, with a subject, a body and three address arrays (receivers, copy-to
 * and secret-to), and passes it between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the five fields in the same fixed order, so a new field has to go into the
 * same position in both.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardEmail implements Parcelable {
    /**
     * These fields have package access, so classes in this package can set them directly without
     * using the setters.
     */
    String subject;
    String content;
    String[] addressRecievers;
    String[] addressCopyTos;
    String[] addressSecretTo;

    public String[] getAddressCopyTos() {
        return addressCopyTos;
    }

    public void setAddressCopyTos(String[] addressCopyTos) {
        this.addressCopyTos = addressCopyTos;
    }

    public String[] getAddressRecievers() {
        return addressRecievers;
    }

    public void setAddressRecievers(String[] addressRecievers) {
        this.addressRecievers = addressRecievers;
    }

    public String[] getAddressSecretTo() {
        return addressSecretTo;
    }

    public void setAddressSecretTo(String[] addressSecretTo) {
        this.addressSecretTo = addressSecretTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subject);
        dest.writeString(this.content);
        // writeStringArray records a null array as a -1 length, and createStringArray returns null
        // for it, so an unset address array stays null after unparceling rather than becoming
        // empty.
        dest.writeStringArray(this.addressRecievers);
        dest.writeStringArray(this.addressCopyTos);
        dest.writeStringArray(this.addressSecretTo);
    }

    /**
     * Leaves every field null; the parcel round trip keeps those nulls.
     */
    public ForwardEmail() {
    }

    protected ForwardEmail(Parcel in) {
        this.subject = in.readString();
        this.content = in.readString();
        this.addressRecievers = in.createStringArray();
        this.addressCopyTos = in.createStringArray();
        this.addressSecretTo = in.createStringArray();
    }

    public static final Parcelable.Creator<ForwardEmail> CREATOR = new Parcelable.Creator<ForwardEmail>() {
        @Override
        public ForwardEmail createFromParcel(Parcel source) {
            return new ForwardEmail(source);
        }

        @Override
        public ForwardEmail[] newArray(int size) {
            return new ForwardEmail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
