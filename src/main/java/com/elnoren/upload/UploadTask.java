/*
 * Runs one upload as an async task. upload builds a multipart POST from the UploadFileInfo fields,
 * sends it with the WebView cookie for the URL, reports bytes sent through publishProgress, and
 * returns either the HTTP status or the server's JSON result code. onPreExecute, updateProgress
 * and onUploadFinished turn these stages into onStart, onProgress and onCompleted or onError on
 * the callbacks composite. cancel flags the entity and shuts down the HTTP client to interrupt a
 * request in progress.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.elnoren.download.CompositeDownloadListener;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.MyAsyncTask;
import com.gartetor.util.StringUtils3;
import com.elnoren.upload.entity.MultipartProgressEntity;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadTask extends MyAsyncTask<Void, Long, Integer> {
	
	private Context context;
	private String taskId;

	/**
	 * Created inside upload and kept in fields so that cancel can reach them; they stay null until
	 * upload runs, which is why cancel checks them.
	 */
	private MultipartProgressEntity multipartEntity = null;
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private boolean cancelled = false;

	private CompositeDownloadListener callbacks;
	private UploadFileInfo uploadInfo;
	/**
	 * contentLength is the full body size, fixed before sending; uploadedBytes is the last
	 * progress value. onUploadFinished compares the two.
	 */
	private long contentLength;
	private long uploadedBytes;

	/**
	 * The id is the upid, so UploadManager's id lookups match on it.
	 */
	UploadTask(Context context, UploadFileInfo info, DownloadListener downloadListener) {
		this.context = context;
		this.uploadInfo = info;
		this.taskId = info.getUpid();
		this.callbacks = new CompositeDownloadListener();
		this.callbacks.addListener(downloadListener);
	}

	/**
	 * Shares the other task's callbacks object instead of making a new one, so the copy reports to
	 * the same listeners, ManagerCallback included.
	 */
	public UploadTask(UploadTask another) throws MalformedURLException {
		this(another.context, another.uploadInfo, null);
		callbacks = another.callbacks;
	}

	@Override
	protected Integer upload(Void... params) {
		
	    // A fresh client and POST are made on each call.
	    httpClient = new DefaultHttpClient();
	    HttpContext httpContext = new BasicHttpContext();
	    String uploadUrl = uploadInfo.getUploadUrl();
	    httpPost = new HttpPost(uploadUrl);

	    CookieManager cookieManager = CookieManager.getInstance();
	    String cookie = cookieManager.getCookie(uploadUrl);
	    // Sends the cookies that Android's WebView CookieManager holds for the upload URL, so the
	    // request uses the same cookies as pages loaded in a WebView.
	    httpPost.addHeader("Cookie", cookie);
		
		int statusCode = -1;
		try {
			multipartEntity = new MultipartProgressEntity(new MultipartProgressEntity.ProgressListener() {

				@Override
				public void onProgress(long progress) {
					publishProgress(progress);
				}
			});
			// restype is always sent. The file part and each text field are added only when they
			// are non-empty.
			multipartEntity.addPart("restype", createTextPart(uploadInfo.getFileType() + ""));
			if (!StringUtils3.isEmpty(uploadInfo.getLocalPath())) {
                multipartEntity.addPart("files", new FileBody(new File(uploadInfo.getLocalPath())));
            }
			if(!StringUtils3.isEmpty(uploadInfo.getTitle())) {
				multipartEntity.addPart("title", createTextPart(uploadInfo.getTitle()));
			}
			if(!StringUtils3.isEmpty(uploadInfo.getAutor())){
				String author = uploadInfo.getAutor();
				// Text fields are cut to a fixed number of chars: author to 100, source to 300,
				// description to 600. For example, a 250-char author is sent as its first 100
				// chars.
				if (author.length() > 100) {
					author = author.substring(0, 100);
				}
				multipartEntity.addPart("author", createTextPart(author));
			}
			if(!StringUtils3.isEmpty(uploadInfo.getBooksource())){
				String publisher = uploadInfo.getBooksource();
				if (publisher.length() > 300) {
					publisher = publisher.substring(0, 300);
				}
				multipartEntity.addPart("source", createTextPart(publisher));
			}
			if(!StringUtils3.isEmpty(uploadInfo.getAbstracts())){
				String description = uploadInfo.getAbstracts();
				if (description.length() > 600) {
					description = description.substring(0, 600);
				}
				multipartEntity.addPart("description", createTextPart(description));
			}
			multipartEntity.addPart("enctype", createTextPart("multipart/form-data"));
			// Read after the last part is added so that it covers the whole body. Progress reports
			// and the completion check use it as the total.
			contentLength = multipartEntity.getContentLength();
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			statusCode = response.getStatusLine().getStatusCode();	
			
			// Only a 200 response body is parsed; any other HTTP status is returned as it is. A
			// JSON result of 1 becomes 200, and any other result is returned, e.g. 0 comes back as
			// 0, which onUploadFinished treats as an error.
			if (statusCode == 200) {
				HttpEntity resEntity = response.getEntity();
				String _response = EntityUtils.toString(resEntity);
				if (_response != null) {
					// A body that is not JSON or lacks "result" throws into the generic catch,
					// which sets the code to -1.
					JSONObject object = new JSONObject(_response);
					int result = object.getInt("result");
					if (result == 1) {
						statusCode = 200;
					} else {
						statusCode = result;
					}
				} else {
					statusCode = -1;
				}

			}

		} catch (ClientProtocolException e) {
			// Protocol and I/O failures abort the request and return whatever code was set before
			// the failure, which is -1 if none was set.
			e.printStackTrace();
			httpPost.abort();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		} catch (Exception e) {
			Log.e("UpLoadTask", "", e);
			statusCode = -1;
		} finally {
			// Runs on every path, so the client's connections are shut down once each call ends.
			httpClient.getConnectionManager().shutdown();
		}
		return statusCode;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch path, which returns null,
	 * is not expected to run.
	 */
	private ContentBody createTextPart(String plainText) {
		ContentBody contentBody = null;
		try {
			contentBody = new StringBody(plainText, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return contentBody;
	}
	
	@Override
	protected void onPreExecute() {
		callbacks.onStart(taskId);
	}
	
	@Override
	protected void updateProgress(Long... values) {
		// values[0] is the count from the entity's progress listener. It is reported against
		// contentLength and kept for the completion check.
		callbacks.onProgress(taskId, values[0], contentLength, 0);
		uploadedBytes= values[0];
	}

	@Override
	protected void onUploadFinished(Integer resultCode) {
		// Completion needs both a code of 200 and a last progress value equal to contentLength.
		// For example, 200 with a last progress of 900 of 1000 reports onError with a null
		// throwable.
		if (resultCode == 200 && uploadedBytes == contentLength) {
			callbacks.onCompleted(taskId);
		} else {
			callbacks.onError(taskId, null);
		}
	}
	
	public void addListener(DownloadListener listener) {
		callbacks.addListener(listener);
	}

	public void removeListener(DownloadListener listener) {
		callbacks.removeListener(listener);
	}

	public void detachListeners() {
		callbacks.removeAllListeners();
	}

	public DownloadListener getCallbacks() {
		return callbacks;
	}

	public String getTaskId() {
		return taskId;
	}

	/**
	 * The flag is set before the entity is touched. Both null guards cover a cancel that comes
	 * before upload has created the entity or the client.
	 */
	@Override
	public void cancel() {
		super.cancel();
		cancelled = true;
		if (multipartEntity != null)
			multipartEntity.setCancelled(cancelled);
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}

}
