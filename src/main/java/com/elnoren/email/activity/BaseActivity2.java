/*
 * Abstract base for screens without a title bar. onCreate requests no title, inflates the layout
 * from getLayoutId, prepares the spConfigInfo preferences and registers the activity with
 * AppManager. It calls init only after that, so subclasses can look up views and read spConfig
 * there. The other helpers act on shared action bar views (title text, picture, send button, back
 * arrow) that each subclass layout must contain. showLoading and hideLoading manage one progress
 * dialog fragment, and finishing turns off the exit animation.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.fragment.ResProgressDialogFragment;
import com.elnoren.email.utils.AppManager;
import com.elnoren.email.utils.PrefUtils;

public abstract class BaseActivity2 extends AppCompatActivity{

    private ResProgressDialogFragment swipeFragment;
    protected PrefUtils spConfig;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (spConfig == null) {
            spConfig = new PrefUtils(this, "spConfigInfo");
        }

        AppManager.getInstance().register(this);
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
     * Each call builds a new dialog fragment and overwrites the stored reference, so a later
     * hideLoading dismisses only the most recent one.
     */
    protected void showLoading(int saving_mailbox_list) {
        swipeFragment = ResProgressDialogFragment.newInstance(saving_mailbox_list);
        swipeFragment.showIn(getSupportFragmentManager());

    }

    protected void hideLoading(){
        if (swipeFragment != null){
            swipeFragment.dismissProgress();
            // Allowing state loss avoids an exception when the dismiss runs after the activity has
            // saved its state.
            swipeFragment.dismissAllowingStateLoss();

        }
    }
    @Override
    public void finish() {
        super.finish();
        // Zero for both animation resources means no transition plays when this screen closes.
        overridePendingTransition(0, 0);
    }
}
