/*
 * Lets the user pick one of the accounts bound to the current user and delete it after confirming.
 * The bound accounts come from AccountBindDao. The first one is selected by a delayed click that
 * goes through the same listener as a tap. Deletion calls countAccountBinds on a worker thread and
 * hands DeleteResultHandler, on the UI thread, the count, the login name and whether it is the
 * signed-in account. When the count is 1, deleting the signed-in account opens the account page
 * and clears the stored account; deleting any other account reloads the list.
 */
package com.elnoren.email.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.AccountAdapter;
import com.elnoren.email.bean.User;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 删除用户
 */
public class DeleteAccountActivity extends SwipeToolbarActivity implements View.OnClickListener {
    private ListView accountListView;
    AccountAdapter accountAdapter;
    /**
     * Set only by the list's item click listener, including the automatic first click. While it is
     * null, the delete button does nothing.
     */
    private User selectedUser;
    PrefUtils prefs;
    DeleteResultHandler handler;
    Dialog confirmDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void initView() {
        prefs = new PrefUtils(this, "spConfigInfo");
        accountListView = (ListView) findViewById(R.id.userListLv);
        setSendVisible(false);
        setPicVisible(false);
        findViewById(R.id.delete_ll).setOnClickListener(this);
        setTitle(ResourceUtils.getString5(this, R.string.email_delete_account));
        // Created on the UI thread, so its messages are handled there.
        handler = new DeleteResultHandler(this);
    }

    @Override
    protected void initData() {
        accountAdapter = new AccountAdapter(this);
        accountListView.setAdapter(accountAdapter);
        selectFirstAccount();
        setupItemClick();
    }

    private void setupItemClick() {
        setBackClick();
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (accountAdapter != null && accountAdapter.getCount() > 0) {
                    accountAdapter.setSelectedPosition(position);
                    selectedUser = (User) accountAdapter.getItem(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_ll) {
            if (selectedUser == null) return;
            // Any dialogs DialogUtils has open are dismissed before the confirmation opens.
            DialogUtils.dismissAll();

            confirmDialog = DialogUtils.showDialogWithButtons(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_cancel) {
                        confirmDialog.dismiss();
                    } else if (v.getId() == R.id.tv_confirm) {
                        confirmDialog.dismiss();
                        //删除账号
                        if (selectedUser != null) {
                            deleteAccount(selectedUser.getLoginName());
                        }
                    }
                }
            }, ResourceUtils.getString5(this, R.string.email_delete_account), ResourceUtils.getString5(this, R.string.cancel), ResourceUtils.getString5(this, R.string.commit), String.format(ResourceUtils.getString5(this, R.string.delete_this_account_hint), selectedUser.getLoginName()));

        }
    }

    private void selectFirstAccount() {
        AccountBindDao accountBindDao = new AccountBindDao(this);
        List<User> users = accountBindDao.queryUsers(CurrentUidCache.getInstance().getCredentials(this));
        accountAdapter.setItems(users);
        if (accountAdapter != null && accountAdapter.getCount() > 0) {
            // The 20 ms delay gives the list time to lay out, so that getChildAt(0) can return the
            // first row. It also makes the click arrive after setupItemClick has set the listener
            // that records selectedUser.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountListView.performItemClick(accountListView.getChildAt(0), 0, accountListView.getItemIdAtPosition(0));
                }
            }, 20);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void deleteAccount(final String loginName) {
        final AccountBindDao accountBindDao = new AccountBindDao(this);
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // The handler acts only when this count is exactly 1; a count of 0 or 2 leaves the
                // screen unchanged.
                int count = accountBindDao.countAccountBinds(CurrentUidCache.getInstance().getCredentials(DeleteAccountActivity.this), loginName);
                Message message = handler.obtainMessage();
                message.arg1 = count;
                message.obj = loginName;
                // arg2 is 1 only when the name equals the stored sp_userName exactly, case
                // included.
                message.arg2 = loginName.equals(prefs.getString("sp_userName")) ? 1 : 0;
                message.sendToTarget();
            }
        });
    }

    private void openAccountPage(String fromAccount) {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("email_address", fromAccount);
        intent.putExtra("from_delete_account", true);
        startActivity(intent);
        finish();
    }

    private void exitToLogin() {
        AccountStorage.clearAccount(this);
    }

    private static class DeleteResultHandler extends Handler {

        WeakReference<DeleteAccountActivity> activityRef;

        DeleteResultHandler(DeleteAccountActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg2 = msg.arg2;
            DeleteAccountActivity activity = activityRef.get();
            if (activity == null) return;
            // arg2 == 1：删除的是当前登录的账号
            if (msg.arg1 == 1) {
                if (arg2 == 1) {
                    // The account page opens before the stored account is cleared; openAccountPage
                    // already finishes the activity.
                    activity.openAccountPage((String) msg.obj);
                    activity.exitToLogin();
                    activity.finish();
                } else {
                    // Re-queries the bound accounts and selects the first again, so the deleted
                    // one is no longer listed.
                    activity.selectFirstAccount();
                }
            }
        }
    }
}
