/*
 * Keeps one process-wide set of mail fields (recipients, subject, body, an Email, a position and a
 * selected index) that any code reaches through getInstance(). The instance is built when the
 * class loads, and each value stays until it is overwritten.
 */
package com.elnoren.email.utils;

import com.elnoren.email.bean.Email;

import java.util.ArrayList;

public class EmailSession {
    private static final EmailSession INSTANCE = new EmailSession();
    private ArrayList<String> recipients;
    private String subject;
    private String body;
    private int position;
    private Email email;
    /**
     * Starts at -1, while position starts at 0.
     */
    private int selectedIndex = -1;

    private EmailSession(){}

    public static EmailSession getInstance(){
        return INSTANCE;
    }

    public ArrayList<String> getRecipients() {
        return recipients;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show through
     * getRecipients.
     */
    public void setRecipients(ArrayList<String> recipients) {
        this.recipients = recipients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Email getEmail() {
        return email;
    }

    public void setEmail(Email email) {
        this.email = email;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
