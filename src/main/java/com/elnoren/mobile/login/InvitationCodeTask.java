package com.elnoren.mobile.login;

import android.app.Activity;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks an invitation code with the server for the signed-in user.
 * <p>
 * Params: code, account type (login id), type, must-bind-home; the last ones may be missing or
 * null. The result handed to the listener is a TMsgNew whose result says what the page does next
 * (1 accepted, 0 error with errorCode -2/-3/-4, 2 done with msgOk, 3 log in again, 4 complete
 * info, 5 open a web page, 6 business specific) and whose msg, when the server sends an object,
 * is a {@link ValidInvitationCodeResult}.
 */
public class InvitationCodeTask extends MyAsyncTask<String, Void, TMsgNew<ValidInvitationCodeResult>> {

    private final Activity activity;

    public InvitationCodeTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs the check beside the other tasks. */
    public void executeTask(String[] params) {
        start(params);
    }

    @Override
    protected TMsgNew<ValidInvitationCodeResult> doInBackground(String... params) {
        String uid = LoginSession.getInstance(activity).getUid();
        String url = ApiUrls.getValidInviteCodeUrl(uid, param(params, 0), param(params, 1),
                param(params, 2), param(params, 3));
        TMsgNew<ValidInvitationCodeResult> tMsg = new TMsgNew<ValidInvitationCodeResult>();
        String content = NetworkUtils2.getContent(url, true);
        if (content == null) {
            tMsg.setResult(0);
            tMsg.setErrorMsg("网络连接失败");
            return tMsg;
        }
        try {
            JSONObject object = new JSONObject(content);
            tMsg.setResult(object.optInt("result"));
            tMsg.setErrorCode(object.isNull("errorCode") ? null : object.optString("errorCode"));
            tMsg.setErrorMsg(object.optString("errorMsg"));
            tMsg.setMsgOk(object.optString("msg"));
            JSONObject msg = object.optJSONObject("msg");
            if (msg != null) {
                tMsg.setMsg(GsonHelper.getGson().fromJson(msg.toString(), ValidInvitationCodeResult.class));
                tMsg.setMsgOk(object.optString("msgOk"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tMsg.setResult(0);
            tMsg.setErrorMsg("邀请码验证失败");
        }
        return tMsg;
    }

    private static String param(String[] params, int index) {
        return params.length > index ? params[index] : null;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(TMsgNew<ValidInvitationCodeResult> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
