/*
 * Loads a page of message items from a URL in the background and returns a MessageTDataList. It
 * never throws to the caller. The URL and optional form pairs come from the Bundle keys "url" and
 * "nameValuePairs". The request type is chosen by which inputs are present. An empty URL, a blank
 * response, or any exception becomes a result with result 0 and an error message. A successful
 * parse always has a non-null data object and list. onStartLoading forces a load, so each start
 * runs a fresh fetch instead of reusing a delivered result.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class MessageTDataLoader  extends AsyncTaskLoader {
    protected Context context;
    protected String url;
    protected List<NameValuePair> nameValuePairs;
    protected MultipartEntity multipartEntity;
    private Class dataClass;
    protected boolean cacheEnabled;
    /**
     * Defaults to false. Only the third constructor sets it, and only the nameValuePairs request
     * uses it.
     */
    protected boolean forceRefresh;

    public MessageTDataLoader(Context context, Bundle bundle, Class dataClass, boolean cacheEnabled) {
        super(context);
        this.context = context;
        this.url = bundle.getString("url");
        // The unchecked cast assumes the Bundle holds a serializable List of NameValuePair, or
        // nothing, which gives null.
        this.nameValuePairs = (List<NameValuePair>) bundle
                .getSerializable("nameValuePairs");
        this.dataClass = dataClass;
        this.cacheEnabled = cacheEnabled;
    }

    public MessageTDataLoader(Context context, Bundle bundle, MultipartEntity multipartEntity, Class dataClass, boolean cacheEnabled) {
        super(context);
        this.context = context;
        this.url = bundle.getString("url");
        this.nameValuePairs = (List<NameValuePair>) bundle
                .getSerializable("nameValuePairs");
        this.multipartEntity = multipartEntity;
        this.dataClass = dataClass;
        this.cacheEnabled = cacheEnabled;
    }

    public MessageTDataLoader(Context context, Bundle bundle, Class dataClass, boolean cacheEnabled,boolean forceRefresh) {
        super(context);
        this.context = context;
        this.url = bundle.getString("url");
        this.nameValuePairs = (List<NameValuePair>) bundle
                .getSerializable("nameValuePairs");
        this.dataClass = dataClass;
        this.cacheEnabled = cacheEnabled;
        this.forceRefresh = forceRefresh;
    }

    public MessageTDataList fetchData() {
        MessageTDataList data = null;
        try {
            String result;
            // Returns an error result before any network call.
            if (StringUtils3.isEmpty(url)) {
                data = buildErrorResult(context, null,
                        context.getString(R.string.exception_url_is_empty));
                return data;
            }
            // nameValuePairs wins over multipartEntity. If both are set, the entity is ignored,
            // and the plain request runs only when neither is set.
            if (nameValuePairs != null) {
                result = NetworkUtils2.requestWithParams(url, nameValuePairs, cacheEnabled,
                        forceRefresh);
            } else if (multipartEntity != null) {
                result = NetworkUtils2.requestWithEntity(url,
                        multipartEntity, cacheEnabled);
            } else {
                result = NetworkUtils2.request(url, cacheEnabled);
            }

            // A blank body is reported as a data error rather than parsed.
            if (StringUtils3.isBlank(result)) {
                data = buildErrorResult(
                        context,
                        null,
                        context.getString(R.string.exception_data_get_error));
                return data;
            }

            data = GsonHelper.getInstance().fromJson(result, MessageTDataList.class);
            // Fills a missing data object and list so callers can iterate without null checks. If
            // fromJson returns null, the call here throws and the catch turns it into an error
            // result.
            if (data.getData() == null) {
                data.setData(new MessageTList());
            }
            if (data.getData().getList() == null) {
                data.getData().setList(new ArrayList());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception takes the place of any message, with text from
            // ActivityUtils.getErrorMessage.
            data = buildErrorResult(context, e, null);
        }
        return data;
    }

    /**
     * Sets result to 0. The text comes from the exception when one is given, otherwise from msg.
     */
    protected MessageTDataList buildErrorResult(Context context, Exception e,
                                                String msg) {
        MessageTDataList result = new MessageTDataList();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(msg);
        }

        return result;
    }

    /**
     * Runs on the loader's worker thread, so the network calls in fetchData stay off the main
     * thread.
     */
    @Override
    public Object loadInBackground() {
        return fetchData();
    }

    @Override
    protected void onStartLoading() {
        // Calls forceLoad with no cached-result check, so every start issues a new request.
        forceLoad();
    }

    /**
     * Builds a ParameterizedType with the given raw type and type arguments and no owner, for
     * example List with String. Gson can use it to parse generic types.
     */
    static ParameterizedType parameterizedTypeOf(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
