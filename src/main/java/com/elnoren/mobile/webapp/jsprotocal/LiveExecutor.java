/*
 * Opens a live broadcast after a fast-click guard and a blank-input guard. The live details come
 * from "description" as text, with a nested object under that key read as a fallback when the text
 * is blank. They are parsed into LiveParams, and the same text is what LiveHelper receives. A
 * broadcast in state 2 opens as playback. Otherwise, if its mode type is 1 and its puid equals the
 * logged-in user's, a dialog says the user is broadcasting on another device, and nothing opens.
 * Any exception is printed and dropped.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPEN_LIVE")
public class LiveExecutor extends BaseJsProtocalExecutor {

    public LiveExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        if (CommonUtils.isFastClick()) return;
        if (StringUtils3.isBlank(jsonParams)) return;

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String description = jsonObject.optString("description");
            if (StringUtils3.isBlank(description)) {
                final JSONObject json = jsonObject.optJSONObject("description");
                if (json != null) {
                    description = json.toString();
                }
            }

            if (StringUtils3.isBlank(description)) return;
            LiveParams liveParams = GsonHelper.getGson().fromJson(description, LiveParams.class);
            if (liveParams == null) {
                return;
            }

            // Playback is checked before the login lookup, so state 2 opens without reading the
            // user.
            if (liveParams.getLiveState() == 2) {
                LiveHelper.openLivePlayback(activity, description, null);
                return;
            }
            UserInfo userInfo = LoginSession.getInstance(getActivity()).getUser();

            // The numeric puid is turned into text with + "" so it can be compared with the user's
            // puid string, e.g. 12345 matches "12345".
            if (liveParams.getModeType() == 1 && StringUtils3.isEqual(liveParams.getPuid() + "", userInfo.getPuid())) {
                // The dialog has only an OK button that dismisses it; the live screen is not
                // opened on this path.
                CustomerDialog mAlertDailog = new CustomerDialog(getActivity());
                mAlertDailog.setMessage("你正在其他设备开启直播");
                mAlertDailog.setOkButton(activity.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mAlertDailog.show();
            } else {
                LiveHelper.openLive(activity, description, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
