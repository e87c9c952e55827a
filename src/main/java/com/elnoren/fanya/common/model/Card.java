/*
 * Course node card bean ordered by cardorder, with a toString listing its main fields.
 */
package com.elnoren.fanya.common.model;

/**
 * Model class
 */
public class Card extends BaseGearBean implements Comparable<Card> {

	private static final long serialVersionUID = -3311642835249410011L;

	public String knowledgeid; // 节点id

	public String title; // 节点标题

	public String description; // 节点描述

	public int cardorder; // 节点顺序

	public String theme; // 主题

	public int cardIndex;

	public String knowledgeTitile; // 节点标题


	@Override
	public int compareTo(Card that) {
		// Sorts ascending by cardorder: orders 2 and 5 give -3, so the card with order 2 sorts
		// first.
		return this.cardorder - that.cardorder;
	}

	@Override
	public String toString() {
		return "Card [knowledgeid=" + knowledgeid + ", title=" + title + ", description=" + description + ", cardorder=" + cardorder + ", theme=" + theme + "]";
	}

	@Override
	public void parseJsonData() {
		super.parseJsonData();
	}

	@Override
	public String appendUrlParms() {
		// Returns null where the base class returns an empty string.
		return null;
	}
}
