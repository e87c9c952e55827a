/*
 * Represents one laid-out text line: its box and index plus the WordInfo array it is built from,
 * from which it derives text, boundary words and width. The text methods cast each WordUnicod to
 * char and concatenate, and return an empty string when words is null. getWordInfo and the record
 * helpers instead assume words is set and non-empty.
 */
package com.elnoren.reader.document;

import android.util.Log;

public class LineInfo {
	public int index = 0;
	public int x = 0;
	public int y = 0;
	public int Width = 0;
	public int Height = 0;
	public int RealwordNum = 0;
	public WordInfo[] words;

	public WordInfo wordInfo;

	/**
	 * Emits one bracketed group per word, each repeating the line fields before the word's own,
	 * joined by "],". printLog splits on that separator so each word is logged as its own entry.
	 */
	public String toString() {
		String result = "";
		String info = "index:" + this.index + ", x:" + this.x + ", y:" + this.y
				+ ", Width:" + this.Width + ", Height:" + this.Height
				+ ", RealwordNum:" + this.RealwordNum + ", ";
		if (this.words != null) {
			for (int i = 0; i < words.length; i++) {
				if (i == words.length - 1) {
					result += "[" + info + words[i].toString() + "]";
				} else {
					result += "[" + info + words[i].toString() + "],";
				}
			}
		} else {
			result = info;
		}
		return result;
	}

	public String toLineWord() {
		String result = "";

		if (words == null)
			return result;
		for (int i = 0; i < words.length; i++) {
			result += (char) words[i].WordUnicod + "";
		}
		return result;
	}

	/**
	 * Keeps words whose offset lies in the inclusive range spos..epos, in array order; e.g.
	 * offsets 4,5,6,7 with spos 5 and epos 6 give the characters at 5 and 6.
	 */
	public String getLineSubString(int spos, int epos) {
		String result = "";
		if (words == null)
			return result;
		WordInfo temWord = null;
		for (int i = 0; i < words.length; i++) {
			temWord = words[i];
			if (temWord.offset >= spos && temWord.offset <= epos) {
				result += (char) words[i].WordUnicod + "";
			}
		}
		return result;
	}

	/**
	 * Returns the match, also cached in wordInfo, or null on a miss; words must not be null here.
	 */
	public WordInfo getWordInfo(int offset) {
		wordInfo = null;
		for (int i = 0; i < words.length; i++) {
			WordInfo temWord = words[i];
			if (temWord.offset == offset) {
				wordInfo = temWord;
				break;
			}
		}
		return wordInfo;
	}

	public String firstWord() {
		String result = "";
		if (words == null)
			return result;
		for (int i = 0; i < words.length; i++) {
			if (i == 1)
				break;
			result += (char) words[i].WordUnicod + "";
		}
		return result;
	}

	public String lastWord() {
		String result = "";
		if (words == null)
			return result;
		// Walks back from the last word and stops on reaching the second-to-last, so at most one
		// character, the last one, is taken.
		for (int i = words.length - 1; i >= 0; i--) {
			if (i == words.length - 2)
				break;
			result += (char) words[i].WordUnicod + "";
		}
		return result;
	}

	public WordInfo firstWordInfo() {
		WordInfo result = null;
		if (words == null)
			return result;
		for (int i = 0; i < words.length; i++) {
			if (i == 1) // 读取第一个文字
				break;
			result = words[i];
		}
		return result;
	}

	/**
	 * Needs at least one word: firstWordInfo returns null for a null or empty array, and toRecord
	 * is then called on that result.
	 */
	public String firstWordToRecord() {
		return firstWordInfo().toRecord();
	}

	public String lastWordToRecord() {
		return lastWordInfo().toRecord();
	}

	public WordInfo lastWordInfo() {
		WordInfo result = null;
		if (words == null)
			return result;
		for (int i = words.length - 1; i >= 0; i--) {
			if (i == words.length - 2) // 读取倒数第一个文字
				break;
			result = words[i];
		}
		return result;
	}

	/**
	 * Measures from the first word's left edge to the last word's right edge, and needs a
	 * non-empty array when words is set; e.g. first x 10, last x 90 with width 12 gives 102 - 10 =
	 * 92.
	 */
	public int allWordsWidth() {
		if (words == null) {
			return Width;
		}
		int from_x = words[0].x;
		int last_to_x = (words[words.length - 1].x + words[words.length - 1].width);
		return last_to_x - from_x;
	}

	public String toWord() {
		String result = "";
		if (words == null)
			return result;
		for (int i = 0; i < words.length; i++) {
			result += words[i].toWord();
		}
		return result;
	}

	public void printLog(String PrintTag) {
		printArray(PrintTag, this.toString().split("],"));
	}

	/**
	 * A null tag falls back to the tag "PageWordInfo".
	 */
	private void printArray(String printTag, String[] result) {
		for (int i = 0; i < result.length; i++) {
			if (printTag == null || printTag == "") {
				Log.d("PageWordInfo", result[i]);
			} else {
				Log.d(printTag, result[i]);
			}
		}
	}
}
