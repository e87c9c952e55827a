/*
 * Performs the login request off the UI thread and hands a TData<LoginData> result to a callback.
 * doInBackground turns the first LoginParams into name-value pairs and fetches the login URL's
 * content. It then either parses that content as JSON into TData<LoginData> or fills in an error
 * result. onPostExecute passes the result to the callback once and then drops the callback.
 * setCallback must be called before execute for anyone to see onPreExecute or the result.
 */
package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 已惯用户，通过学号或手机号或邮箱登录的Task类
 */
public class LoginTask extends MyAsyncTask<LoginParams, Integer, TData<LoginData>> {
    private Context context;
    private TaskCallback callback;

    private static final String TAG = LoginTask.class.getSimpleName();
	public LoginTask(Context context) {
		this.context = context;
	}

    @Override
    protected TData<LoginData> doInBackground(LoginParams... params) {
        return requestLogin(params);
    }

    protected TData<LoginData> requestLogin(LoginParams... params) {
        // Only params[0] is used; any further LoginParams are ignored.
        String json = NetworkUtils2.getContent(ApiUrls.buildLoginUrl(buildParams(params[0])));
        TData<LoginData> data = new TData<LoginData>();
        // For an empty response, the result is -2 with the resource tip when the device reports no
        // network, and otherwise 0 with a generic network message.
        if (StringUtils3.isEmpty(json)) {
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                data.setResult(-2);
                data.setErrorMsg(context.getString(R.string.validate_error_tip));
            } else {
                data.setResult(0);
                data.setErrorMsg("网络出错了，请稍后重试吧");
            }
        } else {
            try {
                // The runtime type tells the parser to build LoginData for TData's type argument,
                // which a plain TData.class would lose to erasure.
                ParameterizedType type = createParameterizedType(TData.class, LoginData.class);
                data = GsonHelper.getInstance().fromJson(json, type);
            } catch (Exception e) {
                data.setResult(0);
                data.setErrorMsg("数据出错");
            }
        }
        return data;
    }

    private List<NameValuePair> buildParams(LoginParams params) {
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("username", params.getUsername()));
        args.add(new BasicNameValuePair("password", params.getPassword()));
        // School and account type are always sent as decimal text, so an unset value goes out as
        // 0.
        args.add(new BasicNameValuePair("schoolid", params.getSchoolId() + ""));
        args.add(new BasicNameValuePair("accounttypeid",  params.getAccountTypeId() + ""));

        if (!StringUtils3.isEmpty(params.getPhone())) {
            args.add(new BasicNameValuePair("phone", params.getPhone()));
        }
        if (!StringUtils3.isEmpty(params.getEmail())) {
            args.add(new BasicNameValuePair("email", params.getEmail()));
        }
        if (!StringUtils3.isEmpty(params.getUnifiedPassword())) {
            args.add(new BasicNameValuePair("upwd", params.getUnifiedPassword()));
        }
        // Area 0 counts as unset, so areaid is omitted; for example, areaId 12 adds areaid=12.
        if (params.getAreaId() != 0) {
            args.add(new BasicNameValuePair("areaid", "" + params.getAreaId()));
        }
        return args;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(TData<LoginData> data) {
        super.onPostExecute(data);
        deliverResult(data);
    }

    protected void deliverResult(TData<LoginData> data) {
        if (callback != null) {
            callback.onPostExecute(data);
        }
        // Cleared after delivery, so a later call delivers nothing and the task no longer holds
        // the callback.
        callback = null;
    }

    /**
     * Builds a ParameterizedType that returns its raw type and arguments exactly as given, with no
     * owner type; used here for TData<LoginData>.
     */
    static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArguments) {
        ParameterizedType type = new ParameterizedType() {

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
        return type;
    }



    @Override
    public TaskCallback getCallback() {
        return callback;
    }
    public void setCallback(TaskCallback2 callback) {
        this.callback = callback;
    }

}
