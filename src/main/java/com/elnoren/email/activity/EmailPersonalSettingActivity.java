/*
 * Settings page for one account, passed in as a serializable User under the user extra. The back
 * arrow closes the page, and the server-settings row opens ServerSettingActivity with the same
 * User. The delete row runs deleteAccount. All setup happens in initView, and initData is empty.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.ResourceUtils;

/**
 * 邮件个人设置
 */
public class EmailPersonalSettingActivity extends SwipeToolbarActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private LinearLayout deleteLayout;
    private RelativeLayout serverSettingLayout;
    private User user;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_personal_setting;
    }

    @Override
    public void initView() {
        // Precondition: the intent carries the user extra, since deleteAccount calls getLoginName
        // on it.
        user = (User) getIntent().getSerializableExtra("user");
        titleView = (TextView) findViewById(R.id.tv_actionbar);
        backButton = (ImageView) findViewById(R.id.iv_jiantou);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        serverSettingLayout = (RelativeLayout) findViewById(R.id.server_setting_rl);

        titleView.setText(ResourceUtils.getString5(this, R.string.email_person_setting));
        backButton.setOnClickListener(this);
        serverSettingLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        setPicVisible(false);
        setSendVisible(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_jiantou) {
            finish();
        } else if (v.getId() == R.id.delete_ll) {
            deleteAccount();
        } else if (v.getId() == R.id.server_setting_rl) {
            Intent intent = new Intent(this, ServerSettingActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    private void deleteAccount() {
        // The comparison ignores case. Only for the signed-in account is the stored account
        // cleared and the account list opened. On both branches, the count returned by
        // countAccountBinds is not used.
        if (user.getLoginName().equalsIgnoreCase(spConfig.getString("sp_userName"))) {
            new AccountBindDao(this).countAccountBinds(CurrentUidCache.getInstance().getCredentials(EmailPersonalSettingActivity.this), user.getLoginName());
            AccountStorage.clearAccount(this); // no longer the mailbox's account, as DeleteAccountActivity does
            openAccountList();
        } else {
            new AccountBindDao(this).countAccountBinds(CurrentUidCache.getInstance().getCredentials(EmailPersonalSettingActivity.this), user.getLoginName());
        }
        finish(); // the deleted account's page closes; the settings list reloads without it
    }

    private void openAccountList() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }


}
