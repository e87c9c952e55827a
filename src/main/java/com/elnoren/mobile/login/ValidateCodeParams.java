package com.elnoren.mobile.login;

/**
 * The account an invitation code belongs to, from the code check reply: its uid or puid (0 when
 * not given).
 */
public class ValidateCodeParams {

    private int uid;
    private int puid;

    public int getUid() {
        return uid;
    }

    public int getPuid() {
        return puid;
    }
}
