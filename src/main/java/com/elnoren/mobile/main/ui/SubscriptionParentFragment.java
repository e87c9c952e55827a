/*
 * A container fragment for the subscription screen that holds a MyAndFriendsSubDataFragment as its
 * first child and returns to it on request. Children are looked up in the child FragmentManager
 * using their class names as tags. A broadcast receiver, registered when the view is created and
 * unregistered when it is destroyed, listens for ACTION_CLEAN_CHILDREN, which sendCleanBroadcast
 * sends, and replaces the current child with the subscription list. Reselecting the tab, or
 * backing out to a single back-stack entry, reloads that list.
 */
package com.elnoren.mobile.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.BaseContainerFragment;
import com.elnoren.core.ReloadableFragment;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.gartetor.widget.FragmentTabHost;

public class SubscriptionParentFragment extends BaseContainerFragment implements FragmentTabHost.OnTabClickListener {

    private CleanChildrenFragment cleanReceiver;
    private static final String ACTION_CLEAN_CHILDREN = "action_broadcast_clean_children_fragment";
    private MyAndFriendsSubDataFragment subDataFragment;
    private ChildRefreshFragment.ChildListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The receiver is registered each time the view is created and unregistered in
        // onDestroyView, so it lives as long as the view.
        registerCleanReceiver();
        return view;
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    protected void initViews() {
        // A rebuilt screen keeps the list the child FragmentManager restored.
        Fragment restored = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
        // Reusing the restored child avoids adding a second list fragment on top of the one the
        // FragmentManager brought back.
        if (restored != null) {
            subDataFragment = (MyAndFriendsSubDataFragment) restored;
            return;
        }
        subDataFragment = MyAndFriendsSubDataFragment.newInstance();
        addFragment(subDataFragment,false);
    }

    /**
     * 获取订阅号fragment
     *
     * @return
     */
    public MyAndFriendsSubDataFragment getSubDataFragment() {
        return subDataFragment;
    }

    public void refreshChild(boolean isRefresh) {
        // Does nothing when no ChildRefreshFragment is found in the child FragmentManager.
        Fragment refresh = getChildFragmentManager().findFragmentByTag(ChildRefreshFragment.class.getName());
        if (refresh != null && refresh instanceof ChildRefreshFragment) {
            ChildRefreshFragment fragment = (ChildRefreshFragment)refresh;
            fragment.refresh(isRefresh);
        }
    }


    /**
     * 设置刷新监听
     *
     * @param listener
     */
    public void setListener(ChildRefreshFragment.ChildListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
        // After the base back action, a count of 1 means a single back-stack entry remains, and
        // the list fragment is reloaded if it implements ReloadableFragment.
        if (getChildFragmentManager().getBackStackEntryCount() == 1) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
            if (fragment != null && fragment instanceof ReloadableFragment) {
                ((ReloadableFragment) fragment).reload();
            }
        }
    }

    @Override
    public void onTabReselected() {
        // Tapping the tab again reloads the list, but only when it implements ReloadableFragment.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
        if (fragment != null && fragment instanceof ReloadableFragment) {
            ((ReloadableFragment) fragment).reload();
        }
    }


    /**
     * 注册重置fragment的receiver
     */
    private void registerCleanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLEAN_CHILDREN);
        cleanReceiver = new CleanChildrenFragment();
        // Registered on the host activity, so broadcasts reach it only while that activity holds
        // the registration.
        activity.registerReceiver(cleanReceiver, intentFilter);
    }

    public static void sendCleanBroadcast(Context context) {
        // A null context sends nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CLEAN_CHILDREN);
        // The intent carries only the action, so any receiver registered for ACTION_CLEAN_CHILDREN
        // receives it.
        context.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a destroy that comes without a prior onCreateView, when no
        // receiver was ever created.
        if (cleanReceiver != null) {
            getActivity().unregisterReceiver(cleanReceiver);
        }
    }

    /**
     * 清除fragment后回到订阅号列表
     */
    public class CleanChildrenFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skipped when this fragment is not added or no list fragment exists, since replacing
            // a child needs an attached child FragmentManager.
            if (isAdded() && subDataFragment != null) {
                replaceFragmentSimple(subDataFragment);
            }
        }
    }
}
