/*
 * Describes a rectangular media region on a page by its left-top and right-bottom corners, a type
 * code, and a backing file path and file type, all exposed through plain getters and setters.
 */
package com.elnoren.reader.document;

import android.graphics.Rect;

public class MultimediaPage {
	
	/**
	 * Codes meant for the type field; setType stores any int without checking it against these.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_LINK  = 2;
	public static final int TYPE_VIDEO = 3;
	
	private int index = 0;
	private int lefttop_x = 0;
	private int lefttop_y = 0;
	private int rightbottom_x = 0;
	private int rightbottom_y = 0;
	private int type;
	private String filePath;
	private String fileType;
	
	/**
	 * Prints only the index and corners, leaving out type, filePath and fileType.
	 */
	@Override
	public String toString(){
		String result = "index:"+ this.index 
				+ ", left-top (x:" + this.lefttop_x + ", y:" + this.lefttop_y + ")"
				+", rightbottom (x:"+ this.rightbottom_x + ", y:" + this.rightbottom_y +")" ;
		return result;
	}
	
	/**
	 * Passes the corners as left, top, right, bottom exactly as stored, without reordering them,
	 * so the setters must keep left-top above and left of right-bottom for a non-empty Rect.
	 */
	public Rect rect() {
		return new Rect(lefttop_x, lefttop_y, rightbottom_x, rightbottom_y);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLeftTopX() {
		return lefttop_x;
	}

	public void setLeftTopX(int lefttop_x) {
		this.lefttop_x = lefttop_x;
	}

	public int getLeftTopY() {
		return lefttop_y;
	}

	public void setLeftTopY(int lefttop_y) {
		this.lefttop_y = lefttop_y;
	}

	public int getRightBottomX() {
		return rightbottom_x;
	}

	public void setRightBottomX(int rightbottom_x) {
		this.rightbottom_x = rightbottom_x;
	}

	public int getRightBottomY() {
		return rightbottom_y;
	}

	public void setRightBottomY(int rightbottom_y) {
		this.rightbottom_y = rightbottom_y;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

}
