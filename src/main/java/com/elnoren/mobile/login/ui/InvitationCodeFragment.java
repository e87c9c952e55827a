/*
 * Lets the user type an invitation code, checks it with InvitationCodeTask, and then acts on the
 * numeric result. Depending on that result it finishes the host, shows a message or dialog, or
 * opens a follow-up screen: the unit code page, auto-login, the complete-info page, a web viewer
 * or the login info page. Follow-ups opened for a result (886, 884, 885) end in onActivityResult,
 * which on RESULT_OK passes a result up through finishWithResult. AccountService is bound in
 * onActivityCreated and unbound in onDetach; its binder is used only to log out when the server
 * answers with error code -3.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.login.InvitationCodeTask;
import com.elnoren.mobile.login.LoginInfo;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.login.helper.AccountLoginHelper;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.user.dao.UserCache;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.json.JSONObject;

/**
 * 邀请码验证
 */
public class InvitationCodeFragment extends BaseFragment implements
        ServiceConnection,
        View.OnClickListener {

    /**
     * Single id for the quit-code loader; onClick destroys it before initLoader, because
     * initLoader would otherwise reuse an existing loader and its old arguments.
     */
    private static final int LOADER_ID = 1;
    /**
     * When fromWhere equals this value, initViews shows the back button; any other value,
     * including empty, hides it.
     */
    private static final String HOME_UPDATE_FROM = "home_update";

    private EditText inputCode;
    private Button validateButton;
    private TextView titleView;
    private TextView tipView;
    private Button backButton;
    private View progressView;
    private TextView quitView;

    private LoginSession accountManager;

    /**
     * Set in every onAttach, so with the retained instance it always points at the current host.
     * The success, web-viewer and login-info paths use it instead of getActivity().
     */
    private Activity hostActivity;
    /**
     * Null until onServiceConnected runs and again after onDetach, so the -3 branch checks it
     * before logging out.
     */
    private AccountService.AccountBinder serviceBinder;
    /**
     * Read from the arguments and sent as a string as the fourth task parameter; 0 when not given.
     */
    private int mustBindHome;
    /**
     * 表示从哪里打开该页面,默认值是empty，比如 “首页刷新（home_update）”
     */
    private String fromWhere = "";
    /**
     * Stays -1 only when there are no arguments at all. With arguments but no such key,
     * Bundle.getInt yields 0.
     */
    private int accountType = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept over a turn, so a code check still running reports to the rebuilt screen (each
        // screen's binding is undone in onDetach).
        setRetainInstance(true);
        accountManager = LoginSession.getInstance(getActivity());
        // All three values come from the arguments only when a Bundle was passed; otherwise the
        // field defaults stay.
        if (getArguments() != null) {
            fromWhere = getArguments().getString("fromWhere");
            accountType = getArguments().getInt("accountType");
            mustBindHome = getArguments().getInt("mustBindHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invitation_layout, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Flags of 0 omit BIND_AUTO_CREATE, so the connection only completes if AccountService is
        // already running; until then serviceBinder stays null.
        getActivity().bindService(
                new Intent(getActivity(), AccountService.class), this, 0);
    }

    private void initViews( View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        inputCode = (EditText) rootView.findViewById(R.id.etInvitationCode);
        validateButton = (Button) rootView.findViewById(R.id.btnValidInviteCode);
        // 隐藏完成按钮
        rootView.findViewById(R.id.btnDone).setVisibility(View.GONE);
        tipView = (TextView) rootView.findViewById(R.id.tvBottomTip);

        progressView = rootView.findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        backButton = (Button) rootView.findViewById(R.id.btnBack);
        quitView = (TextView) rootView.findViewById(R.id.tvQuite);
        quitView.setVisibility(View.GONE);
        titleView.setText(R.string.inviteCode_title);

        SpannableStringBuilder s = new SpannableStringBuilder(
                getString(R.string.invitation_code_tipe));
        tipView.setText(s);

        // The home-refresh entry is the only one with a back button, and that button leaves with
        // RESULT_CANCELED.
        if (!StringUtils3.isEmpty(fromWhere)
                && fromWhere.equals(HOME_UPDATE_FROM)) {
            accountManager.getUnit();
            accountManager.getUser();
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        } else {
            backButton.setVisibility(View.GONE);
        }
        validateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back gives the host RESULT_CANCELED with no data.
        if (v == backButton) {
            finishWithResult(Activity.RESULT_CANCELED, null);
        } else if (v == validateButton) {
            submitInviteCode();
            hideKeyboard(v);
        } else if (v.equals(quitView)) {
            getLoaderManager().destroyLoader(LOADER_ID);
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.getQuitInviteCodeUrl(getCurrentUser().getId()));
            progressView.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(LOADER_ID, args,
                    new LoaderManager.LoaderCallbacks<TData<JSONObject>>() {

                        @Override
                        public void onLoadFinished(
                                Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
                            handleResult(loader, data);
                        }

                        @Override
                        public void onLoaderReset(Loader<TData<JSONObject>> arg0) {
                        }

                        @Override
                        public Loader<TData<JSONObject>> onCreateLoader(int id,
                                                                        Bundle args) {
                            // The args Bundle holding "url" goes straight to the loader, which
                            // parses the response as a JSONObject.
                            return new DepDataLoader<JSONObject>(getActivity(),
                                    args, JSONObject.class, true);
                        }

                        public void handleResult(
                                Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
                            // Destroying the loader once it delivers means the next quit tap
                            // builds a new loader instead of getting this result again.
                            getLoaderManager().destroyLoader(LOADER_ID);
                            progressView.setVisibility(View.GONE);
                            // On result 1 the returned JSON text becomes the user's code info. The
                            // screen finishes with isQuiteInviteCode only if saving the user to
                            // the cache succeeds; otherwise it just stays open.
                            if (data.getResult() == 1) {
                                UserInfo user = getCurrentUser();
                                user.setCodeInfo(data.getData().toString());
                                if (UserCache
                                        .getInstance(getActivity()).saveUser(user)) {
                                    Intent data2 = new Intent();
                                    data2.putExtra("isQuiteInviteCode",
                                            true);
                                    finishWithResult(Activity.RESULT_OK, data2);
                                }
                            } else {
                                ToastUtils.showToast(getActivity(),
                                        data.getErrorMsg());
                            }
                        }
                    });
        }
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    private void submitInviteCode() {
        String invitecodeValue = inputCode.getText().toString();
        // An empty field gives a toast and sends no request. From this path msgType is always
        // null.
        if (StringUtils3.isEmpty(invitecodeValue)) {
            ToastUtils.showToast(getActivity(), R.string.inviteCode_cannot_empty);
        } else {
            validateCode(invitecodeValue, null);
        }
    }

    private void validateCode(final String code, String msgType) {
        // The task takes its inputs as strings in a fixed order: code, accountType, msgType (may
        // be null), mustBindHome. The listener below receives its result.
        InvitationCodeTask task = new InvitationCodeTask(
                getActivity());
        task.setListener(new TaskCallback2() {
            @Override
            public void onPreExecute() {
                // The shared progress view's label is reset to "validating" on every run, since
                // the same view serves the quit request.
                TextView tvLoading = (TextView) progressView.findViewById(R.id.tvLoading);
                tvLoading.setText(R.string.validating);
                progressView.setVisibility(View.VISIBLE);
                validateButton.setEnabled(false); // one check at a time: a second would open its next page again
            }

            @Override
            public void onPostExecute(Object obj) {
                // Result 1 is success, 0 is an error refined by the error code, and 2 to 6 lead to
                // follow-up steps. Any other value only hides the spinner and re-enables the
                // button.
                TMsgNew tMsg = (TMsgNew) obj;
                if (tMsg.getResult() == 1) {
                    // Stores the code on the session user only when the user has none yet, so an
                    // existing code is kept.
                    UserInfo user = accountManager.getUser();
                    if (StringUtils3.isEmpty(user.getInvitecode())) {
                        user.setInvitecode(code);
                        accountManager.updateUser(user);
                    }
                    hostActivity.finish(); // already finished if left with Back meanwhile (getActivity() is then null)
                } else if (!isAdded()) {
                    return; // left with Back while the code was checked: no page is left to go on from
                } else if (tMsg.getResult() == 0) {
                    // Result 0 with no error code just shows the server's message.
                    if (tMsg.getErrorCode() == null) {
                        ToastUtils.showToast(getActivity(), tMsg.getErrorMsg());
                    } else if (tMsg.getErrorCode().equals("-2")) {
                        // The unit's login entry (its URL template under accountkey) is what the check page logs in with.
                        LoginInfo loginInfo = new LoginInfo();
                        // For -2 the login type and account key from the result become the
                        // session's account info before the unit page opens. That page receives
                        // the login id as its accountType.
                        loginInfo.setType(((ValidInvitationCodeResult) tMsg.getMsg()).getLoginid());
                        loginInfo.setAccountKey(((ValidInvitationCodeResult) tMsg.getMsg()).getAccountkey());
                        accountManager.putAccountInfo(loginInfo);
                        UnitInfo unitInfo = new UnitInfo();
                        // The new unit id arrives as a number and is turned into a string by
                        // concatenating it with an empty string.
                        unitInfo.setId(((ValidInvitationCodeResult) tMsg.getMsg()).getNewfid() + "");
                        unitInfo.setDxfid(((ValidInvitationCodeResult) tMsg.getMsg()).getNewdxfid());
                        unitInfo.setName(((ValidInvitationCodeResult) tMsg.getMsg()).getNewfname());
                        openValidateCode(unitInfo, ((ValidInvitationCodeResult) tMsg.getMsg()).getLoginid(), code);
                    } else if (StringUtils3.isEqual(tMsg.getErrorCode(), "-3")) {
                        if (isAdded()) {
                            ToastUtils.showToast(getActivity(),tMsg.getErrorMsg());
                        }
                        // If the service never connected, the user is not logged out here; the
                        // screen still finishes.
                        if (serviceBinder != null) {
                            serviceBinder.logout();
                        }
                        getActivity().finish();
                    } else if (StringUtils3.isEqual(tMsg.getErrorCode(), "-4")) {
                        // For -4 a dialog appears only when the message is not blank; a blank
                        // message shows nothing.
                        String errorMsg = tMsg.getErrorMsg();
                        if (!StringUtils3.isBlank(errorMsg)) {
                            new CustomerDialog(getActivity())
                                    .setMessage(errorMsg)
                                    .setOkButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        }

                    } else {
                        // Any other error code shows the server message, or a fixed fallback text
                        // when that message is empty.
                        String msg = tMsg.getErrorMsg();
                        if (StringUtils3.isEmpty(msg)) {
                            msg = "邀请码验证失败";
                        }
                        ToastUtils.showToast(getActivity(),
                                msg);
                    }

                } else if (tMsg.getResult() == 2) {
                    // Result 2 shows the success message and finishes with refreshTabHost set to
                    // true.
                    ToastUtils.showToast(getActivity(), tMsg.getMsgOk());
                    Intent data = new Intent();
                    data.putExtra("refreshTabHost", true);
                    finishWithResult(Activity.RESULT_OK,data);
                } else if (tMsg.getResult() == 3) {
                    autoLogin();
                } else if (tMsg.getResult() == 4) {
                    openCompleteInfo((ValidInvitationCodeResult) tMsg.getMsg());
                } else if (tMsg.getResult() == 5) {
                    openWebViewer((ValidInvitationCodeResult) tMsg.getMsg());
                } else if (tMsg.getResult() == 6) {
                    // For result 6 only bizType 1 opens the login info page; other bizType values
                    // only reset the spinner and button.
                    if (((ValidInvitationCodeResult) tMsg.getMsg()).getBizType() == 1) {
                        openLoginInfo(((ValidInvitationCodeResult) tMsg.getMsg()).getParams());
                    }
                }
                // Runs after every branch except the early return for a detached fragment,
                // including branches that have just finished the screen.
                progressView.setVisibility(View.GONE);
                validateButton.setEnabled(true);
            }
        });
        task.executeTask(new String[]{code, String.valueOf(accountType),
                msgType, String.valueOf(mustBindHome)});
    }

    private void openWebViewer(ValidInvitationCodeResult mResult) {
        if (mResult != null) {
            // A toolbarType of 2 picks WebAppCommonViewer and any other value picks
            // WebAppViewerActivity. The same value is also passed on as useClientTool.
            int toolbarType = mResult.getToolbarType();
            Intent intent = new Intent();
            if (toolbarType == 2) {
                intent.setClass(hostActivity, WebAppCommonViewer.class);
            } else {
                intent.setClass(hostActivity, WebAppViewerActivity.class);
            }
            WebViewerParams mParams = new WebViewerParams();
            mParams.setUseClientTool(toolbarType);
            mParams.setUrl(mResult.getUrl());
            mParams.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", mParams);
            hostActivity.startActivity(intent);
        }
    }

    private void openCompleteInfo(ValidInvitationCodeResult mResult) {
        if (mResult != null) {
            String title = mResult.getDes();
            // A blank description falls back to a fixed title; the hint comes from the result's
            // field text as is.
            if (StringUtils3.isBlank(title)) {
                title = "请完善信息";
            }
            String hint = mResult.getField();
            Intent intent = new Intent(getActivity(), CompleteValueActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("hint", hint);
            intent.putExtra("inviteCode", mResult.getInvitecode());
            intent.putExtra("accountType", accountType);
            // Started from the host activity, so the result comes back to the host's
            // onActivityResult with request code 885.
            getActivity().startActivityForResult(intent, 885);
        }
    }

    private void autoLogin() {
        Intent intent = new Intent(getActivity(), AutoLoginActivity.class);
        // Logs in again with the current user's stored name and password; the child activity
        // always gets accountType 0 here.
        intent.putExtra("accountType", 0);
        intent.putExtra("loginUrl", ApiUrls.getLoginUrl(getCurrentUser()
                .getName(), getCurrentUser().getPassword(), 1));
        intent.putExtra("loadingMsg", getString(R.string.logining));
        getActivity().startActivityForResult(intent, 884);
    }

    // 跳转邀请码验证页面
    private void openValidateCode(UnitInfo unitInfo, int loginId, String inviteCode) {
        Intent intent = new Intent(getActivity(),
                ValidInvitationCodeActivity.class);
        // The unit's login id travels under the "accountType" key; fromWhere is only added when it
        // is not empty.
        intent.putExtra("accountType", loginId);
        intent.putExtra("unitInfo", unitInfo);
        intent.putExtra("inviteCode", inviteCode);
        if (!StringUtils3.isEmpty(fromWhere)) {
            intent.putExtra("fromWhere", fromWhere);
        }
        getActivity().startActivityForResult(intent, 886);
    }

    private void openLoginInfo(ValidateCodeParams params) {
        Intent intent = new Intent(hostActivity, LoginInfoActivity.class);
        // uid wins over puid. Both are sent as strings, and when both are 0 neither extra is
        // added.
        if (params.getUid() != 0) {
            intent.putExtra("uid", params.getUid() + "");
        } else if (params.getPuid() != 0) {
            intent.putExtra("puid", params.getPuid() + "");
        }
        hostActivity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts; any other result code leaves this screen open. Codes 886 and 885
        // pass the child's data up unchanged.
        if (requestCode == 886 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        } else if (requestCode == 884 && resultCode == Activity.RESULT_OK) {
            // After auto-login succeeds, the shared login-success handling runs and departments
            // are synced before the host finishes with isSwitchAccount.
            AccountLoginHelper.handleLoginSuccess(getActivity());
            ContactsSyncManager contactsSyncManager = new ContactsSyncManager(
                    getActivity());
            contactsSyncManager.syncDepartments(null);
            Intent resultData = new Intent();
            resultData.putExtra("isSwitchAccount", true);
            finishWithResult(Activity.RESULT_OK,resultData);
        }
        else if (requestCode == 885 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK,data);
        }
    }

    private void finishWithResult(int resCode, Intent data) {
        // The result is set before finish so it reaches the caller; both calls need the fragment
        // to still be attached.
        getActivity().setResult(resCode, data);
        getActivity().finish();
    }

    private UserInfo getCurrentUser() {
        // Reads the user from the session singleton on each call, so it reflects any update made
        // by updateUser or saveUser.
        return LoginSession.getInstance(getActivity()).getUser();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works only because AccountService runs in this process and returns its own
        // binder object.
        serviceBinder = (AccountService.AccountBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.serviceBinder = null;
        // Undoes the bindService made in onActivityCreated on the same activity, so each host gets
        // its own bind and unbind.
        getActivity().unbindService(this);
    }


    @Override
    public boolean onBackPressed() {
        // Hides the keyboard for the code field first, then leaves the back handling to
        // BaseFragment.
        ActivityUtils.hideSoftInput(hostActivity,inputCode);
        return super.onBackPressed();
    }
}
