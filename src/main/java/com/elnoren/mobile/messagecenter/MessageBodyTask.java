/*
 * Loads one message's body in the background and hands either the body or an error text to the
 * task's listener on the UI thread. doInBackground calls loadMessageBody, which fetches the URL
 * built from unitId and the profile's id and checks the JSON envelope: "result" must be 1 and
 * "msg" must be present. For type 6 profiles it then makes a second fetch through the dxid carried
 * in the first body. Each failure path stores a text in errorMessage and returns null, and
 * onPostExecute passes the MessageBody or that text on through deliverBody.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.MyAsyncTask;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.json.JSONObject;

import roboguice.RoboGuice;

public class MessageBodyTask extends MyAsyncTask {

    private Context context;
    private MessageProfile profile;
    private String errorMessage;
    private String unitId;

    @Inject
    @Named(value = "uniqueId")
    private String uniqueId;

    @Override
    protected void onPostExecute(Object result) {
        deliverBody((MessageBody) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMessageBody((String[]) params);
    }

    public MessageBodyTask(Context context, String unitId, MessageProfile profile) {
        this.context = context;
        this.unitId = unitId;
        this.profile = profile;
        // Fills the @Inject fields such as uniqueId, so they are set only once the constructor has
        // returned; views are not injected.
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
    }

    protected MessageBody loadMessageBody(String... params) {
        String url = ApiUrls.getMessageBodyUrl(unitId, profile.getId());
        // Any exception lands in the catch below and is reported as loading_failed. That includes
        // unparseable JSON and a "msg" object with no "body" key, because getString throws.
        try {
            String result = NetworkUtils2.fetchString(url);
            if (TextUtils.isEmpty(result)) {
                errorMessage = getStringRes(R.string.loading_failed);
                return null;
            }
            JSONObject response = new JSONObject(result);
            // A missing or non-integer "result" defaults to 0 and so counts as a failure. The
            // server's "errorMsg" is shown in preference to the local text.
            int resultCode = response.optInt("result", 0);
            if (resultCode != 1) {
                errorMessage = response.optString("errorMsg", getStringRes(R.string.loading_failed));
                return null;
            }
            JSONObject msg = response.optJSONObject("msg");
            if (msg == null) {
                errorMessage = getStringRes(R.string.no_data);
                return null;
            }
            String body = msg.getString("body");

            if (profile.getTypeid() == 6) {// type 6: body holds a dxid whose content is loaded separately
                if (TextUtils.isEmpty(body)) {
                    errorMessage = getStringRes(R.string.no_data);
                    return null;
                }
                // The first body must itself be JSON object text holding a "dxid" key. Plain text
                // here throws and ends in the catch.
                JSONObject jsDxid = new JSONObject(body);
                String dxid = jsDxid.optString("dxid");
                if (TextUtils.isEmpty(dxid)) {
                    errorMessage = getStringRes(R.string.no_data);
                    return null;
                }
                result = ApiUrls.fetchByDxid(dxid);
                if (TextUtils.isEmpty(result)) {
                    errorMessage = getStringRes(R.string.loading_failed);
                    return null;
                }
                response = new JSONObject(result);
                if (response.optInt("result") != 1) {
                    errorMessage = response.optString("errorMsg", getStringRes(R.string.loading_failed));
                    return null;
                }
                // The second response's "msg" replaces the body. optString yields an empty string
                // when the key is absent, and the check below turns that into no_data.
                body = response.optString("msg");
            }

            // A body of only whitespace also counts as empty.
            if (body == null || body.trim().equals("")) {
                errorMessage = getStringRes(R.string.no_data);
                return null;
            } else {
                MessageBody messageBody = new MessageBody();
                // Category, id and type are copied from the profile, so the result carries the
                // same identifiers as the message it was loaded for.
                messageBody.setCateId(profile.getCataid());
                messageBody.setMsgId(profile.getId());
                messageBody.setTypeId(profile.getTypeid());
                messageBody.setBody(body);
                return messageBody;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = getStringRes(R.string.loading_failed);
            return null;
        }
    }

    /**
     * The listener receives either a MessageBody or the error String through the same callback, so
     * it has to check the type.
     */
    protected void deliverBody(MessageBody body) {
        if (body != null) {
            listener.onPostExecute(body);
        } else {
            listener.onPostExecute(errorMessage);
        }
    }

    private String getStringRes(int strId) {
        return context.getString(strId);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public MessageProfile getProfile() {
        return profile;
    }

    public void setProfile(MessageProfile profile) {
        this.profile = profile;
    }
}
