/*
 * Shows one of two petal dialogs from the page's JSON, chosen by its type field. Type 1 needs a
 * logged-in session; it builds a UserFlower through Gson plus a UserInfo read by hand and shows
 * them in a UserFlowerDialog. Type 2 reads the counts under petalInfo into a SubFlowerData for a
 * SubFlowerDialog. Any other type, including an absent one read as 0, does nothing. Both dialogs
 * close on an outside touch and are registered with DialogManager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.SubFlowerDialog;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerDialog;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 花瓣hander
 */
@ApiInfo(name = "CLIENT_SHOW_PETAL")
public class UserPetalHandler extends BaseJsProtocalExecutor {

    private static final int TYPE_USER_PETAL = 1;
    private static final int TYPE_SUB_PETAL = 2;

    public UserPetalHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject expJsonObject = new JSONObject(data);
            int type = expJsonObject.optInt("type");
            if (type == TYPE_USER_PETAL) {
                boolean isLoggedin = LoginSession.getInstance(activity).isLoggedIn();
                if (isLoggedin) {
                    showUserPetal(expJsonObject);
                } else {
                    // Logged-out users get a toast instead of the dialog.
                    ToastUtils.showText(activity, "您还没有登录，请登录后再试试吧");
                }
            } else if (type == TYPE_SUB_PETAL) {
                // An absent petalInfo leaves this null, the title read throws, and the outer catch
                // ends the call with no dialog.
                JSONObject petalDataJson = expJsonObject.optJSONObject("petalInfo");
                // The petalInfo title, held in clasid, becomes the dialog title.
                String clasid = petalDataJson.optString("title");
                SubFlowerData subFlowerData = parseSubFlowerData(petalDataJson);
                // parseSubFlowerData returns null when parsing fails, so no partly filled
                // object is shown.
                if (subFlowerData == null) {
                    return;
                }
                showSubFlowerDialog(clasid, subFlowerData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUserPetal(JSONObject expJsonObject) {
        try {
            // optString returns the text of a nested object, so Gson and the JSONObject below both
            // parse the same petalInfo text.
            String petalDataStr = expJsonObject.optString("petalInfo");
            if (StringUtils3.isEmpty(petalDataStr)) {
                return;
            }
            UserFlower userFlower = GsonHelper.getInstance().fromJson(petalDataStr, UserFlower.class);
            JSONObject userInfoj = new JSONObject(petalDataStr).optJSONObject("userInfo");
            UserInfo userInfo = new UserInfo();
            // uid and right are read as ints, and uid is turned into a string. A missing userInfo
            // makes userInfoj null, and the catch drops the dialog.
            userInfo.setId(userInfoj.optInt("uid") + "");
            // puid comes from the top level of petalInfo, not from userInfo.
            userInfo.setPuid(new JSONObject(petalDataStr).optInt("puid") + "");
            userInfo.setRealName(userInfoj.optString("name"));
            userInfo.setRights(userInfoj.optInt("right"));
            userInfo.setSex(userInfoj.optInt("sex",-1));
            int flower = -1;
            // isNull is true both for an absent key and for JSON null, so either keeps the follow
            // flag at -1; for example, isFriend 1 passes 1.
            if (!userInfoj.isNull("isFriend")) {
                flower = userInfoj.optInt("isFriend");
            }
            showUserFlowerDialog("", userFlower.getCount(), userInfo, flower);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing count object throws on its first read and the catch returns null; absent counts
     * inside it read as 0.
     */
    private SubFlowerData parseSubFlowerData(JSONObject petalInfo) {
        SubFlowerData data = null;
        try {
            data = new SubFlowerData();
            JSONObject count = petalInfo.optJSONObject("count");
            data.setSubCount(count.optInt("subCount"));
            data.setPraiseCount(count.optInt("praiseCount"));
            data.setTopicCount(count.optInt("topicCount"));
            data.setReadCount(count.optInt("readCount"));
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    private void showUserFlowerDialog(String title, UserFlowerData flowerData, UserInfo userInfo, int followFlag) {
        UserFlowerDialog dialog = new UserFlowerDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.bindUserFlower(title, flowerData, userInfo, followFlag);
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }

    private void showSubFlowerDialog(String title, SubFlowerData flowerData) {
        SubFlowerDialog dialog = new SubFlowerDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.bindSubFlower(title, flowerData);
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }
}
