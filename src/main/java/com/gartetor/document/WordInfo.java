package com.gartetor.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a recognised sentence: where it begins and its candidate readings.
 */
public class WordInfo {

	private int begin;
	private final List<ChineseWordInfo> chineseWordInfos = new ArrayList<ChineseWordInfo>();

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void addChineseWordInfos(ChineseWordInfo info) {
		chineseWordInfos.add(info);
	}

	public List<ChineseWordInfo> getChineseWordInfos() {
		return chineseWordInfos;
	}
}
