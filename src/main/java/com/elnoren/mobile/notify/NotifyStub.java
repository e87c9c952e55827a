/*
 * Declares an empty public class in the notify package, with no fields or methods.
 */
package com.elnoren.mobile.notify;

public class NotifyStub {
}
