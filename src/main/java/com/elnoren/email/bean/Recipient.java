/*
 * A contact that can be picked as a recipient: a name, an address, pinyin spellings of the name
 * and a tick state. It is Serializable, so it can be passed in an Intent or Bundle. Contacts are
 * equal when their addresses match, ignoring case.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * 收件人（联系人）
 */
public class Recipient implements Serializable {
    private String name;
    private String email;
    /** 姓名全拼 **/
    private String fullpinyin;
    /** 姓名简拼 **/
    private String simplepinyin;
    /** 选择收件人界面的勾选状态 **/
    private boolean select;

    public Recipient() {
    }

    public Recipient(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public Recipient(String name, String email, String fullpinyin, String simplepinyin) {
        this.name = name;
        this.email = email;
        this.fullpinyin = fullpinyin;
        this.simplepinyin = simplepinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && email != null && email.equalsIgnoreCase(((Recipient) o).email);
    }

    @Override
    public int hashCode() {
        // The address is lowercased before hashing, so addresses that equals treats as equal
        // regardless of case also get the same hash.
        return email == null ? 0 : email.toLowerCase().hashCode();
    }
}
