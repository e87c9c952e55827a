package com.gartetor.ui;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * What a web page screen offers to the handlers of the page's JS protocols: its web view,
 * calls back into the page's script, its loading state and file chooser, and navigation.
 */
public interface WebClient {

	WebView getWebView();

	/** Runs a piece of script in the page. */
	void executeJs(String script);

	void loadJs(String script);

	/** Answers the page's call of the protocol with a JSON string. */
	void executeJsCallback(String protocolName, String jsonData);

	void invokeJsCallback(String protocolName, String jsonData);

	void sendToJs(String protocolName, String jsonData);

	/** Tells the page that the protocol has been dealt with. */
	void notifyProtocol(String protocolName);

	/** Raises a named client event (such as CLIENT_REFRESH_EVENT) in the page. */
	void fireEvent(String eventName);

	void dispatchEvent(String eventName);

	/** Runs the option a toolbar button or menu entry of the page carries. */
	void executeOption(String option);

	void onSegmentSelected(String option);

	void openUrl(String url, String title, String option);

	void showLoading();

	void showLoading(String message);

	void hideLoading();

	void showMessage(String message);

	void setFileInputType(String type);

	ValueCallback<Uri> getUploadCallback();

	void setUploadCallback(ValueCallback<Uri> callback);

	/** Where a picture taken for the page's file input is written. */
	String getCapturePath();

	void goBackOrForward(int steps);

	void reload();
}
