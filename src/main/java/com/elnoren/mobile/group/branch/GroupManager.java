package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupParser;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the logged-in user's groups (folder entries included, with their groups in getList()) for
 * every screen of the app. Loading runs on a background thread; listeners hear about it on the main
 * thread.
 */
public class GroupManager {

    public enum LoadMode {
        /**
         * Load only when the groups have not been loaded yet.
         */
        NORMAL,
        /**
         * Load again even when the groups are loaded.
         */
        REFRESH
    }

    public interface OnGroupsLoadedListener {
        void onLoadStart();

        void onLoaded(boolean success, String message);
    }

    private static GroupManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Group> groups = new ArrayList<Group>();
    private final List<OnGroupsLoadedListener> listeners = new ArrayList<OnGroupsLoadedListener>();
    private boolean loaded;

    private GroupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }

    public void addListener(OnGroupsLoadedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnGroupsLoadedListener listener) {
        listeners.remove(listener);
    }

    /**
     * The loaded groups; empty until a load succeeded.
     */
    public List<Group> getGroupList() {
        return groups;
    }

    /**
     * The group with the id, also inside folders; null when it is not among the loaded groups.
     */
    public Group getGroupById(String id) {
        return findGroup(groups, id);
    }

    private Group findGroup(List<Group> list, String id) {
        if (list == null) {
            return null;
        }
        for (Group group : list) {
            if (group.getIsFolder() == 1) {
                Group found = findGroup(group.getList(), id);
                if (found != null) {
                    return found;
                }
            } else if (StringUtils3.isEqual(group.getId(), id)) {
                return group;
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void ensureLoaded(Context context) {
        load(context, LoadMode.NORMAL);
    }

    public void load(Context context, LoadMode mode) {
        if (mode == LoadMode.NORMAL && loaded) {
            return;
        }
        loadGroups(context, null);
    }

    /**
     * Loads the groups again; the given listener (may be null) hears of this load only, the added
     * listeners of every load.
     */
    public void loadGroups(Context context, final OnGroupsLoadedListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
        for (OnGroupsLoadedListener l : new ArrayList<OnGroupsLoadedListener>(listeners)) {
            l.onLoadStart();
        }
        final String uid = LoginSession.getInstance(context).getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getAddedGroupListUrl(uid, uid);
                final TDataList<Group> result = GroupParser.fetchGroupList(url, GroupManager.this.context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = result.getResult() == 1;
                        if (success) {
                            groups.clear();
                            groups.addAll(result.getData().getList());
                            loaded = true;
                            GroupBranchManager.getInstance().notifyGroupsLoaded(groups);
                        }
                        String message = success ? result.getMsg() : result.getErrorMsg();
                        if (listener != null) {
                            listener.onLoaded(success, message);
                        }
                        for (OnGroupsLoadedListener l : new ArrayList<OnGroupsLoadedListener>(listeners)) {
                            l.onLoaded(success, message);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Forgets the loaded groups, e.g. when leaving for the main screen or on logout.
     */
    public void clear() {
        groups.clear();
        loaded = false;
    }
}
