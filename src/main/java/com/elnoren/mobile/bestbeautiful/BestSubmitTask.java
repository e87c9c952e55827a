/*
 * Uploads a user's work as a multipart POST. submit validates the SubmitInfo, builds the request
 * with the common headers and the stored cookie, and streams the parts through a
 * progress-reporting entity. It returns the server's reply body. Progress percentages and the
 * final string reach the TaskCallback. A validation failure returns a message string in place of a
 * reply, and abortRequest can stop an in-flight request.
 */
package com.elnoren.mobile.bestbeautiful;

import android.os.AsyncTask;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.bestbeautiful.ui.SubmitInfo;
import com.elnoren.mobile.util.MultipartProgressEntity;
import com.elnoren.video.support.DebugLog;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskCallback;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 上传作品的异步任务
 */
public class BestSubmitTask extends AsyncTask{
	/**
	 * Holds the reply body; it stays null when the status is not 200 or an I/O error occurs.
	 */
	private String response = null;
	private String tag = getClass().getSimpleName().toString();
	private MultipartProgressEntity entity = null;
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private boolean stopRequested = false;
	private TaskCallback listener = null;
    private Thread creatorThread = null;
    /**
     * Set from the entity's content length before the request runs, since the progress listener
     * divides by it.
     */
    private long totalBytes;

	public BestSubmitTask() {
		super();
		creatorThread = Thread.currentThread();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return submit((SubmitInfo[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Integer[])values);
	}
	
	@Override
	protected void onPreExecute() {
		if(listener != null){
			listener.onPreExecute();
		}
	}

	protected String submit(SubmitInfo... params){
		SubmitInfo info = params[0];
		String path = info.getImagePath();
		String content = info.getContent();
		String displayName = info.getDisplayName();
		String department = info.getDepartment();
		String phone = info.getPhone();
		String email = info.getEmail();

		// These checks return a message string as the result instead of contacting the server; at
		// least one of image or text is required.
		if (StringUtils3.isEmpty(path) && StringUtils3.isEmpty(content)) {
			return new String("图片文字请至少其一");
		}
		boolean name = false;
		boolean depart = false;
		boolean phon = false;
		if(!StringUtils3.isEmpty(department)){
			depart =  true;
		}
		if(!StringUtils3.isEmpty(phone)){
			phon = true;
		}
		if(!StringUtils3.isEmpty(displayName)){
			name = true;
		}
        // Name, department and phone are all required; email is optional.
        if(!depart || !phon || !name){
        	return new String("填写个人信息不完整");
        }
		// Checked before any connection is opened, so a task cancelled by now returns null without
		// network use.
		if(isCancelled()){
			return null;
		}
		httpClient = new DefaultHttpClient();
		HttpContext context = new BasicHttpContext();
		final String url = AppUrls.BEST_SUBMIT_URL;
		httpPost = new HttpPost(url);
		NetworkUtils2.addCommonHeaders(httpPost);
		// Copies the cookie that CookieManager holds for the submit URL onto the request.
		String cookie = CookieManager.getInstance().getCookie(url);
		httpPost.addHeader("Cookie", cookie);
		try {
			entity = new MultipartProgressEntity(new MultipartProgressEntity.ProgressListener() {
				@Override
				public void onProgress(long n) {
					// n is bytes written so far; e.g. 512 of 2048 bytes publishes 25.
					publishProgress(new Integer[]{(int) ((n / (float) totalBytes) * 100)});
				}
			});
			if(!StringUtils3.isEmpty(path)){
				entity.addPart("file", new FileBody(new File(path)));
			}
			if(!StringUtils3.isEmpty(content)){
				entity.addPart("content", toTextBody(content));
			}
			if(!StringUtils3.isEmpty(displayName)){
				entity.addPart("displayName", toTextBody(displayName));
			}
			if(!StringUtils3.isEmpty(phone)){
				entity.addPart("phone", toTextBody(phone));
			}
			if(!StringUtils3.isEmpty(department)){
				entity.addPart("department", toTextBody(department));
			}
			if(!StringUtils3.isEmpty(email)){
				entity.addPart("email", toTextBody(email));
			}
			// Must come after every addPart and before execute, so progress is computed against
			// the final total.
			totalBytes = entity.getContentLength();
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost, context);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else if (statusCode != HttpStatus.SC_OK) {
				DebugLog
						.log(getClass().toString(), "url:" + url + " status:"
								+ httpResponse.getStatusLine());
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Aborting releases the connection after a protocol or I/O failure.
			httpPost.abort();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		} finally {
			// Each submit creates its own client, so its connection manager is shut down whether
			// or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Encodes text parts as UTF-8; if that throws, null is returned and passed to addPart.
	 */
	private ContentBody toTextBody(String value) {
		StringBody body = null;
		try {
			body = new StringBody(value, Charset.forName(HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return body;
	}

	protected void reportProgress(Integer... values) {
		if(listener != null){
			listener.onUpdateProgress(values[0]);
		}
	}

	/**
	 * The listener is kept after delivery here, unlike in the BestLibs tasks.
	 */
	protected void deliverResult(String result) {
		if(listener != null){
			listener.onPostExecute(result);
		}
		if(StringUtils3.isEmpty(result)){
			DebugLog.print("结果异常");
		}else{
			DebugLog.print(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		abortRequest();
	}
	
	/**
	 * Public, so an upload can also be stopped directly. Only a request that exists and is not
	 * already aborted is aborted, and any exception is logged.
	 */
	public void abortRequest() {
        try {
        	if(httpPost != null && !httpPost.isAborted()){
        		httpPost.abort();
        	}
        } catch (Exception localException) {
        	DebugLog.print(" 中断线程异常");
        }
    }

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	public boolean isStopRequested() {
		return stopRequested;
	}
	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}
	
}
