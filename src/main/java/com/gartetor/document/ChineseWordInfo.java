package com.gartetor.document;

/**
 * One recognised word of a spoken sentence and its pronunciation score.
 */
public class ChineseWordInfo {

	private String word;
	private int score;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
