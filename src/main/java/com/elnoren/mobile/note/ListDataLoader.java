/*
 * Fetches a list from a server on a background loader thread and always returns a TListData,
 * holding either parsed data or a failure message. The Bundle supplies the URL and optional form
 * pairs, and their presence switches the request from GET to POST. The reply is read as a JSON
 * envelope whose result and errorMsg fields decide success, and whose data field Gson parses into
 * TListData of the given element class through a hand-built generic type.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.R;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 通过http网络请求列表数据
 *
 */
public class ListDataLoader<T> extends AsyncTaskLoader {

    private Context context;

    private String url;

    private List<NameValuePair> nameValuePairs;

    /**
     * Element class used as the type argument of TListData when the data field is parsed.
     */
    private Class type;

    private boolean encrypted;

    /**
     * Only the POST call uses this flag; the first constructor leaves it false.
     */
    private boolean compressed;

    public ListDataLoader(Context context, Bundle bundle, Class type, boolean encrypted) {
        super(context);
        this.context = context;
        this.url = bundle.getString("url");
        // May be null, and then loadData uses a GET request instead of a POST.
        this.nameValuePairs = (List<NameValuePair>) bundle.getSerializable("nameValuePairs");
        this.type = type;
        this.encrypted = encrypted;
    }
    
    public ListDataLoader(Context context, Bundle bundle, Class type, boolean encrypted, boolean compressed) {
        super(context);
        this.context = context;
        this.url = bundle.getString("url");
        this.nameValuePairs = (List<NameValuePair>) bundle.getSerializable("nameValuePairs");
        this.type = type;
        this.encrypted = encrypted;
        this.compressed = compressed;
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    /**
     * load数据
     */
    public TListData<T> loadData() {
        TListData<T> tlistdata = null;
        try {
            if (StringUtil.isEmpty(url)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            }

            String json;
            if (nameValuePairs == null) {
                json = NetworkUtils2.getContent(url, encrypted);
            } else {
                json = NetworkUtils2.postContent(url, nameValuePairs, encrypted, compressed);
            }

            if (StringUtil.isEmpty(json)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
            } else {
                JSONObject dataJson = new JSONObject(json);
                // A missing or zero result field counts as failure, e.g.
                // {"result":0,"errorMsg":"x"} yields a failed TListData with message x.
                if (dataJson.optInt("result", 0) == 0) {
                    return buildErrorResult(context, null, dataJson.optString("errorMsg"));
                } else {
                    // Gson needs the full generic type, so TListData and the element class are
                    // combined here, e.g. TListData<NoteInfo> when type is NoteInfo.class.
                    ParameterizedType parameterizedType = newParameterizedType(TListData.class, type);
                    tlistdata = (TListData<T>) GsonHelper.getInstance().fromJson(dataJson.optString("data"), parameterizedType);
                    tlistdata.setResult(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network, JSON and parse failures all end here and become a readable message, so the
            // exception never reaches the loader caller.
            tlistdata = buildErrorResult(context, e, null);
        }
        return tlistdata;
    }

    /**
     * When an exception is given, its message takes priority over errorMsg.
     */
    private TListData<T> buildErrorResult(Context context, Exception e, String errorMsg) {
        TListData<T> tlistdata = new TListData<T>();
        tlistdata.setResult(false);
        if (e != null) {
            tlistdata.setMsg(ActivityUtils.getErrorMessage(context, e));
        } else {
            tlistdata.setMsg(errorMsg);
        }
        return tlistdata;
    }

    @Override
    protected void onStartLoading() {
        // Each start runs a fresh load, with no cached result reused.
        forceLoad();
    }

    /**
     * A minimal ParameterizedType with no owner type, which is enough for Gson to resolve the type
     * arguments.
     */
    static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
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
