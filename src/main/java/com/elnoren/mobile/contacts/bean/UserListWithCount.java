/*
 * Pairs a list of contact persons with an integer count, exposed as public fields.
 */
package com.elnoren.mobile.contacts.bean;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;

public class UserListWithCount {
    public ArrayList<ContactPersonInfo> users;
    /**
     * Stored as given; it is not checked against users.size().
     */
    public int count;

    public UserListWithCount(ArrayList<ContactPersonInfo> users, int count) {
        this.users = users;
        this.count = count;
    }
}
