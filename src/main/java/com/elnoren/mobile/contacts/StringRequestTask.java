/*
 * Background task that fetches a URL as a string and passes the raw text, unparsed, to an optional
 * TaskCallback on the main thread. Only onPreExecute and onPostExecute reach the callback.
 */
package com.elnoren.mobile.contacts;

import android.os.AsyncTask;

import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.TaskCallback;

public class StringRequestTask extends AsyncTask<Object, Integer, String> {

	private TaskCallback callback = null;

    @Override
	protected String doInBackground(Object... params) {
		return requestString(params);
	}

	@Override
	protected void onPostExecute(String result) {
        notifyResult(result);
	}

	@Override
	protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
	}
	
	protected String requestString(Object... params) {
		// Only the first parameter is read, through toString; further parameters do not change the
		// request.
		String url = params[0].toString();
        String strResult = null;
		if (params.length == 1) {
            strResult = NetworkUtils2.fetchString(url);
        } else {
            strResult = NetworkUtils2.fetchString(url);
        }
        return strResult;
	}
	
	protected void notifyResult(String result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
    
}
