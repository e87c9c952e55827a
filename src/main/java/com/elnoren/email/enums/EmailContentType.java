/*
 * Maps three constants to the lowercase strings alternative, mixed and related, returned by
 * getValue.
 */
package com.elnoren.email.enums;

/**
 * 类型
 */
public enum EmailContentType {
    ALTERNATIVE("alternative"), MIXED("mixed"), RELATED("related");

    private String value ;
    EmailContentType(String i){
        this.value = i;
    }
    public String getValue() {
        return value;
    }
}
