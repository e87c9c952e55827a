/*
 * Lets the user verify an invitation by signing in to a unit with an account and password.
 * onCreate reads accountType, unitInfo, inviteCode and fromWhere from the arguments, then starts
 * and binds AccountService. Once it is connected, both the fragment and a LoginUserListener are
 * registered on its binder. submitLogin checks the inputs, fills the session's login URL template
 * and asks the binder to log in. Of the listener callbacks, onLoginResult only shows an error
 * toast. onUnitUserSelected runs the login-success handling, syncs departments and finishes the
 * activity with RESULT_OK. Back finishes with RESULT_CANCELED, and onDestroy unbinds and removes
 * both listeners.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.login.LoginInfo;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.helper.AccountLoginHelper;
import com.elnoren.mobile.main.ui.LoginUserListener;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

public class VerifyInvitationFragment extends LegacyFragment implements ServiceConnection,
        View.OnClickListener, UnitSelectListener {

    private Button backButton;
    private Button verifyButton;
    private TextView titleText;
    private ImageView doneIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private View waitView;
    /**
     * Null until onServiceConnected; submitLogin uses it directly, and onDestroy checks it before
     * unbinding.
     */
    private AccountService.AccountBinder accountBinder;

    private int accountType;
    private String inviteCode;
    private UnitInfo unitInfo;
    private LoginUserListener accountNotifier;
    private TextView unitNameText;
    private String fromWhere = "";
    private TextView successText;

    @Override
    public void onCreate(Bundle unitInfoBundle) {
        super.onCreate(unitInfoBundle);
        // Without arguments these fields keep their defaults: accountType 0, unitInfo and
        // inviteCode null, and fromWhere empty.
        if (getArguments() != null){
            accountType = getArguments().getInt("accountType");
            unitInfo = (UnitInfo) getArguments().getSerializable("unitInfo");
            inviteCode = getArguments().getString("inviteCode");
            fromWhere = getArguments().getString("fromWhere");
        }

        // Built from the application context; it is added to the binder next to this fragment in
        // onServiceConnected and removed in onDestroy.
        accountNotifier = new LoginUserListener(getActivity().getApplicationContext());
        Intent service = new Intent(getActivity(), AccountService.class);
        // Starting the service as well as binding it keeps it running after onDestroy unbinds;
        // binding with BIND_AUTO_CREATE leads to onServiceConnected once the service is up.
        getActivity().startService(service);
        getActivity().bindService(service, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied by the
        // inflater.
        View view = inflater.inflate(R.layout.verify_invitation_layout, null);
        bindViews(view);
        fillHints();
        return view;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        accountInput = (EditText) view.findViewById(R.id.etAccount);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        verifyButton = (Button) view.findViewById(R.id.btnVerify);
        doneIcon = (ImageView) view.findViewById(R.id.btnDone);
        waitView = view.findViewById(R.id.pbValidWait);
        backButton = (Button) view.findViewById(R.id.btnBack);
        unitNameText = (TextView)view.findViewById(R.id.tvInviteCodeUnit);
        successText = (TextView)view.findViewById(R.id.tvLoginSuccess);

        // The done icon is hidden and back is shown, and the unit name comes from the unitInfo
        // argument, which must be present by this point.
        doneIcon.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.valid_inviteCode_title);
        unitNameText.setText(unitInfo.getName());
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action on the password field does what the verify button does; other
        // actions return false and fall through to default handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId== EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                    hideKeyboard(textView);
                    return true;
                }
                return false;
            }
        });
        verifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Uses the given view's window token; any view in the fragment's window serves.
     */
    protected void hideKeyboard(View v) {
        ((InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                v.getWindowToken(), 0);
    }

    /**
     * Hints come from the saved LoginInfo for accountType when there is one, else from fixed
     * resources. The success text formats valid_inviteCode_input_tip with the saved email, or with
     * the account hint when there is no LoginInfo. When fromWhere is home_update, the first four
     * characters of the formatted text are dropped: a formatted ABCDrest becomes rest.
     */
    private void fillHints() {
        LoginInfo loginInfo = LoginSession.getInstance(getActivity()).getAccountInfoByType(accountType);
        if (loginInfo != null) {
            if (!StringUtils3.isEmpty(loginInfo.getEmail())) {
                accountInput.setHint(loginInfo.getEmail());
            }
            if (!StringUtils3.isEmpty(loginInfo.getTip())) {
                passwordInput.setHint(loginInfo.getTip());
            }
            String email = loginInfo.getEmail() == null ? "" : loginInfo.getEmail(); // a code's login entry has none
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")){
                String tip = String.format(getString(R.string.valid_inviteCode_input_tip),email);
                tip = tip.substring(4);
                successText.setText(tip);
            }else {
                successText.setText(String.format(getString(R.string.valid_inviteCode_input_tip),email));
            }

        } else {
            accountInput.setHint(R.string.account_hint);
            passwordInput.setHint(R.string.passwd_lend);
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")){
                String tip = String.format(getString(R.string.valid_inviteCode_input_tip), getString(R.string.account_hint));
                tip = tip.substring(4);
                successText.setText(tip);
            }else {
                successText.setText(String.format(getString(R.string.valid_inviteCode_input_tip),getString(R.string.account_hint)));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Views are told apart by identity, since both buttons share this listener.
        if (v == backButton) {
            finishWithCancel();
        } else if (v == verifyButton) {
            submitLogin();
            hideKeyboard(v);
        }
    }

    /**
     * The account is trimmed but the password is not, so spaces around a password are sent as
     * typed; an all-space password still fails isBlank. The empty-account toast puts the current
     * hint, such as a saved email, into account_cannot_empty.
     */
    protected void submitLogin() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (StringUtils3.isBlank(account)) {
            ToastUtils.show(getActivity(), String.format(getString(R.string.account_cannot_empty), accountInput.getHint()));
            return;
        }

        if (StringUtils3.isBlank(password)) {
            ToastUtils.show(getActivity(), R.string.password_cannot_empty);
            return;
        }

        // Within this method the UserInfo only feeds buildLoginUrl, which reads its name and
        // password.
        UserInfo user = new UserInfo();
        user.setUnitId(unitInfo.getId());
        user.setName(account);
        user.setPassword(password);
        user.setAccountType(accountType);
        user.setJsonString(LoginSession.getInstance(getActivity()).getUser().getJsonString());

        String loginUrl = buildLoginUrl(unitInfo, user, accountType);
        accountBinder.login(getActivity(), loginUrl, accountType);
    }


    /**
     * Fills the login URL template saved as the account key of the session's LoginInfo for
     * accountType. Every ${uname} becomes the account passed through NetworkUtils2.urlEncode,
     * ${pwd} the password passed through ActivityUtils.encode, and ${ppfid} and ${dxfid} the
     * unit's id and dxfid as they are. The invite code is then appended unencoded, with
     * encrypted=0. For example, a template ending u=${uname} with account a b and code X gives
     * u=(encoded a b)&invitecode=X&encrypted=0. With no LoginInfo or a blank key, the result is an
     * empty string.
     */
    private String buildLoginUrl(UnitInfo unitInfo, UserInfo user, int accountType) {
        String url = "";
        LoginInfo loginInfo = LoginSession.getInstance(getActivity()).getAccountInfoByType(accountType);
        if (loginInfo != null) {
            url = loginInfo.getAccountKey();
            if (!StringUtils3.isBlank(url)) {
                url = url.replace("${uname}", NetworkUtils2.urlEncode(user.getName()))
                        .replace("${pwd}", ActivityUtils.encode(user.getPassword()))
                        .replace("${ppfid}", unitInfo.getId())
                        .replace("${dxfid}", unitInfo.getDxfid());
                url += "&invitecode="+ inviteCode + "&encrypted=0";
            }
        }
        return url;
    }

    /**
     * Ends the host activity with RESULT_CANCELED, so its caller can tell backing out from a
     * verified login.
     */
    public void finishWithCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        waitView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnitUserSelected(UnitInfo unitInfo, UserInfo userInfo) {
        // The callback may arrive after the fragment is detached, when getActivity would be null;
        // it is then ignored.
        if (!isAdded()){
            return;
        }
        // as the login form's sign-in: pushes reach the account of the unit joined, and 会话 gets its colleagues
        AccountLoginHelper.handleLoginSuccess(getActivity());
        new ContactsSyncManager(getActivity()).syncDepartments(null);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {
        // Hides the wait indicator and shows the result's error detail, or the generic
        // validatingerror text when the result is null or its detail is blank.
        waitView.setVisibility(View.GONE);
        if (loginResult == null || StringUtils3.isBlank(loginResult.getErrorDetail())) {
            ToastUtils.show(getActivity(), getString(R.string.validatingerror));
        } else {
            ToastUtils.show(getActivity(), loginResult.getErrorDetail());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The IBinder must be an AccountService.AccountBinder for this cast; from here on, both
        // this fragment and accountNotifier are registered.
        accountBinder = (AccountService.AccountBinder) service;
        accountBinder.addListener(this);
        accountBinder.addListener(accountNotifier);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only this fragment is removed here; accountNotifier stays registered until onDestroy.
        accountBinder.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when the service never connected, since accountBinder is still null then.
        if (accountBinder != null) {
            getActivity().unbindService(this);
            accountBinder.removeListener(this);
            accountBinder.removeListener(accountNotifier);
        }
    }

}
