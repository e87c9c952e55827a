/*
 * Sends one HTTP request in the background and reduces the JSON reply to its integer "result"
 * field, which onPostExecute passes to the callback. execute takes a URL and an optional content
 * string. A list set through setParams takes precedence and is POSTed. Otherwise non-empty content
 * is parsed into parameters and POSTed, and empty content leads to a GET that honours the
 * encrypted flag. Every failure path ends as 0.
 */
package com.elnoren.mobile.rss;

import android.text.TextUtils;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RssPostTask extends MyAsyncTask<String, String, Integer> {
	private TaskCallback listener;
	/**
	 * When set, the content argument given to execute is ignored.
	 */
	private List<NameValuePair> params;
	private boolean encrypted;
	
	public void setParams(List<NameValuePair> params){
		this.params = params;
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public TaskCallback getListener() {
		return this.listener;
	}
	
	@Override
	protected Integer doInBackground(String... params){
		String url = params[0];
		String content = params.length > 1 ? params[1] : null;
		
		// A null URL gives 0 without any request being made.
		if (url == null)
			return 0;
		
		int result = 0;
		if (this.params == null){
			result = requestUrl(url, content);
		} else {
			result = requestWithParams(url, this.params);
		}
		
		return result;
	}
	
	public int requestUrl(String url, String content){
		String response = null;
		// Null or empty content means a GET; the encrypted flag is used only on this path.
		if(TextUtils.isEmpty(content)) {
			response = NetworkUtils2.getContent(url, encrypted);
		} else {
			return requestWithParams(url, NetworkUtils2.parseParams(content));
		}
		return parseResult(response);
	}
	
	public int requestWithParams(String url, List<NameValuePair> params){
		String response = NetworkUtils2.postContent(url, params);
		return parseResult(response);
	}
	
	private int parseResult(String response){
		// An empty reply, a reply that is not JSON, or a missing "result" key all give 0 (the
		// optInt default), so the callback cannot tell them apart.
		if (StringUtils3.isEmpty(response) == false){
			try{
				JSONObject json = new JSONObject(response);
				return json.optInt("result");
			} catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null){
			listener.onPostExecute(result);
		}
		
		// Cleared so the callback fires at most once.
		listener = null;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
}
