/*
 * Holds one group entry's display values as plain mutable fields with no validation or behaviour.
 * Each getter returns exactly what its setter last stored, and unset fields keep Java defaults: 0
 * for ints and null for strings.
 */
package com.elnoren.mobile.group.bean;

public class GroupItemInfo {
	/**
	 * state, type, flag and level are bare ints with no range checks here, so any meaning given to
	 * particular values lives in the callers.
	 */
	private int state;
	private String title;
	private int type;
	private int score;
	private String summary;
	private int flag;
	private int total;
	private int level;
	private String url;
	private String label;
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}		
	
}
