package com.elnoren.document;

/**
 * A note or highlight of an EPUB book as stored in the bookNote table: the book, the content file,
 * the start and end content ids and offsets of the marked text, its type and colour, the date
 * and time it was made and the note text.
 */
public class BookNote {
	private String bookId;
	private int fileId;
	private int bContentId;
	private int eContentId;
	private int bOffset;
	private int eOffset;
	private int type;
	private int color;
	private long date;
	private long time;
	private String note;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getbContentId() {
		return bContentId;
	}

	public void setbContentId(int bContentId) {
		this.bContentId = bContentId;
	}

	public int geteContentId() {
		return eContentId;
	}

	public void seteContentId(int eContentId) {
		this.eContentId = eContentId;
	}

	public int getbOffset() {
		return bOffset;
	}

	public void setbOffset(int bOffset) {
		this.bOffset = bOffset;
	}

	public int geteOffset() {
		return eOffset;
	}

	public void seteOffset(int eOffset) {
		this.eOffset = eOffset;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
