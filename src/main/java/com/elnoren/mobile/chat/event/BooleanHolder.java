/*
 * Wraps one boolean flag; the field is public, so any holder can reassign it.
 */
package com.elnoren.mobile.chat.event;

public class BooleanHolder {
    public boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
      return flag;
    }
}
