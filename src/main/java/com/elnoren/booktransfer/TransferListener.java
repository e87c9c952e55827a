/*
 * Declares two callbacks, each receiving an ssid string.
 */
package com.elnoren.booktransfer;

public interface TransferListener {
	public void sendControl(String ssid);
	public void acceptControl(String ssid);
}
