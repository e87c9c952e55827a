/*
 * Builds a two-field login form in code, binds AccountService when its activity is created and
 * sends the typed account and password through the binder's login. The binder calls back on the
 * main thread. onUnitUserSelected finishes the sign-in and closes the host activity, while
 * onLoginResult re-enables the button and shows the reason. The binder keeps one listener list for
 * every bound screen, so this fragment hears the result of any login the service runs while it is
 * registered.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.helper.AccountLoginHelper;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The native login form of LoginActivity (left tab): account and password, signed in through
 * AccountService. On success the login screen closes with RESULT_OK; a failure shows the
 * server's message under the form.
 */
public class LoginFormFragment extends BaseFragment implements ServiceConnection, UnitSelectListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView messageView;
    private AccountService.AccountBinder accountBinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        accountEdit = new EditText(context);
        accountEdit.setHint("账号");
        accountEdit.setSingleLine();
        passwordEdit = new EditText(context);
        passwordEdit.setHint("密码");
        passwordEdit.setSingleLine();
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton = new Button(context);
        loginButton.setText("登录");
        messageView = new TextView(context);
        root.addView(accountEdit);
        root.addView(passwordEdit);
        root.addView(loginButton);
        root.addView(messageView);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().bindService(new Intent(getActivity(), AccountService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * An empty account or password stops at a hint message before the service is needed. The
     * password is not trimmed, so spaces typed in it are sent as they are.
     */
    private void login() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            messageView.setText("请输入账号和密码");
            return;
        }
        // Until onServiceConnected has run, the click does nothing, and the button stays enabled
        // for another try.
        if (accountBinder == null) {
            return;
        }
        loginButton.setEnabled(false);
        messageView.setText("");
        // The button stays disabled until one of the listener callbacks answers. The URL carries
        // the password, which AccountService copies into the session from its "pwd" parameter.
        accountBinder.login(getActivity(), ApiUrls.getLoginUrl(account, password, 1), 0);
    }

    /**
     * Back from the password-free view: shows the password form again, empty.
     */
    public void restorePasswordLogin() {
        // The account field keeps its text, so only the password has to be typed again.
        passwordEdit.setText("");
        passwordEdit.setVisibility(View.VISIBLE);
        loginButton.setEnabled(true);
        messageView.setText("");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // addListener ignores a listener already in the list, so a reconnect does not register
        // this fragment twice.
        accountBinder = (AccountService.AccountBinder) service;
        accountBinder.addListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        accountBinder = null;
    }

    @Override
    public void onUnitUserSelected(UnitInfo unit, UserInfo user) {
        if (!isAdded()) {
            return;
        }
        // the session keeps the typed password: the meeting SDK and the invitation-code login sign in with it
        user.setPassword(passwordEdit.getText().toString());
        // The password is set before updateUser so that the stored copy carries it. Push
        // registration and the department sync then run for the user now in the session.
        LoginSession.getInstance(getActivity()).updateUser(user);
        AccountLoginHelper.handleLoginSuccess(getActivity());
        new ContactsSyncManager(getActivity()).syncDepartments(null);
        // RESULT_OK tells whoever opened the login screen, for example a startLoginIfNeeded
        // caller, that the session now holds a user.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onCancel() {
        loginButton.setEnabled(true);
    }

    @Override
    public void onLoginResult(LoginResult result) {
        if (!isAdded()) {
            return;
        }
        loginButton.setEnabled(true);
        // A null result or an empty detail falls back to "登录失败".
        String detail = result != null ? result.getErrorDetail() : null;
        messageView.setText(TextUtils.isEmpty(detail) ? "登录失败" : detail);
        // Error -5 names a page of the server to open, in the viewer that its toolbar type selects
        // (2: the common viewer), as InvitationCodeFragment opens the page of an invitation code.
        if (result != null && result.getErrorCode() == -5 && !TextUtils.isEmpty(result.getMessage())) {
            Intent intent = new Intent(getActivity(), result.getStatus() == 2 ? WebAppCommonViewer.class
                    : WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            // The status also serves as the toolbar type: 2 picks WebAppCommonViewer and any other
            // value picks WebAppViewerActivity, and the same number goes into the params.
            params.setUseClientTool(result.getStatus());
            params.setUrl(result.getMessage());
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding so that no later login result reaches a
        // destroyed fragment. When the connection never completed, neither step is taken.
        if (accountBinder != null) {
            accountBinder.removeListener(this);
            getActivity().unbindService(this);
        }
        super.onDestroy();
    }
}
