/*
 * Plain pair of an integer code and its text; the empty constructor lets callers build one and
 * fill it through the setters.
 */
package com.elnoren.mobile.common;

public class Option {
	private int code;
	private String text;
	
	public Option() {
		
	}
	
	public Option(int code, String text) {
		this.code = code;
		this.text = text;
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
