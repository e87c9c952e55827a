/*
 * Container fragment that shows a FolderShelfFragment for the resource in the host activity's
 * "data" bundle and manages the child fragments stacked above it. A broadcast receiver, registered
 * in onCreateView and unregistered in onDestroyView, resets the child stack back to the shelf
 * whenever sendCleanBroadcast fires. Reselecting the tab refreshes the shelf, and setChildEditMode
 * forwards edit mode to a ChildRefreshFragment child if one is present.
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
import com.elnoren.core.RefreshableFragment;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;
import com.gartetor.widget.FragmentTabHost;

public class FolderShelfParentFragment extends BaseContainerFragment implements FragmentTabHost.TabSelectListener {
    /**
     * The same action string is used by sendCleanBroadcast and the receiver filter, which ties the
     * two together.
     */
    private final static String CLEAN_CHILDREN_ACTION = "action_broadcast_clean_children_fragment";
    private FolderShelfFragment shelfFragment;
    private ChildRefreshFragment.ChildListener listener;

    private CleanChildrenFragment cleanReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        registerCleanReceiver();
        return view;
    }

    @Override
    protected void initViews() {
        // Without the bundle the resource stays null and is passed to ResourceConverter.toFolder
        // as null.
        Bundle bundle = getActivity().getIntent().getBundleExtra("data");
        Resource resource = null;
        if (bundle != null) {
            resource = bundle.getParcelable("resource");
        }
        shelfFragment = FolderShelfFragment.newInstance(ResourceConverter.toFolder(resource), null, null);
        // A rebuilt screen keeps the shelf (and sub-folder) the child FragmentManager restored.
        if (getChildFragmentManager().findFragmentById(com.elnoren.core.R.id.parent_fragment) == null) {
            replaceFragment(shelfFragment);
        }
    }

    public FolderShelfFragment getShelfFragment() {
        return shelfFragment;
    }

    public void setChildEditMode(boolean need) {
        // Looks the child up by its class-name tag; nothing happens when no such child is present.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(ChildRefreshFragment.class.getName());
        if (fragment != null && fragment instanceof ChildRefreshFragment) {
            ChildRefreshFragment childRefreshFragment = (ChildRefreshFragment) fragment;
            childRefreshFragment.setEditMode(need);
        }
    }

    public void setListener(ChildRefreshFragment.ChildListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTabReselected() {
        // Refreshes only a child tagged with FolderShelfFragment's class name that is also a
        // RefreshableFragment.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FolderShelfFragment.class.getName());
        if (fragment != null && fragment instanceof RefreshableFragment) {
            RefreshableFragment refreshableFragment = (RefreshableFragment) fragment;
            refreshableFragment.refresh();
        }
    }

    @Override
    public void onTabUnselected() {

    }

    private void registerCleanReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLEAN_CHILDREN_ACTION);
        cleanReceiver = new CleanChildrenFragment();
        // Registered on the host activity, so it must be unregistered there as well, which
        // onDestroyView does.
        activity.registerReceiver(cleanReceiver,intentFilter);
    }

    public class CleanChildrenFragment extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded guards against replacing children after the fragment has left its activity.
            if(isAdded() && shelfFragment != null){
                replaceFragmentSimple(shelfFragment);
            }
        }
    }

    /**
     * Every registered instance receives the broadcast, so each one resets its own stack; a null
     * context sends nothing.
     */
    public static void sendCleanBroadcast(Context context){
        if(context == null){
            return;
        }
        context.sendBroadcast(new Intent(CLEAN_CHILDREN_ACTION));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(cleanReceiver != null){
            getActivity().unregisterReceiver(cleanReceiver);
        }
    }
}
