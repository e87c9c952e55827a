/*
 * Carries one mail server's login and connection settings between the code that reads and writes
 * them. Each field is set and read through its own accessor, with no checks, conversion or
 * defaults beyond Java's own: 0, null and false. Because the class implements Serializable and no
 * field is transient, a serialized instance includes the password and the token along with
 * everything else.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * 邮件服务器设置（ServerTable 一行）
 */
public class ServerInfo implements Serializable {
    private int uid;
    private String loginName;
    private String password;
    /** 连接方式，取值见 ServerConnectionType **/
    private int connectionType;
    /**
     * Host name of the server; it stays null until setServerName is called.
     */
    private String serverName;
    /**
     * Stored exactly as given; 0 means it was never set, because nothing here fills in a default
     * for the protocol.
     */
    private int port;
    /**
     * Kept as a bare int; this class gives no meaning to its values.
     */
    private int authType;
    private String authToken;
    /** 协议，取值见 ProtocolType **/
    private int protocol;
    /** 是否需要身份验证 **/
    private boolean validate;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }
}
