/*
 * Connects a page's file input to an Android chooser. handleCall stores the accepted file type
 * from the JSON on the WebClient. onActivityResult for the chooser request then hands the picked
 * or captured file to the upload callback held by the WebClient and clears that callback.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.video.support.DebugLog;
import com.gartetor.ui.WebClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_FILEINPUTTYPE")
public class FileInputAction extends BaseJsProtocalExecutor {

	public static final int REQUEST_FILE_CHOOSER = 12;

	public FileInputAction(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleCall(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			String type = json.optString("type");
			// This only records the type; no chooser is opened here.
			webClient.setFileInputType(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE_CHOOSER) {
			ValueCallback<Uri> uploadFiled = webClient.getUploadCallback();
			// Without a pending callback no page is waiting for a file, so the result is dropped.
			if (uploadFiled == null) return;
			Uri uri = null;
			
			if (data != null && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}
			
			// No returned data: the picture was taken with the camera into the capture path
			if (uri == null && data == null && resultCode == Activity.RESULT_OK) {
				File filePath = new File(webClient.getCapturePath() == null ? "" : webClient.getCapturePath());
				if (filePath.exists()) {
					uri = Uri.fromFile(filePath);
					// The media scanner broadcast makes the new photo visible to other apps, such
					// as a gallery.
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				}
			}
			DebugLog.log("path:" + webClient.getCapturePath() + ", " + uri);
			// The callback receives null on cancel or when no file was found, which ends the
			// page's pending file request.
			uploadFiled.onReceiveValue(uri);
			// Clearing the callback means each chooser result is delivered only once.
			webClient.setUploadCallback((com.tencent.smtt.sdk.ValueCallback) null);
		}
	}

}
