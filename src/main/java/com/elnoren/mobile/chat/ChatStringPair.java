/*
 * Plain mutable pair of strings. Both fields start null and are stored without checks.
 */
package com.elnoren.mobile.chat;

public class ChatStringPair {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
