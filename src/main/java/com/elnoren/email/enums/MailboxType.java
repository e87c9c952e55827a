/*
 * Lists mailbox providers: toString gives each one's mail domain and getValue its SMTP host or a
 * host prefix.
 */
package com.elnoren.email.enums;

/**
 * 邮箱类型
 */
public enum MailboxType {

    ELNOREN,QQ,GMAIL,HOTMAIL,OUTLOOK,NORMAL,NETEASY163,NETEASY126;

    @Override
    public String toString() {
        switch (this){
            case ELNOREN:
                return "elnoren.com";
            case QQ:
                return "qq.com";
            case GMAIL:
                return "gmail.com";
            case HOTMAIL:
                return "hotmail.com";
            case OUTLOOK:
                return "outlook.com";
            case NETEASY126:
                return "126.com";
            case NETEASY163:
                return "163.com";
        }

        // Only NORMAL reaches this and gets its constant name.
        return super.toString();
    }

    public String getValue(){
        // ELNOREN maps to a full SMTP host, while OUTLOOK and NORMAL give a prefix ending in a
        // dot.
        switch (this){
            case ELNOREN:
                return "smtp.exmail.qq.com";
            case OUTLOOK:
                return "smtp-mail.";

            case NORMAL:
                return "smtp.";


        }

        // Every other constant returns its bare constant name, for example QQ gives QQ, since
        // super.toString() is Enum's and bypasses the domain mapping above.
        return super.toString();
    }
}
