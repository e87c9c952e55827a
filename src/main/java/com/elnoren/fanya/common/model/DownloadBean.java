package com.elnoren.fanya.common.model;

import java.io.File;

/**
 * Model class
 *
 * 一个待下载的课程文档：下载地址、保存位置、类型和显示名称
 */
public class DownloadBean {

	public String fileType; // 打开方式（文件类型）

	public String downloadUrl; // 下载地址

	public File filePath; // 保存位置

	public String docName; // 文档名称
}
