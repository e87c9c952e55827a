/*
 * Two-constant enum in which both constants pair a default value of 0 with a current value of 1,
 * readable through the public fields or the getters.
 */
package com.elnoren.email.enums;

/**
 * 账号默认值
 */
public enum Account {

    CURRENT(0,1),
    DELETE(0,1);

    public final int defaultValue;
    public final int currentValue;

    Account(int defaultValue,int currentValue){
        this.defaultValue = defaultValue;
        this.currentValue = currentValue;
    }

    public int getDefaultValue(){
        return defaultValue;
    }

    public int getCurrentValue(){
        return currentValue;
    }
}
