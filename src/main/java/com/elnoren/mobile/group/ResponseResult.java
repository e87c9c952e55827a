/*
 * Serializable holder for a single checkTime long, set and read through its getter and setter.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class ResponseResult implements Serializable {

    private long checkTime;

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

}
