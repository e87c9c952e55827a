/*
 * Handles the CLIENT_CHANGE_CODE call from a web page by either opening the invitation code entry
 * screen or checking a given code with InvitationCodeTask. The result code of the check chooses
 * the path: 1 stores the code on the logged-in user, and 0 shows or handles an error according to
 * its error code. Result 2 posts a RefreshEvent and closes the page, 3 starts automatic login, and
 * 4 opens a form to complete missing details. The checking flag keeps one check in flight at a
 * time. On return, only the entry screen's result (request 889) is handled, and it also leads to a
 * refresh.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.InvitationCodeTask;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ui.AutoLoginActivity;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.chat.event.RefreshEvent;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsgNew;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入或更改邀请码
 * 前端触发入口，CLIENT_CHANGE_CODE 然后跳转到相关界面的
 */

@ApiInfo(name = "CLIENT_CHANGE_CODE")
public class InvitationCodeProtocol extends BaseJsProtocalExecutor {
    /**
     * This class keeps its own reference to the activity passed in, and every use below reads this
     * field.
     */
    private Activity activity;

    public InvitationCodeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void handleCall(String param) {
        try {
            // A parameter that is not JSON throws JSONException here, which is printed and ends
            // the call.
            JSONObject jsonObject = new JSONObject(param);
            final String inCode = jsonObject.optString("incode");
            // type is 0 when absent and reaches the task as its third argument.
            int type = jsonObject.optInt("type");
            int showInput = jsonObject.optInt("showInput");
            // showInput 1 ignores incode entirely. Any other value, including an absent one,
            // requires a non-blank incode.
            if (1 == showInput) {
                showInvitationCodeInput();
            } else {
                // optString gives "" for a missing key, so an absent incode ends here with the
                // toast.
                if (inCode == null || StringUtils3.isBlank(inCode)) {
                    ToastUtils.showText(activity, "邀请码为空");
                    return;
                }
                checkInviteCode(inCode, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private boolean checking; // one check at a time: a second would open its next page again

    public void checkInviteCode(final String inviteCode, int cpi) {
        // A call made while a check is running is dropped without any message.
        if (checking) {
            return;
        }
        checking = true;
        InvitationCodeTask setBinderTask = new InvitationCodeTask(activity);
        setBinderTask.setListener(new TaskCallback2() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                // The flag is cleared first, so every branch below, including the early returns,
                // allows a new check.
                checking = false;
                TMsgNew tMsg = (TMsgNew) result;
                // Result 1 is handled before the isFinishing test, so the code is saved even if
                // the page was left. It only fills an empty invite code and never replaces one
                // that is already stored.
                if (tMsg.getResult() == 1) {
                    //添加邀请码
                    UserInfo user = getCurrentUser();
                    if (StringUtils3.isEmpty(user.getInvitecode())) {
                        user.setInvitecode(inviteCode);
                        LoginSession.getInstance(activity).updateUser(user);
                    }
                } else if (activity.isFinishing()) {
                    return; // the page was left while the code was checked: nothing is opened over what is shown now
                } else if (tMsg.getResult() == 0) {
                    // With no error code, the server's message is shown as is.
                    if (tMsg.getErrorCode() == null) {
                        ToastUtils.showText(activity, tMsg.getErrorMsg());
                    } else {
                        // For "-2", the payload's new unit id (made a string), dxfid and name fill
                        // a UnitInfo, and its login id becomes the account type passed to
                        // ValidInvitationCodeActivity.
                        if (tMsg.getErrorCode().equals("-2")) {//帐号切换
                            UnitInfo unitInfo = new UnitInfo();
                            unitInfo.setId(((ValidInvitationCodeResult) tMsg.getMsg()).getNewfid() + "");
                            unitInfo.setDxfid(((ValidInvitationCodeResult) tMsg.getMsg()).getNewdxfid());
                            unitInfo.setName(((ValidInvitationCodeResult) tMsg.getMsg()).getNewfname());
                            int aType = ((ValidInvitationCodeResult) tMsg.getMsg()).getLoginid();
                            openValidInvitationCode(unitInfo, aType, inviteCode);
                        } else if (StringUtils3.isEqual(tMsg.getErrorCode(), "-3")) {
                            // After the toast, accountCallback is released when it is set.
                            ToastUtils.showText(activity, tMsg.getErrorMsg());
                            if (accountCallback != null) {
                                accountCallback.release();
                            }
                        } else if (StringUtils3.isEqual(tMsg.getErrorCode(),
                                "-4")) {
                            String errorString = tMsg.getErrorMsg();
                            // A "-4" with a blank message shows nothing. Otherwise the message
                            // appears in a dialog whose only button closes it.
                            if (StringUtils3.isBlank(errorString)) {
                                return;
                            }
                            new CustomerDialog(activity)
                                    .setMessage(errorString)
                                    .setOkButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        } else {
                            String errorString = tMsg.getErrorMsg();
                            // Any other error code shows the server message, or a fixed fallback
                            // when that message is empty.
                            if (StringUtils3.isEmpty(errorString)) {
                                errorString = "邀请码验证失败";
                            }
                            ToastUtils.showText(activity, errorString);
                        }
                    }
                } else if (tMsg.getResult() == 2) {
                    // Result 2 shows the success text, then refreshes and may close the page.
                    ToastUtils.showText(activity, tMsg.getMsgOk());
                    notifyRefresh();
                } else if (tMsg.getResult() == 3) {
                    startAutoLogin();
                } else if (tMsg.getResult() == 4) {
                    // Result 4 passes the payload on, and a null payload makes openCompleteInfo do
                    // nothing. A result outside 0 to 4 gets no handling.
                    openCompleteInfo((ValidInvitationCodeResult) tMsg.getMsg());
                }
            }
        });
        // The task receives its arguments as strings in this order: the code, a fixed -1, then the
        // type from the page.
        setBinderTask.execute(new String[]{inviteCode, String.valueOf(-1), String.valueOf(cpi)});
    }


    public void notifyRefresh() {
        // RefreshEvent subscribers are notified first. Then the hosting page closes, unless it is
        // the main tab screen, which stays open.
        EventBus.getDefault().post(new RefreshEvent());
        finishUnlessMainTab();
    }

    private void finishUnlessMainTab() {
        if (!(activity instanceof MainTabActivity)) {
            activity.finish();
        }
    }

    private UserInfo getCurrentUser() {
        return LoginSession.getInstance(activity).getUser();
    }

    private void openValidInvitationCode(UnitInfo info, int accountType, String inviteCode) {
        Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", info);
        intent.putExtra("inviteCode", inviteCode);
        // Request codes 884 to 886 are used here, but onActivityResult reacts only to 889. Results
        // from these screens reach only the base class.
        activity.startActivityForResult(intent, 886);
    }

    private void openCompleteInfo(ValidInvitationCodeResult msg) {
        if (msg != null) {
            String title = msg.getDes();
            // A blank description falls back to a fixed title, and the hint is passed even when it
            // is null.
            if (StringUtils3.isBlank(title)) {
                title = "请完善信息";
            }
            String hint = msg.getField();
            Intent intent = new Intent(activity, CompleteValueActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("hint", hint);
            intent.putExtra("inviteCode", msg.getInvitecode());
            intent.putExtra("accountType", 0);
            activity.startActivityForResult(intent, 885);
        }
    }

    private void startAutoLogin() {
        // 自动登录
        Intent intent = new Intent(activity, AutoLoginActivity.class);
        intent.putExtra("accountType", 0);
        // The login URL is rebuilt from the stored user name and password with a fixed 1 as the
        // third argument, so a stored user must be present.
        intent.putExtra("loginUrl", ApiUrls.getLoginUrl(getCurrentUser().getName(), getCurrentUser().getPassword(), 1));
        intent.putExtra("loadingMsg", activity.getString(R.string.logining));
        activity.startActivityForResult(intent, 884);
    }


    public void showInvitationCodeInput() {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        // The entry screen is told it came from "home_update", and a RESULT_OK from it under 889
        // triggers notifyRefresh.
        intent.putExtra("fromWhere", "home_update");
        activity.startActivityForResult(intent, 889);
    }


    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled entry screen, does nothing beyond the base
        // handling.
        if(requestCode==889&&resultCode==Activity.RESULT_OK) {
            notifyRefresh();
        }
    }

}
