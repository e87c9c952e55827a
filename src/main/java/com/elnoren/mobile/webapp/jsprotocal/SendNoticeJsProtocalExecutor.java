/*
 * Handles the CLIENT_OPEN_SEND_NOTICE bridge call. A showType of 1 opens the notice list and
 * stops. Otherwise the notice editor opens; preselected people from uids and subjects from subject
 * are attached as extras when those arrays are non-empty.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用协议-客户端发公告
 */
@ApiInfo(name = "CLIENT_OPEN_SEND_NOTICE")
public class SendNoticeJsProtocalExecutor extends BaseJsProtocalExecutor {

    public SendNoticeJsProtocalExecutor(Activity packageContext, WebClient webClient) {
        super(packageContext, webClient);
    }

    @Override
    public void handleCall(String param) {
        // The editor intent is built first, so it is still started if parsing fails. Any
        // exception, such as from malformed JSON or a non-object array entry, skips the remaining
        // extras, and the editor opens with only those already added.
        Intent intent = new Intent(activity, CreateNoticeActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.optInt("showType") == 1) { // 查看公告或者待发状态
                intent = new Intent(activity, NoticeListActivity.class);
                intent.putExtra("showType", 1);
                activity.startActivity(intent);
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("uids");
            if (jsonArray != null && jsonArray.length() > 0) {
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    ContactPersonInfo person = new ContactPersonInfo();
                    // People take their uid from the uid key, while subjects below take theirs
                    // from id.
                    person.setUid(itemJson.optString("uid"));
                    person.setName(itemJson.optString("name"));
                    selPersonInfo.addItem(person);
                }
                intent.putExtra("selPersonInfo", selPersonInfo);
            }

            jsonArray = jsonObject.optJSONArray("subject");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    ContactPersonInfo person = new ContactPersonInfo();
                    person.setUid(itemJson.optString("id"));
                    person.setName(itemJson.optString("name"));
                    list.add(person);
                }
                // Subjects are sent as a parcelable list, while people are sent as one
                // SelPersonInfo object.
                intent.putParcelableArrayListExtra("selSubjectItems", list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
    }
}
