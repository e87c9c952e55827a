/*
 * Queries the system contacts provider for email rows and turns each into a JSON object, so a
 * contact with several addresses yields one object per address. A missing contacts permission or a
 * JSON error is logged, and whatever entries were gathered up to that point are returned.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取本机通讯录中的邮箱地址
 */
public class ContactUtils {

    private static final String TAG = "ContactUtils";

    private ContactUtils() {
    }

    /**
     * @return 每个带邮箱的联系人一项：name、email、fullpinyin、simplepinyin（本机通讯录没有拼音，为空串）
     */
    public static JSONArray readContacts(Context context) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
            // A null cursor from the provider is treated as no rows.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String email = cursor.getString(1);
                if (TextUtils.isEmpty(email)) {
                    // Rows with an empty address are skipped.
                    continue;
                }
                JSONObject json = new JSONObject();
                // A contact with no display name uses the address as its name.
                json.put("name", TextUtils.isEmpty(name) ? email : name);
                json.put("email", email);
                json.put("fullpinyin", "");
                json.put("simplepinyin", "");
                array.put(json);
            }
        } catch (SecurityException e) {
            // 没有读取通讯录的权限
            LogUtils2.e(TAG, Log.getStackTraceString(e));
        } catch (JSONException e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on every path, including the caught
                // exceptions.
                cursor.close();
            }
        }
        return array;
    }
}
