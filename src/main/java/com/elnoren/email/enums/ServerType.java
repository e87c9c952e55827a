/*
 * Each server protocol carries its well-known plain port and its encrypted port, for example IMAP
 * 143 and 993, SMTP 25 and 465.
 */
package com.elnoren.email.enums;

/**
 * 默认配置
 */
public enum  ServerType {

    IMAP(143,993),
    SMTP(25,465),
    WebDAV(80,443),
    POP3(110,995);

    public final int defaultPort;
    public final int defaultEncryptPort;

    ServerType(int defaultPort,int defaultEncryptPort){

        this.defaultPort = defaultPort;
        this.defaultEncryptPort = defaultEncryptPort;
    }

    public int getDefaultPort(){

        return defaultPort;
    }

    public int getDefaultEncryptPort() {
        return defaultEncryptPort;
    }
}
