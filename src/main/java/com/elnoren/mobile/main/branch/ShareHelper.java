package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.document.Global;
import com.gartetor.util.StringUtils3;

/**
 * Shares the user's invite code: the system share panel opens with an invitation text holding the
 * code and, when known, the app's download address (Global.downloadUrl).
 */
public class ShareHelper {

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void showSharePanel(String inviteCode) {
        String text = "我在用这个应用，注册时填写我的邀请码 " + inviteCode + " 就能加我为好友。";
        if (!StringUtils3.isEmpty(Global.downloadUrl)) {
            text += "下载地址：" + Global.downloadUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "邀请好友"));
    }
}
