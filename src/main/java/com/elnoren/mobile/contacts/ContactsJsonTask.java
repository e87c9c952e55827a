/*
 * Background request that fetches a URL as a string and, on the main thread, parses it with Gson
 * into a TMsg<String> for the TaskCallback. requestString chooses between a plain fetch and one
 * with post parameters. parseResult builds the parameterized TMsg type, parses the text, notifies
 * the callback and then logs the raw response. The callback is optional, and every hook checks it
 * for null.
 */
package com.elnoren.mobile.contacts;

import android.os.AsyncTask;

import com.elnoren.video.support.DebugLog;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 通讯录异步请求，将返回的字符串解析为 TMsg<String>
 */
public class ContactsJsonTask extends AsyncTask<Object, Integer, String> {

    private TaskCallback callback = null;

    @Override
	protected String doInBackground(Object... params) {
		return requestString(params);
	}

	@Override
	protected void onPostExecute(String resultString) {
		parseResult(resultString);
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

	@Override
	protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
	}
	
	protected String requestString(Object... params) {
		String url = params[0].toString();
		List postParams = null;
        String strResult = null;
		// With only a URL, fetchString(url) is used; otherwise the second parameter must be a List
		// and is sent as post parameters, and anything after it is ignored.
		if (params.length == 1) {
            strResult = NetworkUtils2.fetchString(url);
        } else {
            postParams = (List) params[1];
            strResult = NetworkUtils2.fetchString(url, postParams);
        }
        return strResult;
	}

    protected void updateProgress(Integer... values) {
        if (callback != null) {
            // Only the first progress value is forwarded.
            callback.onUpdateProgress(values[0]);
        }
    }
	
	protected void parseResult(String resultString) {
		// Gson needs the full generic type so that msg is read as a String rather than an untyped
		// value.
		ParameterizedType type = newParameterizedType(TMsg.class,
                new Type[] { String.class });
        TMsg<String> result = GsonHelper.getInstance().fromJson(resultString, type);

        // The callback is notified before logging, with whatever fromJson returned for this
        // response.
        if (callback != null) {
            callback.onPostExecute(result);
        }

        if (StringUtils3.isEmpty(resultString)) {
            DebugLog.log("结果异常");
        } else {
            DebugLog.log(resultString);
        }
    }

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

    /**
     * Minimal ParameterizedType with no owner type, enough to describe a top-level generic class
     * such as TMsg<String> to Gson.
     */
    static ParameterizedType newParameterizedType(final Class raw,
                                                  final Type... args){
        return new ParameterizedType(){
            public Type[] getActualTypeArguments(){
                return args;
            }

            public Type getRawType() {
                return raw;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }


    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
    
}
