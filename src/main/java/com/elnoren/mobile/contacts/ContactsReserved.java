/*
 * Declares ContactsReserved, a public class with no fields or methods.
 */
package com.elnoren.mobile.contacts;

public class ContactsReserved {
}
