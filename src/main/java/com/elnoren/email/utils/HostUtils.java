/*
 * Builds the JavaMail Properties used to connect to SMTP, IMAP and POP3 servers. The static block
 * fills five templates once, in plain and SSL variants, from the ServerType default ports. Each
 * getter picks a template by searching the account token for mailbox type names, clones it and
 * writes the host into the clone. When LOCAL_SERVER_PROPERTY is set, the SMTP and IMAP getters
 * return a fresh set built from that value instead, ignoring token and host; getPop3Properties
 * does not read it.
 */
package com.elnoren.email.utils;

import android.text.TextUtils;

import com.elnoren.email.enums.MailboxType;
import com.elnoren.email.enums.ProtocolType;
import com.elnoren.email.enums.ServerType;

import java.util.Properties;

/**
 * Shared JavaMail Properties per protocol. Getters return a copy of the static object with the
 * host written into it, so concurrent callers cannot overwrite each other's host.
 */
public final class HostUtils {
    /**
     * Templates only: every getter clones before writing, so nothing here changes after the static
     * block.
     */
    private static Properties smtpProps;
    private static Properties smtpSslProps;
    private static Properties imapProps;
    private static Properties imapSslProps;
    private static Properties pop3SslProps;

    static {
        if(smtpProps==null)
            smtpProps = new Properties();
        if(smtpSslProps==null)
            smtpSslProps = new Properties();

        if(imapProps==null)
            imapProps = new Properties();
        if (imapSslProps==null)
            imapSslProps = new Properties();

        if (pop3SslProps==null)
            pop3SslProps = new Properties();

        smtpProps.setProperty("mail.smtp.port", String.valueOf(ServerType.SMTP.getDefaultPort()));
        smtpProps.setProperty("mail.smtp.auth", "true");
        smtpProps.put("mail.smtp.starttls.enable", true);
        smtpProps.put("mail.debug.quote", true);
        smtpProps.put("mail.smtp.ssl.checkserveridentity", true);

        // smtpSslProps starts as a full copy of smtpProps, so it also carries the plain port, auth
        // and STARTTLS entries, and then adds the SSL socket factory on the encrypted port. The
        // copy must come after smtpProps is filled, or those entries would be missing.
        smtpSslProps.putAll(smtpProps);
        smtpSslProps.put("mail.smtp.socketFactory.port", String.valueOf(ServerType.SMTP.getDefaultEncryptPort()));
        smtpSslProps.put("mail.smtp.socketFactory.fallback", "false");
        smtpSslProps.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");

        imapProps.setProperty("mail.store.protocol", ProtocolType.IMAP.toString());
        imapProps.setProperty("mail.imap.port", String.valueOf(ServerType.IMAP.getDefaultPort()));
        imapProps.put("mail.imap.socketFactory.port", String.valueOf(ServerType.IMAP.getDefaultPort()));
        imapProps.put("mail.debug.quote", true);
        imapProps.put("mail.imap.auth", true);
        imapProps.put("mail.imap.starttls.enable", true);
        imapProps.put("mail.imap.ssl.checkserveridentity", true);

        // Unlike the SMTP pair, the SSL IMAP template is built from scratch rather than copied
        // from imapProps, so it has no STARTTLS or debug.quote entries.
        imapSslProps.setProperty("mail.store.protocol", ProtocolType.IMAP.toString());
        imapSslProps.setProperty("mail.imap.port", String.valueOf(ServerType.IMAP.getDefaultEncryptPort()));
        imapSslProps.put("mail.imap.socketFactory.port", String.valueOf(ServerType.IMAP.getDefaultEncryptPort()));
        imapSslProps.put("mail.imap.socketFactory.fallback", "false");
        imapSslProps.put("mail.imap.auth", "true");
        imapSslProps.setProperty("mail.imap.auth.plain.disable", "true");

        imapSslProps.put("mail.imap.ssl.enable", true);
        imapSslProps.setProperty("mail.imap.auth.login.disable", "true");
        imapSslProps.put("mail.imap.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        imapSslProps.put("mail.imap.ssl.checkserveridentity", true);

        // POP3 只使用 SSL 连接
        pop3SslProps.put("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        pop3SslProps.put("mail.pop3.socketFactory.fallback", "false");
        pop3SslProps.put("mail.pop3.port", String.valueOf(ServerType.POP3.getDefaultEncryptPort()));
        pop3SslProps.put("mail.pop3.socketFactory.port", String.valueOf(ServerType.POP3.getDefaultEncryptPort()));

    }

    /**
     * Setting that points every mail account at one local mail server (a test or trial server such
     * as GreenMail): the system property holds "host:smtpPort:imapPort[:imapsPort]". When it is
     * set, the preset server names derived from the mail domain are replaced by that host (see
     * serverFor), and the getters below return plain-protocol properties for its ports instead of
     * the preset ones. "imaps" connections still use SSL and trust the local server's certificate.
     */
    public static final String LOCAL_SERVER_PROPERTY = "elnoren.mail.server";

    /**
     * Splits the setting on ':', so "localhost:3025:3143" gives three fields and
     * "localhost:3025:3143:3993" gives four. Returns null when the property is unset or empty.
     */
    private static String[] localServer() {
        String value = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.split(":");
    }

    /**
     * The server to connect to for a preset server name: the local server when the setting is
     * present, otherwise the preset name itself.
     */
    public static String serverFor(String presetHost) {
        String[] local = localServer();
        // Field 0 is the host, so with "localhost:3025:3143" set, every preset name maps to
        // "localhost".
        return local == null ? presetHost : local[0];
    }

    /**
     * Builds a new object on each call, so callers may change what they get. The setting needs at
     * least three fields, and a fourth adds an imaps host, port and ssl.trust entry for that same
     * host.
     */
    private static Properties localProperties() {
        String[] local = localServer();
        if (local == null) {
            return null;
        }
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", local[0]);
        props.setProperty("mail.smtp.port", local[1]);
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.store.protocol", ProtocolType.IMAP.toString());
        props.setProperty("mail.imap.host", local[0]);
        props.setProperty("mail.imap.port", local[2]);
        if (local.length > 3) {
            props.setProperty("mail.imaps.host", local[0]);
            props.setProperty("mail.imaps.port", local[3]);
            props.setProperty("mail.imaps.ssl.trust", local[0]);
        }
        return props;
    }

    /**
     * Chooses the SSL template when the trimmed token contains the string form of GMAIL, QQ or
     * HOTMAIL, and the plain one otherwise. OUTLOOK is not in this list, unlike in the IMAP
     * getter. Without the local setting, a null token throws at trim().
     */
    public static Properties getSmtpProperties(String token, String host){
        Properties local = localProperties();
        if (local != null) return local;
        Properties result = null;
        if (token.trim().contains(MailboxType.GMAIL.toString()) ||
                token.trim().contains(MailboxType.QQ.toString())||
                token.trim().contains(MailboxType.HOTMAIL.toString()))
            result = smtpSslProps;
        else
            result = smtpProps;
        result = (Properties) result.clone();
        result.put("mail.smtp.host", host);
        return result;
    }

    /**
     * Makes the same choice as getSmtpProperties with OUTLOOK added, so a token containing the
     * OUTLOOK type's string gets SSL IMAP here but plain SMTP there.
     */
    public static Properties getImapProperties(String token, String host){
        Properties local = localProperties();
        if (local != null) return local;
        Properties result = null;
        if (token.trim().contains(MailboxType.GMAIL.toString())
                ||token.trim().contains(MailboxType.QQ.toString())
                ||token.trim().contains(MailboxType.HOTMAIL.toString())
                ||token.trim().contains(MailboxType.OUTLOOK.toString()))
            result = imapSslProps;
        else
            result = imapProps;
        result = (Properties) result.clone();
        result.put("mail.imap.host", host);
        return result;
    }

    /**
     * Both branches pick pop3SslProps, so the token only has to be non-null for trim().
     */
    public static Properties getPop3Properties(String token, String host){
        Properties result = null;
        if (token.trim().contains(MailboxType.GMAIL.toString())
                ||token.trim().contains(MailboxType.QQ.toString())
                ||token.trim().contains(MailboxType.HOTMAIL.toString())
                ||token.trim().contains(MailboxType.OUTLOOK.toString()))
            result = pop3SslProps;
        else
            result = pop3SslProps;
        result = (Properties) result.clone();
        result.put("mail.pop3.host", host);
        return result;
    }

    /**
     * Uses the SSL template whatever the account. A null or empty host returns null, but only when
     * the local setting is absent, because that setting is checked first.
     */
    public static Properties getSmtpSslProperties(String host) {
        Properties local = localProperties();
        if (local != null) return local;
        Properties result = null;
        if (TextUtils.isEmpty(host)) return result;
        result = (Properties) smtpSslProps.clone();
        result.put("mail.smtp.host", host);
        return result;
    }

    /**
     * There is no empty check here: a null host makes Properties.put throw NullPointerException,
     * whereas getSmtpSslProperties returns null for it.
     */
    public static Properties getImapSslProperties(String host) {
        Properties local = localProperties();
        if (local != null) return local;
        Properties result = (Properties) imapSslProps.clone();
        result.put("mail.imap.host", host);
        return result;
    }
}
