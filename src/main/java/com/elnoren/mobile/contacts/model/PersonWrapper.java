/*
 * Wraps one ContactPersonInfo given at construction and returns it through a getter.
 */
package com.elnoren.mobile.contacts.model;

import com.elnoren.mobile.contacts.ContactPersonInfo;

public class PersonWrapper {

  private ContactPersonInfo personInfo;

  public PersonWrapper(ContactPersonInfo info) {
    personInfo = info;
  }

  public ContactPersonInfo getPersonInfo() {
    return personInfo;
  }
}
