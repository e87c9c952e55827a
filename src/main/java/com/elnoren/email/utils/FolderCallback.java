package com.elnoren.email.utils;

/**
 * Callback for IMAP folder operations (ImapMailService): created, renamed, deleted, or failed with
 * the FolderOption type of the operation.
 */
public interface FolderCallback{
    public void onCreated(String folderName);
    public void onRenamed(String oldFolderName, String newFolderName);
    public void onDeleted(String folderName);
    public void onFailed(int option);
}
