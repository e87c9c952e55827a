/*
 * Plain holder for a key string and a value string, filled when LoginTask parses the login JSON
 * into TData<LoginData>.
 */
package com.elnoren.mobile.login;

public class LoginData {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
