package com.elnoren.mobile.clouddisk;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.AppUrls;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils2;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local files to the cloud one after another (multipart field "file" to the upload
 * address). The result has status 1 and, as data, the ThirdCloudData of every file in the order
 * given when all of them were uploaded; otherwise status 0, a message and the files uploaded so far.
 * A cancelled task sends no further file.
 */
public class CloudUploadTask extends AsyncTask<Void, Integer, Result> {

	private List<String> localPaths;
	private CloudUploadCallback callback;
	private String destination;
	private String folderId;
	private String puid;

	public CloudUploadTask(List<String> localPaths) {
		this.localPaths = localPaths;
	}

	/**
	 * The cloud folder the files go to, by path and/or id (fields "destination" and "folderId");
	 * without them the cloud keeps the files in its default upload folder.
	 */
	public void setDestination(String destination, String folderId) {
		this.destination = destination;
		this.folderId = folderId;
	}

	/** The user whose cloud disk keeps the files (field "puid"). */
	public void setOwner(String puid) {
		this.puid = puid;
	}

	public void setCallback(CloudUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		ArrayList<ThirdCloudData> uploaded = new ArrayList<ThirdCloudData>();
		result.setData(uploaded);
		int total = localPaths.size();
		for (int i = 0; i < total && !isCancelled(); i++) {
			File file = new File(localPaths.get(i));
			if (!file.exists()) {
				result.setStatus(0);
				result.setMessage("文件不存在");
				return result;
			}
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
			entity.addPart("file", new FileBody(file));
			try {
				if (!TextUtils.isEmpty(destination)) {
					entity.addPart("destination", new StringBody(destination, Charset.forName("UTF-8")));
				}
				if (!TextUtils.isEmpty(folderId)) {
					entity.addPart("folderId", new StringBody(folderId, Charset.forName("UTF-8")));
				}
				if (!TextUtils.isEmpty(puid)) {
					entity.addPart("puid", new StringBody(puid, Charset.forName("UTF-8")));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			String response = NetworkUtils2.post(AppUrls.UPLOAD_URL, entity);
			result.setRawData(response);
			ThirdCloudData data = null;
			String message = "上传失败";
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					data = ThirdCloudData.fromJson(json);
					message = json.optString("errorMsg", message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (data == null || TextUtils.isEmpty(data.getObjectId())) {
				result.setStatus(0);
				result.setMessage(message);
				return result;
			}
			uploaded.add(data);
			publishProgress(i + 1, total);
		}
		result.setStatus(1);
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (callback != null) {
			callback.onProgress(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (callback != null) {
			callback.onComplete(result);
		}
	}

	public interface CloudUploadCallback {
		void onStart();

		void onProgress(int progress, int max);

		void onComplete(Result result);
	}
}
