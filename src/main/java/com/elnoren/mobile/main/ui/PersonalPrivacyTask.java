/*
 * Downloads JSON from the URL given as the first execute argument on a background thread and
 * parses it into a TMsgList of PersonalPrivacy items. Pre- and post-execute events are forwarded
 * to an optional TaskCallback. The callback is read in onPreExecute, so it must be set before
 * execute. An empty URL, an empty response or any exception becomes an error list, so the callback
 * receives a result object on failure too. The one exception is cancellation during the fetch,
 * where null is returned.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class PersonalPrivacyTask extends MyAsyncTask<String, Integer, TMsgList<PersonalPrivacy>> {

    private TaskCallback callback;
    private Context context;

    public PersonalPrivacyTask(Context context) {
        this.context = context;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsgList<PersonalPrivacy> doInBackground(String... params) {
        return fetchPrivacyList(params);
    }

    @Override
    protected void onPostExecute(TMsgList<PersonalPrivacy> result) {
        deliverResult(result);
    }

    protected TMsgList<PersonalPrivacy> fetchPrivacyList(String... args) {
        String url = args[0];
        TMsgList<PersonalPrivacy> pList = null;
        try {
            // An empty URL fails fast with a localized message and no network call.
            if (StringUtils3.isEmpty(url)) {
                pList = buildErrorList(context, null,
                        context.getString(R.string.exception_url_is_empty));
                return pList;
            }
            String json = NetworkUtils2.fetchContent(url,false);
            // After the blocking fetch, a cancelled task returns null without parsing anything.
            if (isCancelled()) {
                return null;
            }
            if (StringUtil.isEmpty(json)) {
                pList = buildErrorList(context, null,
                        context.getString(R.string.exception_data_get_error));
                return pList;

            }
            // Gson needs the full generic type to build PersonalPrivacy elements; the TMsgList
            // class literal alone would lose the element type.
            ParameterizedType type = makeParameterizedType(TMsgList.class, PersonalPrivacy.class);
            pList = GsonHelper.getInstance().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            pList = buildErrorList(context, e, null);
        }
        return pList;
    }

    private TMsgList<PersonalPrivacy> buildErrorList(Context ct, Exception e, String msg) {
        TMsgList<PersonalPrivacy> list = new TMsgList<PersonalPrivacy>();
        // Result 0 marks the list as failed for whoever reads it.
        list.setResult(0);
        // A caught exception takes precedence: its message is derived through ActivityUtils, and
        // msg is ignored.
        if (e != null) {
            list.setErrorMsg(ActivityUtils.getErrorMessage(ct, e));
        } else {
            list.setErrorMsg(msg);
        }
        return list;
    }


    protected void deliverResult(TMsgList<PersonalPrivacy> result) {
        // The base class's post-execute step runs before the callback is notified.
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

    /**
     * Describes a generic type at runtime; for example, rawType TMsgList and argument
     * PersonalPrivacy stand for TMsgList<PersonalPrivacy>. The argument array is returned as
     * passed.
     */
    static ParameterizedType makeParameterizedType(final Class<?> rawType, final Type... typeArguments) {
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
                return null; //不能获取拥有者
            }
        };
    }

}
