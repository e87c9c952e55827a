/*
 * Abstract base for screens with swipe-back and a custom action bar. onCreate requests no title
 * and sets the layout from getLayoutId, which also attaches the swipe layout. It then registers
 * with AppManager, prepares the spConfigInfo preferences and calls init last, so subclasses have
 * views and preferences ready. The helpers act on shared action bar views that each subclass
 * layout must contain, and showLoading and hideLoading manage one progress dialog fragment.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.fragment.ResProgressDialogFragment;
import com.elnoren.email.utils.AppManager;
import com.elnoren.email.utils.PrefUtils;

public abstract class SwipeToolbarActivity extends SwipeBackActivity {

    private ResProgressDialogFragment dialogFragment;
    protected PrefUtils spConfig;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must come before any content is added to the window, so it precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        AppManager.getInstance().register(this);
        if (spConfig == null) {
            spConfig = new PrefUtils(this, "spConfigInfo");
        }
        //初始化布局
        init(savedInstanceState);
    }

    /**
     * 初始化布局
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 设置标题栏上面的内容
     */
    protected void setTitle(String username) {
        TextView title = (TextView) findViewById(R.id.tv_actionbar);
        title.setText(username);
    }

    /**
     * bar_iv_pic 设置是否可见
     */
    protected void setPicVisible(boolean flag){
        if (flag){
            findViewById(R.id.bar_iv_pic).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.bar_iv_pic).setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Unlike setPicVisible, hiding uses GONE, so the picture also gives up its space in the bar.
     */
    protected void setPicVisibleGone(boolean flag){
        if (flag){
            findViewById(R.id.bar_iv_pic).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.bar_iv_pic).setVisibility(View.GONE);
        }

    }
    /**
     * actionbar_tv_send 设置是否可见(发送)
     */
    protected void setSendVisible(boolean flag){
        if (flag){
            findViewById(R.id.actionbar_tv_send).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.actionbar_tv_send).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 发送的点击事件
     */
    protected void setSendClickListener(View.OnClickListener mListener){
        findViewById(R.id.actionbar_tv_send).setOnClickListener(mListener);

    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 返回
     */
    protected void setBackClick() {
        findViewById(R.id.iv_jiantou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The argument goes to the dialog fragment's factory. Each call replaces the stored fragment,
     * so hideLoading dismisses only the latest one.
     */
    protected void showLoading(int saving_mailbox_list) {
        dialogFragment = ResProgressDialogFragment.newInstance(saving_mailbox_list);
        dialogFragment.showIn(getSupportFragmentManager());

    }

    /**
     * Does nothing before the first showLoading; allowing state loss avoids an exception after the
     * activity has saved its state.
     */
    protected void hideLoading() {
        if (dialogFragment != null) {
            dialogFragment.dismissProgress();
            dialogFragment.dismissAllowingStateLoss();

        }
    }
}
