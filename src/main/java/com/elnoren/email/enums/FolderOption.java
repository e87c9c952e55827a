/*
 * Four folder actions with int codes 0 to 3 that match their declaration order.
 */
package com.elnoren.email.enums;

/**
 * 文件夹选项
 */
public enum FolderOption {

    CREATE(0),RENAME(1),DELETE(2),DELETE_LOCAL(3);

    int type;

    FolderOption(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
