/*
 * Adds a further mail account from an address and password. Two text listeners keep the bind
 * button enabled only while both fields hold text. A click validates the inputs into the email and
 * password fields and restarts the login loader. Its onCreateLoader builds an AccountLoader from
 * those fields with true as the last argument. onLoadFinished hands the Session to onLoginResult,
 * which hides the loading view and then opens the home screen on success, or shows the
 * authentication-failure toast when the session is null.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elnoren.email.R;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.AutoClearEditText;
import com.elnoren.email.view.EmailAutoCompleteView;

import javax.mail.Session;

public class AddAccountActivity extends SwipeToolbarActivity
        implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * restartLoader uses this id to find and replace the previous login loader on each click.
     */
    private static final int LOGIN_LOADER_ID = 0x1111;
    private EmailAutoCompleteView emailInput;
    private AutoClearEditText passwordInput;
    private Button bindButton;
    private String email;
    private String password;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoginResult(loader, (Session) data);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_account;
    }

    @Override
    protected void initView() {

        emailInput = (EmailAutoCompleteView) findViewById(R.id.et_account);
        passwordInput = (AutoClearEditText) findViewById(R.id.et_password);
        passwordInput.initPasswordStyle();
        bindButton = (Button) findViewById(R.id.bt_bind);

        setSendVisible(false);
        setPicVisible(false);
        setTitle(ResourceUtils.getString5(this, R.string.bind_email));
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

    /**
     * Both flags start false and change only in the text listeners, so the button state is first
     * recomputed when the user types.
     */
    private boolean emailFilled;
    private boolean passwordFilled;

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

    /**
     * Checks run in the order network, address format, empty address, empty password; the first
     * failure shows its toast and returns false. The trimmed address and the raw password stay in
     * the fields for onCreateLoader.
     */
    private boolean validateInput() {
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString();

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
        // restartLoader discards any earlier loader with this id, so onCreateLoader runs again
        // with the values just validated.
        getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, null, this);
    }

    private void openHomeActivity() {
        Intent intent = new Intent(this, EmailPullHomeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a home activity already in the task is brought to the
        // front and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Loader<Session> onCreateLoader(int id, Bundle args) {
        return new AccountLoader(this, email, password, true);
    }

    @Override
    public void onLoaderReset(Loader arg0) {

    }

    public void onLoginResult(Loader<Session> loader, Session session) {
        // Both branches hide the loading view, but only success leaves the screen, so after a
        // failure the user can correct the inputs and try again.
        if (session != null) {
            hideLoading();
            openHomeActivity();
        } else {
            hideLoading();
            ToastUtils.showToast(this, LoginError.AUTHENTICATIONFAILED.toString());
        }
    }
}
