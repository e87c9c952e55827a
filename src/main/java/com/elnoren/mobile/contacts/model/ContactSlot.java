/*
 * An empty class in the contacts model package with no fields.
 */
package com.elnoren.mobile.contacts.model;

public class ContactSlot {
}
