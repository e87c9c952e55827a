/*
 * Holds a page's text as an array of LineInfo together with the file id, and builds strings,
 * boundary records and log output from those lines. A null or empty line array yields empty
 * results, and getLines also replaces null with an empty array.
 */
package com.elnoren.reader.document;

/**
 * 当前页内的文字信息，按行存储。
 */
public class PageWordInfo {
	public int fileID = 0;
	public LineInfo[] lines;

	@Override
	public String toString() {
		String result = "";
		String queryInfo = "fileID:" + this.fileID + ", ";
		if (this.lines != null && lines.length > 0) {
			result = "{";
			for (int i = 0; i < lines.length; i++) {
				if (i == lines.length - 1) {
					result = result + "{" + queryInfo + lines[i].toString()
							+ "}";
				} else {
					result = result + "{" + queryInfo + lines[i].toString()
							+ "},";
				}
			}
			result += "}";
		} else {
			result = "{" + queryInfo + "}";
		}
		return result;
	}

	/**
	 * Yields "fileID|contentID|offset" from the first word of the first line, which must therefore
	 * have words.
	 */
	public String getFirstWordRecord() {
		String result = "";
		if (lines != null && lines.length > 0) {
			result = fileID + "|" + lines[0].firstWordToRecord();
		}
		return result;
	}

	public String getLastWordRecord() {
		String result = "";
		if (lines != null && lines.length > 0) {
			result = fileID + "|"
					+ lines[lines.length - 1].lastWordToRecord();
		}
		return result;
	}

	/**
	 * Takes the first spos words across lines, adding two spaces after each line it finishes; e.g.
	 * lines of 3 and 4 words with spos 5 give 3 words, "  ", then 2 words, while spos 3 ends with
	 * the separator because the break only comes on the next line. Each line's words array must be
	 * non-null.
	 */
	public String subString(int spos) {
		String result = "";
		if (lines != null && lines.length > 0) {
			int index = 0;
			LineInfo temLineInfo = null;
			WordInfo word = null;
			breakFlag: for (int i = 0; i < lines.length; i++) {
				temLineInfo = lines[i];
				for (int j = 0; j < temLineInfo.words.length; j++) {
					if (index < spos) {
						word = temLineInfo.words[j];
						result += word.toWord();
						index++;
					} else {
						break breakFlag;
					}
				}
				if (i != lines.length - 1) {
					result += "  ";
				}
			}
		}
		return result;
	}

	public String toWord() {
		String result = "";
		if (lines != null && lines.length > 0) {
			result = "{";
			for (int i = 0; i < lines.length; i++) {
				if (i == lines.length - 1) {
					result = result + "[" + lines[i].toWord() + "]";
				} else {
					result = result + "[" + lines[i].toWord() + "],";
				}
			}
			result = result + "}";
		}
		return result;
	}

	public int lineCount() {
		int count = 0;
		if (lines != null) {
			count = lines.length;
		}
		return count;
	}

	public void printLog(String funcTag) {
		if (lines != null && lines.length > 0) {
			for (int i = 0; i < lines.length; i++) {
				LineInfo li = lines[i];
				li.printLog(funcTag);
			}
		}
	}
	
	public LineInfo[] getLines(){
		if(lines == null){
			lines = new LineInfo[0];
		}
		return lines;
	}
}
