/*
 * Fetches a mission status on a background thread and hands it to a listener on the main thread.
 * onPreExecute calls onStart, doInBackground builds the URL, performs the request and parses the
 * JSON, and onPostExecute passes the bean to onResult. The listener must be set before execute, or
 * it misses onStart.
 */
package com.elnoren.mobile.chat.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;

public class MissionStatusTask extends AsyncTask<String, Void, MissionStatusBean> {


    public Context context;

    private MissionTaskListener listener;

    @Override
    protected MissionStatusBean doInBackground(String... params) {
        return loadMissionStatus(params);
    }

    @Override
    protected void onPostExecute(MissionStatusBean result) {
        deliverResult(result);
    }

    /**
     * params[0] is required. params 1 and 2 default to empty strings, and param 3 defaults to
     * "20". For example, execute("m1") requests with ("m1", "", "", "20").
     */
    protected MissionStatusBean loadMissionStatus(String... params) {
        MissionStatusBean bean = new MissionStatusBean();
        // This fallback bean is returned when the response is empty or parses to null, so the
        // listener still gets a bean carrying this message.
        bean.setMessage("访问网络出错");
        // 请求接口
        String getUrl = ApiUrls.getMissionStatusUrl(params[0], params.length > 1 ? params[1] : "",
                params.length > 2 ? params[2] : "",
                params.length > 3 ? params[3] : "20");
        String s = NetworkUtils2.getString(getUrl);
        if (s != null && s.length() > 0) {
            MissionStatusBean parsed = GsonHelper.getInstance().fromJson(s, MissionStatusBean.class);
            if (parsed != null) {
                return parsed;
            }

        }
        return bean;
    }

    protected void deliverResult(MissionStatusBean result) {
        // Calls AtomicTask's own onPostExecute and then notifies the listener, if one is set.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setListener(MissionTaskListener listener) {
        this.listener = listener;
    }

    public interface MissionTaskListener {

        void onStart();

        void onResult(MissionStatusBean result);
    }
}
