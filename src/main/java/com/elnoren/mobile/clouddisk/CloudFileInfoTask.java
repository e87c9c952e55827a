package com.elnoren.mobile.clouddisk;

import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the cloud for the state of one file by its cloud object id. The reply is handed over as it
 * came: a JSON object whose "status" is "success" (then "download" is the file's address),
 * "converting" or "waiting"; null when the request failed.
 */
public class CloudFileInfoTask extends AsyncTask<Void, Integer, String> {

	private String objectId;
	private Listener listener;

	public CloudFileInfoTask(String objectId) {
		this.objectId = objectId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Address of the file state request: the cloud API's fileStatus with the object id. */
	static String getFileStatusUrl(String objectId) {
		try {
			return ApiUrls.getServer() + "/apis/cloud/fileStatus?objectid="
					+ URLEncoder.encode(objectId == null ? "" : objectId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return NetworkUtils2.getContent(getFileStatusUrl(objectId));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null) {
			listener.onProgress(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(String json) {
		if (listener != null) {
			listener.onComplete(json);
		}
	}

	public interface Listener {
		void onStart();

		void onProgress(int progress, int total);

		void onComplete(String json);
	}
}
