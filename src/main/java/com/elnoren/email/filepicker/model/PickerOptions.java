package com.elnoren.email.filepicker.model;

/**
 * 文件选择的设置
 */
public class PickerOptions {
    /** 0 单选，1 多选 **/
    public int selectionMode = 0;
    /** 0 只能选文件，1 只能选文件夹，其他值两者都可以 **/
    public int selectionType = 0;
    /** 最多可选个数，0 表示不限 **/
    public int maxCount = 0;
}
