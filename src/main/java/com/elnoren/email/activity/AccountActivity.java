/*
 * Signs a user in to a mail account with an address and password, then sends them to a screen
 * chosen by the outcome. initView reads the launch extras, prefills the address and attaches two
 * text listeners that keep the bind button enabled only while both fields hold text. A click runs
 * validateInput, which copies the inputs into the email and password fields. login then drops the
 * current session and restarts the loader, whose onCreateLoader builds an AccountLoader from those
 * fields. onLoadFinished passes the resulting Session to onLoginResult: a session opens the
 * edit-email or home screen, and null writes the account configuration and opens manual server
 * settings.
 */
package com.elnoren.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elnoren.email.R;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.AppManager;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.SessionHolder;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.AutoClearEditText;
import com.elnoren.email.view.EmailAutoCompleteView;

import javax.mail.Session;

public class AccountActivity extends SwipeToolbarActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener {

    private AutoClearEditText passwordInput;
    public Button bindButton;
    private EmailAutoCompleteView emailInput;
    public static final String EXTRA_EMAIL_ADDRESS = "email_address";
    public static final String EXTRA_FROM_DELETE_ACCOUNT = "from_delete_account";
    private boolean fromStudy;
    private String emailAddress;
    private boolean fromDeleteAccount;
    private String email;
    private String password;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null Session is the failure case, and onLoginResult branches on it.
        onLoginResult(loader, (Session) data);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_bind;
    }

    @Override
    protected void initView() {

        Intent intent = getIntent();
        // The field's current value, false at creation, is the default when the extra is absent.
        fromStudy = intent.getBooleanExtra("from_study", fromStudy);
        emailAddress = intent.getStringExtra(EXTRA_EMAIL_ADDRESS);
        fromDeleteAccount = intent.getBooleanExtra(EXTRA_FROM_DELETE_ACCOUNT, fromDeleteAccount);
        emailInput = (EmailAutoCompleteView) findViewById(R.id.et_account);
        passwordInput = (AutoClearEditText) findViewById(R.id.et_password);
        passwordInput.initPasswordStyle();
        bindButton = (Button) findViewById(R.id.bt_bind);
        String emailHint;
        // In the delete-account flow the address passed in the intent is shown; otherwise the user
        // name saved in preferences is shown, if there is one.
        if (fromDeleteAccount) {
            emailHint = emailAddress;
        } else {
            emailHint = spConfig.getString("sp_userName");
        }
        if (!TextUtils.isEmpty(emailHint)) {
            emailInput.setText(emailHint);
            // The flag is set by hand because the text listener is attached only below, so this
            // setText does not reach it.
            emailFilled = true;
        }
        setSendVisible(false);
        setPicVisible(false);
        setTitle(ResourceUtils.getString5(this, R.string.bind_email));
        // Runs after the prefill, so the button starts disabled because the password is still
        // empty.
        updateButtonState();
        setBackClick();
        emailInput.setOnEditorTextChangedListener(new AutoClearEditText.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {
                emailFilled = (text.length() > 0);
                updateButtonState();
            }
        });
        passwordInput.setOnEditorTextChangedListener(new AutoClearEditText.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {
                passwordFilled = (text.length() > 0);
                updateButtonState();
            }
        });
        bindButton.setOnClickListener(this);

    }

    private boolean emailFilled;
    private boolean passwordFilled;

    /**
     * The button needs both flags; each text listener recomputes its flag from the current text
     * length, so clearing either field disables the button again.
     */
    private void updateButtonState() {
        if (emailFilled && passwordFilled) {
            bindButton.setEnabled(true);
            bindButton.setBackgroundResource(R.drawable.shape_blue_bg);
        } else {
            bindButton.setEnabled(false);
            bindButton.setBackgroundResource(R.drawable.account_bind_bg);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_bind && validateInput()) {
            login();
        }
    }

    private boolean validateInput() {
        // Values are kept in fields because onCreateLoader reads them when the loader is created;
        // the address is trimmed, the password taken as typed.
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString();

        // Checks run in the order network, address format, empty address, empty password; the
        // first failure shows its toast and stops the login.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this,
                    ResourceUtils.getString5(this, R.string.net_err));
            return false;
        }
        if (!StringUtils2.isEmail(email)) {
            ToastUtils.showToastRes(this,
                    R.string.please_input_correct_email_address);
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToastRes(this, R.string.email_not_null);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToastRes(this, R.string.password_not_null);
            return false;
        }
        return true;
    }

    private void login() {
        showLoading(R.string.logining_message);
        // Both session holders are cleared so that no earlier session carries over into the new
        // sign-in.
        AppConfig.mailSession = null;
        SessionHolder.getInstance().clearSession();
        // restartLoader discards any loader with this id and calls onCreateLoader again, so each
        // click signs in with the values just validated instead of reusing an earlier result.
        getSupportLoaderManager().restartLoader(4369, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Loader onCreateLoader(int arg0, Bundle arg1) {
        return new AccountLoader(AccountActivity.this, email, password, false);
    }

    @Override
    public void onLoaderReset(Loader arg0) {

    }

    /**
     * @Title: onLoginResult
     * @Description:{选择不同的入口进入login时，登录成功显示不同的界面}
     * @param session
     */
    public void onLoginResult(Loader<Session> loader, Session session) {

        // Each branch ends in an activity that calls finish, so this screen leaves the back stack
        // whichever way the sign-in ends.
        if (session != null) {
            if (fromStudy) {
                openEditEmailActivity(this);
            } else {
                openHomeActivity(this);
            }
        } else {
            // A failed login sends the user to manual server settings, passing on fromStudy and
            // the address; they start from the account typed here.
            AccountStorage.applySmtpConfig(email, password);
            AccountStorage.applyImapConfig();
            openServerSettingActivity(this);
            ToastUtils.showToast(this, LoginError.AUTHENTICATIONFAILED.toString());
        }
    }

    private void openHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, EmailPullHomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void openEditEmailActivity(Activity activity) {
        Intent intent = new Intent(activity, EditEmailActivity.class);
        // The edit screen receives editType 2 and the address from this screen's launch intent,
        // not the address typed here.
        intent.putExtra("emailAddress", emailAddress);
        intent.putExtra("editType", 2);
        startActivity(intent);
        finish();
    }

    private void openServerSettingActivity(Activity activity) {
        Intent intent = new Intent(activity, AccountServerSettingActivity.class);
        intent.putExtra(AccountServerSettingActivity.EXTRA_FROM_STUDY, fromStudy);
        intent.putExtra(AccountServerSettingActivity.EXTRA_EMAIL_ADDRESS, emailAddress);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In the delete-account flow, back calls AppManager.finishAll instead of the default back
        // behaviour.
        if (fromDeleteAccount) {
            AppManager.getInstance().finishAll();
        } else {
            super.onBackPressed();
        }
    }
}
