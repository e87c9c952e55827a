/*
 * Mail protocols coded 0 to 2, whose toString gives the lowercase protocol name.
 */
package com.elnoren.email.enums;

/**
 * 连接协议
 */
public enum ProtocolType {

    SMTP(0),IMAP(1),POP3(2);

    private int protocol;

    ProtocolType(int protocol){

        this.protocol = protocol;
    }

    public int getProtocol(){

        return protocol;
    }

    @Override
    public String toString() {
        switch (this){

            case SMTP:
                return "smtp";
            case IMAP:
                return "imap";
            case POP3:
                return "pop3";
        }

        // Not reached by the three declared constants; smtp is the fallback.
        return "smtp";
    }

}
