/*
 * Holds one laid-out character: its code point, stream position (contentID and offset), line and
 * global indexes, box and font attributes. It turns the box into android Point and Rect values,
 * each optionally shifted by an origin px, py. toRecord gives the "contentID|offset" key that
 * PageWordInfo's boundary records are built from.
 */
package com.elnoren.reader.document;

import android.graphics.Point;
import android.graphics.Rect;

public class WordInfo {

	public int index;// 总计数据索引（全局）
	public int lineIndex;// 记录当前行索引
	public int totalWords;// 当前整体文档总字数
	public int WordUnicod = 0;
	public int contentID = 0;// 内容流ID，默认值为0
	public int offset = 0;
	public int x = 0;// 默认值为0
	public int y = 0;// 默认值为0
	public int width = 10;// 字宽，默认值为10
	public int height = 10;// 字高，默认值为10
	public int lineHeight = 10;// 行高，默认值为10

	public int fontSize; // 字号
	public int titleType; // 标题级别
	public short Bold;// 是否加粗
	public boolean isItalic;// 是否斜体

	@Override
	public String toString(){
		String result = "index:"+ this.index
				+", lineIndex:"+ this.lineIndex
				+ ", lineHeight:" + this.lineHeight
				+ ", WordUnicod:"+ this.WordUnicod +"="+ unicodeToWord(WordUnicod)
				+ ", contentID:" + this.contentID
				+ ", offset:"+ this.offset +", x:" + this.x + ", y:" + this.y
				+", width:"+ this.width +", height:" + this.height ;
		return result;
	}
	
	public String toRecord(){
		return contentID + "|"+ offset;
	}
	
	public String toWord(){
		return (char)WordUnicod + "";
	}
	
	public String unicodeToWord(int unicode){
		return (char)unicode + "";
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	/**
	 * Copies the position, size and index fields, but not fontSize, titleType, Bold or isItalic.
	 */
	public void setWordInfo(WordInfo wi) {
		this.index = wi.index;
		this.lineIndex = wi.lineIndex;
		this.totalWords = wi.totalWords;
		this.WordUnicod = wi.WordUnicod;
		this.contentID = wi.contentID;
		this.offset = wi.offset;
		this.x = wi.x;
		this.y = wi.y;
		this.width = wi.width;
		this.height = wi.height;
		this.lineHeight = wi.lineHeight;
	}

	public boolean isFirst() {
		return index == 0;
	}

	/**
	 * Depends on totalWords being set; while it is left at 0, this compares index with -1.
	 */
	public boolean isLast() {
		return index == (totalWords - 1);
	}

	public Point getXY() {
		return getXY(0, 0);
	}

	public Point getSize() {
		return new Point(width, lineHeight);
	}

	public Rect getRect() {
		return getRect(0, 0);
	}
	
	public int getLineHeight(){
		return this.lineHeight;
	}

	/**
	 * Uses lineHeight, not height, for the bottom edge; e.g. x 10, y 20, width 8, lineHeight 16
	 * shifted by (5, 0) gives Rect(15, 20, 23, 36).
	 */
	public Rect getRect(int px, int py) {
		int sx = x + px;
		int sy = y + py;
		return new Rect(sx, sy, width + sx, lineHeight + sy);
	}

	public Point getXY(int px, int py) {
		return new Point(x + px, y + py);
	}

	public int getRight() {
		return getRight(0);
	}

	public int getRight(int px) {
		return x + px + width;
	}

	public Point getCenterXY() {
		return getCenterXY(0, 0);
	}

	/**
	 * Halves with integer division, so a width of 9 puts the center 4 px in from the left edge.
	 */
	public Point getCenterXY(int px, int py) {
		int cx = x + width / 2 + px;
		int cy = y + lineHeight / 2 + py;
		return new Point(cx, cy);
	}
}
