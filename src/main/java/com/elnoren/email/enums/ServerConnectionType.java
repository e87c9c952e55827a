/*
 * Plain or encrypted connection choice, coded 0 and 1 and returned by getConnectionType.
 */
package com.elnoren.email.enums;

/**
 * 连接类型
 */
public enum  ServerConnectionType {

    NONENCRYPTION(0),ENCRYPTION(1);

    private int connectionType;

    ServerConnectionType(int connectionType){
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }
}
