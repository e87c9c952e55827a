/*
 * Bucket for a contacts index: one heading string and the persons filed under it, parcelable so a
 * list of buckets can be passed between components. compareTo puts empty headings first, then
 * headings starting with an ASCII capital A to Z, then all other headings, with plain string order
 * within each class. sortPersonInfo orders the members with ContactPersonInfo.compareTo.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactPersonGroup implements Parcelable,Comparable{
    private String headPinyin;
    private ArrayList<ContactPersonInfo> personList;

    public ContactPersonGroup(String headPinyin){
        this.headPinyin = headPinyin;
        this.personList = new ArrayList<>();
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public void setHeadPinyin(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public ArrayList<ContactPersonInfo> getPersonList() {
        return personList;
    }

    public void setPersonList(ArrayList<ContactPersonInfo> personList) {
        this.personList = personList;
    }

    public void addPersonInfo(ContactPersonInfo info){
        // There is no duplicate check, and the list keeps insertion order until sortPersonInfo is
        // called.
        personList.add(info);
    }

    public void sortPersonInfo() {
        Collections.sort(personList);
    }

    @Override
    public int compareTo(Object object) {
        if(TextUtils.isEmpty(this.headPinyin)){
            return TextUtils.isEmpty(((ContactPersonGroup) object).headPinyin) ? 0 : -1;
        }
        ContactPersonGroup other = (ContactPersonGroup) object;
        if(TextUtils.isEmpty(other.headPinyin)){
            return 1;
        }
        // Example: the headings "#", "B", "" and "A" sort to "", "A", "B", "#".
        if(isLetter(this.headPinyin) == isLetter(other.headPinyin)){
            return this.headPinyin.compareTo(other.headPinyin);
        }else{
            return isLetter(headPinyin) ? -1 : 1;
        }
    }

    protected ContactPersonGroup(Parcel in) {
        headPinyin = in.readString();
        personList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headPinyin);
        dest.writeTypedList(personList);
    }

    public static final Parcelable.Creator<ContactPersonGroup> CREATOR = new Parcelable.Creator<ContactPersonGroup>() {
        @Override
        public ContactPersonGroup createFromParcel(Parcel in) {
            return new ContactPersonGroup(in);
        }

        @Override
        public ContactPersonGroup[] newArray(int size) {
            return new ContactPersonGroup[size];
        }
    };

    public static int getCharCode(String s){
        // Throws on a null or empty string; compareTo only reaches isLetter after both emptiness
        // checks.
        return s.charAt(0);
    }

    public static boolean isLetter(String s) {
        int code = getCharCode(s);
        // Accepts char codes 65 to 90, the ASCII capitals. Lowercase letters and non-Latin
        // characters count as non-letters.
        return code > 64 && code < 91;
    }
}
