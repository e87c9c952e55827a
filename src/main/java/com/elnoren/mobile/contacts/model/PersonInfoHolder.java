/*
 * Wraps a single ContactPersonInfo, set once at construction and exposed through a getter.
 */
package com.elnoren.mobile.contacts.model;

import com.elnoren.mobile.contacts.ContactPersonInfo;

public class PersonInfoHolder {

    private ContactPersonInfo personInfo;

    public PersonInfoHolder(ContactPersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }
}
