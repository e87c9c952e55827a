/*
 * A friend list, typed as a TList of ContactPersonInfo, that carries one extra integer count next
 * to its items.
 */
package com.elnoren.mobile.contacts.bean;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.to.TList;

import java.io.Serializable;

public class TFriendList extends TList<ContactPersonInfo> implements Serializable {
    /**
     * A plain value that is separate from the list items and is not derived from their number.
     */
    private int careFriendsCount;

    public int getCareFriendsCount() {
        return careFriendsCount;
    }

    public void setCareFriendsCount(int careFriendsCount) {
        this.careFriendsCount = careFriendsCount;
    }
}
