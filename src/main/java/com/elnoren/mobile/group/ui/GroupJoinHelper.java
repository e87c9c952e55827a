package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

/**
 * Joins the signed-in user to a group. A group that checks its members (isCheck 1) gets a join
 * request with a reason, through {@link JoinRequestPopup}; any other group is joined at once
 * with the loader manager of the caller, and the stages are reported to the {@link LoadCallback}.
 */
public class GroupJoinHelper {

    public interface LoadCallback {
        void onJoinStart();

        void onJoinResult(TData data);

        void onJoinError(String errMsg);

        /** The join request was dropped before an answer came. */
        void onCancel();

        void onFinish();
    }

    private final Activity activity;
    private final Group group;
    private final LoaderManager loaderManager;
    private final int loaderId;
    private LoadCallback listener;

    private GroupJoinHelper(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        this.activity = activity;
        this.group = group;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public static GroupJoinHelper create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        return new GroupJoinHelper(activity, group, loaderManager, loaderId);
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    /**
     * Joins the group, or, when the group checks its members, shows the join request anchored to
     * the given view.
     */
    public void join(View anchor, JoinRequestPopup.PopupListener popupListener) {
        if (group.getIsCheck() == 1) {
            new JoinRequestPopup(activity, group, loaderManager, loaderId, popupListener).show(anchor);
        } else {
            joinDirectly();
        }
    }

    private void joinDirectly() {
        if (listener != null) {
            listener.onJoinStart();
        }
        loaderManager.destroyLoader(loaderId);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getJoinGroupUrl(LoginSession.getInstance(activity).getUid(),
                group.getId(), group.getBbsid(), null));
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            private boolean delivered;

            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<String>(activity, args, String.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                delivered = true;
                loaderManager.destroyLoader(loaderId);
                if (data.getResult() == 1) {
                    group.setStatus_join(1);
                    group.setMem_count(group.getMem_count() + 1);
                    GroupManager.getInstance(activity).load(activity, GroupManager.LoadMode.REFRESH);
                }
                if (listener != null) {
                    listener.onJoinResult(data);
                    if (data.getResult() != 1) {
                        listener.onJoinError(data.getErrorMsg());
                    }
                    listener.onFinish();
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
                // Reset also follows the destroy after a delivered answer; only an unanswered
                // join is cancelled.
                if (!delivered && listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
