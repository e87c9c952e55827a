/*
 * Holds one mail attachment: a saved file path, a display name, an optional stream, a stored byte
 * count and an inline content-id flag and value. getFileSize prefers the real size of the file on
 * disk, and getAttachSize and getShowName format the stored count and shorten the name for
 * display.
 */
package com.elnoren.email.bean;

import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.FileSizeUtils;
import com.elnoren.email.utils.FileUtils2;

import java.io.InputStream;
import java.io.Serializable;

public class Attachment implements Serializable{

	/** 保存的附件路径 **/
	private String filePath;
	private String fileName;
	private InputStream inputStream;

	private long attachSize;

	private boolean isCid;//是否是cid内容
	private String  cid;

	public  String getFilePath(){
		return  filePath;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		String fileSize = "0";
		// If the saved file exists, its real size wins; when it does not, the stored attachSize is
		// shown, and otherwise the bare string "0" comes back with no unit.
		if(!StringUtils2.isEmpty(filePath) && FileUtils2.exists(filePath)){
			fileSize = convertStorage(FileSizeUtils.getFileSize(filePath));
		}else if(!FileUtils2.exists(filePath)){
			fileSize = convertStorage(attachSize);
		}
		return fileSize;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Steps by powers of 1024. GB is shown with one decimal, and MB or KB drop the decimal above
	 * 100: 1536 gives "1.5 KB", 157286400 gives "150 MB" and 500 gives "500 B".
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	
	public String getShowName(){
		if(!(fileName==null || fileName.length()<=0)){
			int count = fileName.codePointCount(0, fileName.length()); // an emoji is one character
			if(count<=8){
				return fileName;
			}else{
				// offsetByCodePoints walks back 8 code points from the end, so a surrogate pair is
				// never split; "quarterly_report.pdf" becomes "port.pdf".
				return fileName.substring(fileName.offsetByCodePoints(fileName.length(), -8));
			}
		}else{
			return "";
		}
	}

	public boolean isCid() {
		return isCid;
	}

	public void setCid(boolean isCid) {
		this.isCid = isCid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAttachSize() {
		// Zero yields an empty string rather than the "0 B" that convertStorage would give.
		return attachSize == 0 ? "" : convertStorage(attachSize);
	}

	public long getLongAttachSize() {
		return attachSize;
	}

	public void setAttachSize(long attachSize) {
		this.attachSize = attachSize;
	}


}
