/*
 * A Serializable holder for three lists of contact persons. getAllUserList concatenates them, and
 * updateCata stamps each person with a per-list cata value.
 */
package com.elnoren.mobile.contacts.bean;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CataPersons implements Serializable {

    /**
     * Any of the three lists may be null; both getAllUserList and updateCata skip a null list.
     */
    private List<ContactPersonInfo> innerUsers;
    private List<ContactPersonInfo> ownerUsers;
    private List<ContactPersonInfo> otherUsers;

    public List<ContactPersonInfo> getInnerUsers() {
        return innerUsers;
    }

    public void setInnerUsers(List<ContactPersonInfo> innerUsers) {
        this.innerUsers = innerUsers;
    }

    public List<ContactPersonInfo> getOwnerUsers() {
        return ownerUsers;
    }

    public void setOwnerUsers(List<ContactPersonInfo> ownerUsers) {
        this.ownerUsers = ownerUsers;
    }

    public List<ContactPersonInfo> getOtherUsers() {
        return otherUsers;
    }

    public void setOtherUsers(List<ContactPersonInfo> otherUsers) {
        this.otherUsers = otherUsers;
    }

    /**
     * Returns a new list on each call, holding inner, owner and other users in that order.
     * Duplicates are kept and nothing is copied deeply. When all three lists are null, the result
     * is empty.
     */
    public List<ContactPersonInfo> getAllUserList() {
        List<ContactPersonInfo> memberList = new ArrayList<>();
        if (innerUsers != null) {
            memberList.addAll(innerUsers);
        }
        if (ownerUsers != null) {
            memberList.addAll(ownerUsers);
        }
        if (otherUsers != null) {
            memberList.addAll(otherUsers);
        }
        return memberList;
    }

    /**
     * Writes cata 1 for inner, 2 for owner and 4 for other users. A person who is in more than one
     * list ends up with the value of the last list that holds them.
     */
    public void updateCata(){
        if(innerUsers != null){
            for(ContactPersonInfo p: innerUsers){
                p.setCata(1);
            }
        }
        if(ownerUsers != null){
            for(ContactPersonInfo p: ownerUsers){
                p.setCata(2);
            }
        }
        if(otherUsers != null){
            for(ContactPersonInfo p: otherUsers){
                p.setCata(4);
            }
        }
    }

}
