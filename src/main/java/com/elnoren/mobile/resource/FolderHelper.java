package com.elnoren.mobile.resource;

/**
 * The folder (FolderInfo) that a folder resource describes, under the names the group and subject
 * screens use; all read it through ResourceConverter.
 */
public class FolderHelper {

    public static FolderInfo getFolder(Resource resource) {
        return ResourceConverter.toFolderInfo(resource);
    }

    public static FolderInfo getFolderInfo(Resource resource) {
        return ResourceConverter.toFolderInfo(resource);
    }

    public static FolderInfo toFolderInfo(Resource resource) {
        return ResourceConverter.toFolderInfo(resource);
    }

    public static FolderInfo toTopicFolder(Resource resource) {
        return ResourceConverter.toFolderInfo(resource);
    }
}
