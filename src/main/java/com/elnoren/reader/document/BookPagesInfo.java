package com.elnoren.reader.document;

/**
 * A reading position in a reflowed (EPUB) book as the native engine records it: the record string
 * "fileId|position" of the first word of a page. Passed to and from the engine, so its field is
 * public.
 */
public class BookPagesInfo {
	public String record;

	public BookPagesInfo() {
	}

	public BookPagesInfo(String record) {
		this.record = record;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	@Override
	public String toString() {
		return "BookPagesInfo [record=" + record + "]";
	}
}
