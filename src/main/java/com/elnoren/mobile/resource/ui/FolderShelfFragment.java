package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.core.RefreshableFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Folder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources in one of the user's folders (the top level when the folder is missing or has
 * no folder info), as ResourceStore keeps them, highest order first. A sub-folder is shown as a
 * new FolderShelfFragment in its place; any other resource opens through ResourceOpener.
 */
public class FolderShelfFragment extends LegacyFragment implements RefreshableFragment {

    private Folder folder;
    private final List<Resource> resources = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * @param folder the folder to show
     * @param title  the title shown above the list, or null for the folder's name
     * @param from   where the screen was opened from, kept in the arguments
     */
    public static FolderShelfFragment newInstance(Folder folder, String title, String from) {
        FolderShelfFragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        args.putString("title", title);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            folder = getArguments().getParcelable("folder");
        }
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResource(resources.get(position));
            }
        });
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (title == null && folder != null && folder.getFolderInfo() != null) {
            title = folder.getFolderInfo().getFolderName();
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        root.addView(titleView);
        root.addView(listView);
        return root;
    }

    /** Lists the folder on each showing, so a resource removed from the page it opened is gone on Back. */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private long folderId() {
        if (folder == null || folder.getFolderInfo() == null) {
            return -1;
        }
        return folder.getFolderInfo().getCfid();
    }

    @Override
    public void refresh() {
        if (adapter == null || activity == null) {
            return;
        }
        UserInfo user = LoginSession.getInstance(activity).getUser();
        resources.clear();
        resources.addAll(ResourceStore.getInstance(activity).listByFolder(user.getId(), folderId()));
        adapter.clear();
        for (Resource resource : resources) {
            adapter.add(ResourceConverter.nameOf(resource));
        }
        adapter.notifyDataSetChanged();
    }

    private void openResource(Resource resource) {
        FolderInfo info = ResourceConverter.toFolderInfo(resource);
        if (info != null && getParentFragment() != null && getId() != 0) {
            FolderShelfFragment child = newInstance(ResourceConverter.toFolder(resource), info.getFolderName(), null);
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .replace(getId(), child, FolderShelfFragment.class.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            return;
        }
        new ResourceOpener(activity).open(resource);
    }
}
