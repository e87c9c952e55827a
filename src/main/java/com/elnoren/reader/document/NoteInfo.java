/*
 * Records one note or selection span by its start and end word positions, each a content-stream id
 * plus an offset, along with the code point and line index of each end and the owning page, book
 * and file ids. setStartWord and setEndWord copy those values from WordInfo objects; a first
 * setStartWord call also seeds the end, so the span starts one word long. hasWord, selectedLines
 * and isContainWordInfo then read the span, treating -1 as unset, and init resets every field so
 * the object can be reused.
 */
package com.elnoren.reader.document;

public class NoteInfo {
	public int index = -1; // 标记共享数据索引
	public int curPageID = -1; // 记录当前选择内容的页码ID;
	public int curBookId = -1; // 记录当前选择内容所属书的id号
	public int curFileId = -1; // 记录当前选择内容文件的id号
	public int type = NoteStyle.NOTE_TYPE_NULL; // 笔记类型
	public int s_contentID = -1; // 记录标注的内容的起始流位置
	public int s_offset = -1; // 记录标注的内容的起始流位置在整个内容的偏移位置
	public int e_contentID = -1; // 记录标注的内容的终止流位置
	public int e_offset = -1; // 记录标注的内容的终止流位置在整个内容的偏移位置

	public int status = 1; // 笔记的状态
	public int colorIndex = 0; // 记录标注颜色索引

	/**
	 * Set only through setStartWord or setUnicodID_S, and read back by toString and
	 * getWordBeginAndEnd.
	 */
	private int s_unicodID = -1; // 记录首字unicode号
	private int e_unicodID = -1; // 记录尾字unicode号

	private int s_lineIndex = -1;
	private int e_lineIndex = -1;

	private String noteTag = ""; // 记录笔记nodeTag

	public String toString() {
		
		String result = "index:" + index + ", curPageID:" + curPageID
				+ ", curBookId:" + curBookId + ", curFileId:"
				+ curFileId + ", type:" + type + ", s_contentID:";
		result += s_contentID + ", s_offset:" + s_offset + ", e_contentID:"
				+ e_contentID + ", e_offset:" + e_offset + ", status:";
		result += status + ", colorIndex:" + colorIndex + ", s_unicodID:"
				+ s_unicodID + "=" + unicodeToString(s_unicodID) + ", e_unicodID:";
		result += e_unicodID + "=" + unicodeToString(e_unicodID) + ", s_lineIndex:"
				+ s_lineIndex + ", e_lineIndex:" + e_lineIndex;
		return result;
	}

	private String unicodeToString(int unicodID) {
		return (char)unicodID + "";
	}
	
	public String getWordBeginAndEnd() {
		String result = s_unicodID+"="+unicodeToString(s_unicodID)+"<<==>>";
		result += e_unicodID+"="+unicodeToString(e_unicodID);
		return result;
	}

	public String getNoteBeginAndEndInfo() {
		return "s_contentID:" + s_contentID + ", s_offset:" + s_offset
				+ ", e_contentID:" + e_contentID + ", e_offset:" + e_offset;
	}

	/**
	 * A span counts when the start is set and either the start stream precedes the end stream, or
	 * both share a stream with a positive offset gap or with no end offset; e.g. start (1,3) and
	 * end (1,3) give a gap of 0 and return false, as does a start stream after the end stream.
	 */
	public boolean hasWord() {
		boolean result = false;
		if (s_contentID != -1) {
			if (s_contentID < e_contentID) {
				result = true;
			} else if (s_contentID == e_contentID) {
				if (s_offset > -1 && (e_offset - s_offset) > 0) {
					result = true;
				} else if (s_offset > -1 && e_offset < 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Counts lines inclusively from the stored line indexes, e.g. 2 to 4 gives 3. With both unset
	 * it returns 1 only for a start-only span, and it returns 0 for any other mix.
	 */
	public int selectedLines() {
		int result = 0;
		if (s_lineIndex == -1 && e_lineIndex == -1) {
			if (e_contentID < 0 && e_offset < 0 && s_contentID >= 0
					&& s_offset >= 0) {// 笔记只标识一个起始行
				result = 1;
			}
		} else if (s_lineIndex > -1 && e_lineIndex > -1) {
			result = 1 + (e_lineIndex - s_lineIndex);
		}
		return result;
	}

	/**
	 * Unlike the field defaults, the line indexes reset to 0, so selectedLines() returns 1 right
	 * after init().
	 */
	public void init() {
		index = -1;
		curPageID = -1;
		curBookId = -1;
		curFileId = -1;
		type = NoteStyle.NOTE_TYPE_NULL;
		s_contentID = -1;
		s_offset = -1;
		e_contentID = -1;
		e_offset = -1;
		status = 1;
		colorIndex = 0;
		s_unicodID = -1;
		e_unicodID = -1;
		s_lineIndex = 0;
		e_lineIndex = 0;
		noteTag = "";
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public void setPageID(int pageId) {
		this.curPageID = pageId;
	}

	public int getPageID() {
		return this.curPageID;
	}

	public void setBookID(int curBookId) {
		this.curBookId = curBookId;
	}

	public int getBookID() {
		return this.curBookId;
	}

	/**
	 * The note id shares storage with the book id, so setting one overwrites the other.
	 */
	public void setNoteID(int curNoteID) {
		setBookID(curNoteID);
	}

	public int getNoteID() {
		return getBookID();
	}

	public void setFileID(int fileId) {
		this.curFileId = fileId;
	}

	public int getFileID() {
		return this.curFileId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setContentID_S(int ContentID_S) {
		this.s_contentID = ContentID_S;
	}

	public int getContentID_S() {
		return this.s_contentID;
	}

	public void setOffset_S(int s_offset) {
		this.s_offset = s_offset;
	}

	public int getOffset_S() {
		return this.s_offset;
	}

	public void setContentID_E(int ContentID_E) {
		this.e_contentID = ContentID_E;
	}

	public int getContentID_E() {
		return this.e_contentID;
	}

	public void setOffset_E(int e_offset) {
		this.e_offset = e_offset;
	}

	public int getOffset_E() {
		return this.e_offset;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public int getColorIndex() {
		return this.colorIndex;
	}

	public void setUnicodID_S(int s_unicodID) {
		this.s_unicodID = s_unicodID;
	}

	public int getUnicodID_S() {
		return this.s_unicodID;
	}

	public void setUnicodID_E(int e_unicodID) {
		this.e_unicodID = e_unicodID;
	}

	public int getUnicodID_E() {
		return this.e_unicodID;
	}

	public void setLineIndex_S(int s_lineIndex) {
		this.s_lineIndex = s_lineIndex;
	}

	public int getLineIndex_S() {
		return s_lineIndex;
	}

	public void setLineIndex_E(int e_lineIndex) {
		this.e_lineIndex = e_lineIndex;
	}

	public int getLineIndex_E() {
		return e_lineIndex;
	}

	public void setNoteTag(String noteTag) {
		this.noteTag = noteTag;
	}

	public String getNoteTag() {
		return this.noteTag;
	}

	public void setStartWord(WordInfo wordInfo) {
		this.s_contentID = wordInfo.contentID;
		this.s_offset = wordInfo.offset;
		this.s_unicodID = wordInfo.WordUnicod;
		this.s_lineIndex = wordInfo.getLineIndex();

		if (!this.existEndWord()) {
			// 尚无尾字时，用首字初始化尾字
			setEndWord(wordInfo);
		}
	}

	public void setEndWord(WordInfo wordInfo) {
		this.e_contentID = wordInfo.contentID;
		this.e_offset = wordInfo.offset;
		this.e_unicodID = wordInfo.WordUnicod;
		this.e_lineIndex = wordInfo.getLineIndex();
	}

	public boolean existBeginWord() {
		return this.s_contentID >= 0;
	}

	public boolean existEndWord() {
		return this.e_contentID >= 0;
	}

	/**
	 * Inclusive test against the span: streams strictly between start and end match wholly, the
	 * start stream matches from s_offset on, the end stream matches up to e_offset, and a
	 * single-stream span needs both bounds; e.g. span (2,5)-(4,3) holds (3,0), (2,7) and (4,3) but
	 * not (2,4) or (4,4).
	 */
	public boolean isContainWordInfo(WordInfo wordInfo) {
		int contentID = wordInfo.contentID;
		int offset = wordInfo.offset;
		if (this.s_contentID < contentID && this.e_contentID > contentID) {
			return true;
		} else if (this.s_contentID == contentID
				&& contentID == this.e_contentID) {
			if (this.s_offset <= offset && this.e_offset >= offset) {
				return true;
			}
		} else if (this.s_contentID == contentID) {
			if (this.s_offset <= offset) {
				return true;
			}
		} else if (this.e_contentID == contentID) {
			if (this.e_offset >= offset) {
				return true;
			}
		}
		return false;
	}
	
}
