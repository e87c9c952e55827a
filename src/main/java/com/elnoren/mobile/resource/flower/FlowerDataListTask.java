package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POSTs the cataids and keys of the resources (comma separated, in the same order) to the flower
 * entry given to start and hands the FlowerDataList of the reply to the callback; a failed request
 * gives result 0 with the error message.
 */
public class FlowerDataListTask extends MyAsyncTask<String, Void, FlowerDataList> {

    private final Context context;
    private List<Resource> resources;

    public FlowerDataListTask(Context context) {
        // Only the application context is kept, so the task does not hold on to an activity while
        // it runs.
        this.context = context.getApplicationContext();
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    @Override
    protected FlowerDataList doInBackground(String... params) {
        StringBuilder cataids = new StringBuilder();
        StringBuilder keys = new StringBuilder();
        for (Resource resource : resources) {
            // A separator goes in only after the first item. Both builders share this test, so the
            // nth cataid lines up with the nth key. For example, two resources give cataids "a,b"
            // and keys "x,y".
            if (keys.length() > 0) {
                cataids.append(',');
                keys.append(',');
            }
            cataids.append(resource.getCataid());
            keys.append(resource.getKey());
        }
        // An empty resource list sends both fields as empty strings.
        List<NameValuePair> pairs = ApiUrls.buildNameValuePairs(new String[]{"cataids", "keys"},
                new Object[]{cataids.toString(), keys.toString()});
        FlowerDataList result = null;
        try {
            String json = NetworkUtils2.getContent(ApiUrls.getUserFlowerUrl(params[0]), pairs);
            if (!StringUtils3.isEmpty(json)) {
                // A blank reply leaves result null. So does a network or parse exception, which is
                // only printed.
                result = GsonHelper.getInstance().fromJson(json, FlowerDataList.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure ends here. Network availability is checked only after the request failed,
        // to choose between the no-network message and the fetch-error message.
        if (result == null) {
            result = new FlowerDataList();
            result.setResult(0);
            result.setErrorMsg(context.getString(NetworkUtils2.isNetworkAvailable(context)
                    ? R.string.exception_data_get_error : R.string.message_no_network));
        }
        return result;
    }

    @Override
    protected void onPostExecute(FlowerDataList result) {
        // Without a callback, the result is dropped.
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
