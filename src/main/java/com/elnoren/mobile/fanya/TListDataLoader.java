package com.elnoren.mobile.fanya;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.TListData;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Loads one page of a course platform list: args' "url" answers {"result": 1, "msg": ...,
 * "data": {"list": [...], "allCount": n}}, read into a TListData of dataClass items. A reply
 * asking for a verification code goes to the listener. Never throws: a failure gives a TListData
 * with result false and its message.
 */
public class TListDataLoader<T> extends AsyncTaskLoader<TListData<T>> {

    private final String url;
    private final Class<T> dataClass;
    private final ApiClient.DiscussListener listener;
    private TListData<T> data;

    /**
     * refresh is handed to the listener with a verification request: whether the screen reloads
     * when the code has been entered.
     */
    private final boolean refresh;

    public TListDataLoader(Context context, Bundle args, Class<T> dataClass, boolean refresh,
                           ApiClient.DiscussListener listener) {
        super(context);
        this.url = args.getString("url");
        this.dataClass = dataClass;
        this.refresh = refresh;
        this.listener = listener;
    }

    @Override
    public TListData<T> loadInBackground() {
        Context context = getContext();
        if (StringUtils3.isEmpty(url)) {
            return error(context.getString(R.string.exception_url_is_empty));
        }
        try {
            String response = NetworkUtils2.getString(url);
            if (StringUtils3.isEmpty(response)) {
                return error(context.getString(R.string.exception_data_is_empty));
            }
            JSONObject json = new JSONObject(response);
            if (!ApiClient.checkResponse(json, context, refresh, listener)) {
                return error(json.optString("error_description"));
            }
            JSONObject page = json.optJSONObject("data");
            TListData<T> result = page == null ? new TListData<T>()
                    : GsonHelper.getInstance().<TListData<T>>fromJson(page.toString(),
                    TypeToken.getParameterized(TListData.class, dataClass).getType());
            result.setResult(json.optInt("result") == 1);
            result.setMsg(json.optString("msg"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return error(context.getString(R.string.exception_data_is_empty));
        }
    }

    private TListData<T> error(String msg) {
        TListData<T> result = new TListData<T>();
        result.setResult(false);
        result.setMsg(msg);
        return result;
    }

    @Override
    public void deliverResult(TListData<T> data) {
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
