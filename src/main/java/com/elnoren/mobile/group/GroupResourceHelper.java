package com.elnoren.mobile.group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "groupInfo4Res" argument that opens the discussion group of a journal (QK), a
 * foreign-language journal (WXK) or a newspaper (XW) resource in TopicListActivity.
 */
public class GroupResourceHelper {

    public static final String TYPE_QK = "qk";
    public static final String TYPE_WXK = "wxk";
    public static final String TYPE_XW = "xw";

    /**
     * A JSON object with the resource's id, its type and its title (or entry address).
     */
    public static String buildGroupInfo(String id, String type, String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
