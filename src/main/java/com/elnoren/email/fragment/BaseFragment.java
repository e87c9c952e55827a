/*
 * Lets mail fragments show one loading dialog at a time. showLoading does nothing while the
 * fragment is not attached. hideLoading uses dismissAllowingStateLoss, so it also works after
 * state has been saved, and then drops its reference.
 */
package com.elnoren.email.fragment;

import android.support.v4.app.Fragment;

/**
 * 邮件界面 Fragment 的基类：加载提示框
 */
public abstract class BaseFragment extends Fragment {

    private ResProgressDialogFragment loadingFragment;

    /**
     * 显示加载提示；再次调用时替换上一个，hideLoading 只关闭最后一个
     */
    protected void showLoading(int messageResId) {
        if (!isAdded()) {
            return;
        }
        loadingFragment = ResProgressDialogFragment.newInstance(messageResId);
        loadingFragment.showIn(getFragmentManager());
    }

    protected void hideLoading() {
        if (loadingFragment != null) {
            loadingFragment.dismissProgress();
            loadingFragment.dismissAllowingStateLoss();
            loadingFragment = null;
        }
    }
}
