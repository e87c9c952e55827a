/*
 * Settings screen listing the accounts bound to the credentials in CurrentUidCache, with buttons
 * that open the add, switch and delete account screens. The list is reloaded in onResume, so
 * changes made on those screens appear on return. Tapping an account opens its personal settings,
 * with the User passed as the "user" extra.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.SettingUserAdapter;
import com.elnoren.email.bean.User;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends SwipeToolbarActivity implements View.OnClickListener {
    private TextView titleView;                       //标题
    private ImageView picView;                        //选择按钮
    private ListView listView;
    private List<User> userList;                      //信息展示列表
    /**
     * Created in initView and refilled by loadAccounts; onCreate runs init before the first
     * onResume, so it exists by then.
     */
    SettingUserAdapter accountAdapter;                //账号列表适配器

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seting;
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.tv_actionbar);
        picView = (ImageView) findViewById(R.id.bar_iv_pic);
        listView = (ListView) findViewById(R.id.setting_lv);

        setBackClick();
        findViewById(R.id.seting_add_account).setOnClickListener(this);
        findViewById(R.id.seting_switch_account).setOnClickListener(this);
        findViewById(R.id.seting_delete_account).setOnClickListener(this);

        titleView.setText(ResourceUtils.getString5(this, R.string.setting));
        // INVISIBLE hides the picture but keeps its space in the bar.
        picView.setVisibility(View.INVISIBLE);

        accountAdapter = new SettingUserAdapter(this);
        listView.setAdapter(accountAdapter);
        // listView 注册点击事件
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in init, picks up accounts added, switched or deleted on the screens
        // opened from this one.
        loadAccounts();
    }

    private void loadAccounts() {
        userList = new ArrayList<>();

        AccountBindDao bindDao = new AccountBindDao(this);
        // userList keeps the query result so that item clicks can look up the tapped account by
        // position.
        userList = bindDao.queryUsers(CurrentUidCache.getInstance().getCredentials(this));
        // An empty or null result empties the list: the last account deleted is no longer shown.
        accountAdapter.setItems(userList);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.seting_add_account) {
            startActivity(new Intent(this, AddAccountActivity.class));
        } else if (viewId == R.id.seting_switch_account) {
            startActivity(new Intent(this, SwitchAccountActivity.class));
        } else if (viewId == R.id.seting_delete_account) {
            startActivity(new Intent(this, DeleteAccountActivity.class));
        }
    }

    /*
       ListView 中某项被选中后的逻辑,跳转到某一项的设置界面
       */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null or empty list ignores the tap instead of indexing into it.
            if (!CollectionUtils.isEmpty(userList)) {
                Intent intent = new Intent(SettingActivity.this, EmailPersonalSettingActivity.class);
                // The cast needs the element to be Serializable at runtime; otherwise it throws
                // ClassCastException.
                intent.putExtra("user", (Serializable) userList.get(position));
                startActivity(intent);
            }
        }
    };
}
