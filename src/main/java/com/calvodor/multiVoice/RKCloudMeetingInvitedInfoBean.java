package com.calvodor.multiVoice;

import org.json.JSONException;
import org.json.JSONObject;

/** A meeting invitation ("type":"INV") received as an SDK message. */
public class RKCloudMeetingInvitedInfoBean {
    private String type;
    private String content;

    /** Null when the text is not a JSON object with a "type". */
    public static RKCloudMeetingInvitedInfoBean parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            RKCloudMeetingInvitedInfoBean bean = new RKCloudMeetingInvitedInfoBean();
            bean.type = obj.getString("type");
            bean.content = json;
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
