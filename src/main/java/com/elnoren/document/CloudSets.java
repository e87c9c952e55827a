/*
 * Holds three cloud sync switches as ints, each starting at 1.
 */
package com.elnoren.document;

public class CloudSets {

	public int autoCloud;				//自动云同步总开关

	public int cloudNote;				//笔记云同步开关
	public int cloudBookMark;			//书签云同步开关

	public CloudSets() {
		autoCloud = 1;
		cloudNote = 1;
		cloudBookMark = 1;
	}
}
