package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.LastMoveFolderPrefs;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.resource.ui.MoveFolderAdapter;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the folder a resource is moved to. It lists the user's folders one level at a time,
 * starting at the top level (or the "folderId" extra); "next" opens a folder, a click chooses it:
 * the screen closes with RESULT_OK and the chosen "folderId", which is also kept as the last
 * folder moved to. The folder given as "selfFolderId" (the one being moved) cannot be chosen.
 * A plain support fragment: its host, ResourceFolderChooserActivity, is no RoboGuice context.
 */
public class FolderChooserFragment extends Fragment implements MoveFolderAdapter.FolderSelectListener {

    private static final String PREFS_TAG = "resource";

    private Activity activity;

    private final List<Long> folderStack = new ArrayList<>();
    private final List<Resource> folders = new ArrayList<>();
    private MoveFolderAdapter adapter;
    private long currentFolderId = -1;
    private long selfFolderId = Long.MIN_VALUE;

    public static FolderChooserFragment newInstance(Bundle args) {
        FolderChooserFragment fragment = new FolderChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentFolderId = getArguments().getLong("folderId", -1);
            selfFolderId = getArguments().getLong("selfFolderId", Long.MIN_VALUE);
        }
        ListView listView = new ListView(inflater.getContext());
        adapter = new MoveFolderAdapter(inflater.getContext(), folders);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        showFolder(currentFolderId);
    }

    private void showFolder(long cfid) {
        currentFolderId = cfid;
        UserInfo user = LoginSession.getInstance(activity).getUser();
        folders.clear();
        for (Resource resource : ResourceStore.getInstance(activity).listByFolder(user.getId(), cfid)) {
            if (ResourceConverter.toFolderInfo(resource) != null) {
                folders.add(resource);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True at the first level, where the screen itself may be left; deeper, back steps up.
     */
    public boolean canGoBack() {
        return folderStack.isEmpty();
    }

    public boolean onBackPressed() {
        if (folderStack.isEmpty()) {
            return false;
        }
        showFolder(folderStack.remove(folderStack.size() - 1));
        return true;
    }

    @Override
    public long getCurrentFolderId() {
        return currentFolderId;
    }

    @Override
    public void onItemClicked(int position, Object item) {
        if (!(item instanceof Resource) || isDisabled((Resource) item)) {
            return;
        }
        long cfid = ResourceConverter.toFolderInfo((Resource) item).getCfid();
        LastMoveFolderPrefs.setLastMoveFolderId(activity, PREFS_TAG, cfid);
        Intent data = new Intent();
        data.putExtra("folderId", cfid);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public boolean shouldShowNextButton(Resource resource) {
        return !isDisabled(resource);
    }

    @Override
    public void onNextClicked(Resource resource) {
        folderStack.add(currentFolderId);
        showFolder(ResourceConverter.toFolderInfo(resource).getCfid());
    }

    @Override
    public boolean isDisabled(Resource resource) {
        FolderInfo info = ResourceConverter.toFolderInfo(resource);
        return info == null || info.getCfid() == selfFolderId;
    }
}
