package com.elnoren.email.utils;

/**
 * Callback for folder operations, with result methods for int, string and key/value plus a failure
 * path.
 */
public interface FolderCallback{
    public void onIntResult(int result);
    public void onStringResult(String result);
    public void onKeyValue(String key, String value);
    public void onFailure(String errorMesage);
}
