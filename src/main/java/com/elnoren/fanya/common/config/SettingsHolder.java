/*
 * Holds a string value plus locked and hidden flags, both false initially.
 */
package com.elnoren.fanya.common.config;

public class SettingsHolder {

	public String value;
	public boolean locked = false;
	public boolean hidden = false;

}
