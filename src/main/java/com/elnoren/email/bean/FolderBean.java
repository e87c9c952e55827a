/*
 * A holder for one mail folder of an account: its local id, display and server names, type and
 * unread count.
 */
package com.elnoren.email.bean;

/**
 * 邮件文件夹（FolderTable 一行）
 */
public class FolderBean {
    private int folderId;
    private int uid;
    /** 显示名（去掉前缀路径） **/
    private String folderName;
    /** 服务器上的完整名称 **/
    private String fullName;
    /** 文件夹类型，自定义文件夹为 100 **/
    private int folderType;
    private int unReadMailCount;

    public FolderBean() {
    }

    /**
     * fullName is set to the same value as folderName, so a folder built this way has the same
     * display and server name until setFullName changes it.
     */
    public FolderBean(int folderId, String folderName, int folderType) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.fullName = folderName;
        this.folderType = folderType;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setUnReadMailCount(int unReadMailCount) {
        this.unReadMailCount = unReadMailCount;
    }
}
