package com.gartetor.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One sentence of a speech recognition result: its number, whether it is the last one, where it
 * begins and ends, and its words.
 */
public class SpeechInfo {

	private int numberOfSententce;
	private boolean lastSententce;
	private int begin;
	private int end;
	private final List<WordInfo> words = new ArrayList<WordInfo>();

	public void setNumberOfSententce(int numberOfSententce) {
		this.numberOfSententce = numberOfSententce;
	}

	public void setLastSententce(boolean lastSententce) {
		this.lastSententce = lastSententce;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void addWords(WordInfo word) {
		words.add(word);
	}

	public List<WordInfo> getWords() {
		return words;
	}
}
