/*
 * Background task that requests a URL with the given name-value params, parses the reply into a
 * Response<Group>, and hands the result to an optional TaskCallback. Set params and listener
 * before the task runs, because doInBackground reads params and the pre and post hooks read
 * listener. When parsing yields null, a failed Response is built whose message depends on network
 * availability, so the callback gets a non-null result.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

import org.apache.http.NameValuePair;

public class FetchGroupTask extends MyAsyncTask<String, Void, Response<Group>> {
    
    private Context context;
    private List<NameValuePair> params;
    private TaskCallback listener;

    public FetchGroupTask(Context context, List<NameValuePair> params) {
        this.context = context;
        this.params = params;
    }
    
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(listener!=null)listener.onPreExecute();
    }

    @Override
    protected Response<Group> doInBackground(String... urls) {
        // Only urls[0] is used. A missing or empty array fails with NullPointerException instead
        // of fetching nothing.
        if (urls == null || urls.length <= 0) {
            throw new NullPointerException("Task's url should not be null");
        }
        Response<Group> response =
                GroupParser.parseGroupDetail(NetworkUtils2.getContent(urls[0],
                        params));
        // Fallback failure: result is false, and the message resource is chosen by whether the
        // network is reachable.
        if (response == null) {
            response = new Response<Group>();
            response.setResult(false);
            if (NetworkUtils2.isNetworkAvailable(context)) {
                response.setMsg(context
                        .getString(R.string.message_add_user_error));
            } else {
                response.setMsg(context
                        .getString(R.string.message_no_network));
            }
        }
        return response;
    }
    
    @Override
    protected void onPostExecute(Response<Group> response) {
        super.onPostExecute(response);
        if(listener!=null)listener.onPostExecute(response);
    }



    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

}
