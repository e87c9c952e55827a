/*
 * Submits profile edits off the UI thread, sending only the fields that differ from the stored
 * UserInfo, and hands a LoginStatusInfo to the callback. submitChanges reads eight positional
 * strings and compares each editable one with userInfo. It then builds the update URL from uid
 * plus the changed pairs, and parseResult fetches and decodes the reply. setUserInfo must be
 * called before execute because the comparisons read it.
 */
package com.elnoren.mobile.login;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交用户信息
 */
public class UpdateUserInfoTask extends MyAsyncTask<String, Integer, LoginStatusInfo> {
    private static final String TAG = UpdateUserInfoTask.class.getSimpleName();
    private TaskCallback callback;

    private UserInfo userInfo;

	@Override
	protected LoginStatusInfo doInBackground(String... params) {
        return submitChanges(params);
    }

    /**
     * Expects params in the order nickname, mobile, realname, email, remark, uid, sex, dept, and
     * the compared ones must be non-null because equals is called on them.
     */
    protected LoginStatusInfo submitChanges(String... params) {
        String nickname = params[0];
        String mobile = params[1];
        String realname = params[2];
        String email = params[3];
        String remark = params[4];
        String uid = params[5];
        String sex = params[6];
        String dept = params[7];

        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("uid", uid));


        if (!mobile.equals(userInfo.getPhone()))
            args.add(new BasicNameValuePair("phone", mobile));

        if (!realname.equals(userInfo.getRealName()))
            args.add(new BasicNameValuePair("name", realname));
        if (!nickname.equals(userInfo.getNickName()))
            args.add(new BasicNameValuePair("nick", nickname));
        if (!email.equals(userInfo.getEmail()))
            args.add(new BasicNameValuePair("email", email));

        // The stored sex is turned into text before comparing, so a stored 1 matches "1" and is
        // not resent.
        if (!sex.equals("" + userInfo.getSex()))
            args.add(new BasicNameValuePair("sex", sex));
        if (!dept.equals(userInfo.getDepartment()))
            args.add(new BasicNameValuePair("dept", dept));


        String url = ApiUrls.buildUpdateUrl(args);

        return parseResult(url);
    }


    public static LoginStatusInfo parseResult(String url) {
        // A null reply returns null rather than a LoginStatusInfo.
        String result = NetworkUtils2.getContent(url, true);
        if (result == null)
            return null;

        JSONObject object;
        LoginStatusInfo info = null;
        try {
            info = new LoginStatusInfo();
            object = new JSONObject(result);
            info.setCode(object.optInt("result"));
            info.setData(object.optString("msg"));
            // Missing fields fall back to defaults: result becomes 0, msg an empty string and
            // errorMsg a fixed failure text. If the reply is not JSON, the returned info has none
            // of these set.
            info.setMessage(object.optString("errorMsg", "修改信息失败"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void onPostExecute(LoginStatusInfo result) {
        super.onPostExecute(result);
        deliverResult(result);
    }


    protected  void deliverResult(LoginStatusInfo result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Cleared so the result reaches the callback at most once.
        callback = null;
    }

    @Override
    public TaskCallback getCallback() {
        return callback;
    }

    public void setCallback(TaskCallback2 callback) {
        this.callback = callback;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
