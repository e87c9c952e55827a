package com.elnoren.mobile.contacts;

/**
 * Result of loading contact details from the server: onSuccess with the loaded person, or onError
 * when the request failed.
 */
public interface ContactLoadCallback {

    void onSuccess(ContactPersonInfo personInfo);

    void onError();
}
