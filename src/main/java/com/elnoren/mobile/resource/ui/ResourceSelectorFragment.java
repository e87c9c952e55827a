/*
 * Lets the user browse their stored resources folder by folder and, in LOCAL_SELECT mode, check
 * some and return them. The intent factories put the mode, filters and start folder into extras;
 * onCreateView reads them from the arguments and builds the list, and onActivityCreated shows the
 * start folder. showFolder rebuilds the rows from ResourceStore through accepts, and restores
 * check marks from selected. Opening a folder pushes the current one on folderStack, which
 * onBackPressed pops. finishSelection hands selected to ResourceSelectManager and to the activity
 * result, then finishes the activity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceSelectManager;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's resources folder by folder. A folder opens on a click; in LOCAL_SELECT mode the
 * other resources can be checked and "完成" hands them to the opener, through
 * ResourceSelectManager and as the result "data" bundle's "selectedResource" list. In OPEN mode
 * (an attached folder) the folder's resources are only shown. The list can be limited to some
 * cataids (folders always show, empty ones only with showEmpty) and, for files (cataid
 * "100000019"), to some suffixes.
 */
public class ResourceSelectorFragment extends LegacyFragment {

    /**
     * Intents carry the mode as ordinal(): LOCAL_SELECT is 0 and OPEN is 1, so the order of these
     * constants is part of the intent format.
     */
    public enum OPEN_MODE {
        LOCAL_SELECT, OPEN
    }

    /**
     * Cataid of files; only resources with this cataid are matched against fileTypes.
     */
    private static final String CATA_FILE = "100000019";

    /**
     * Kept as the OPEN_MODE ordinal, as the intents carry it.
     */
    private int openMode;
    /**
     * Null means no cataid filter.
     */
    private ArrayList<String> cataids;
    private ArrayList<String> fileTypes;
    private boolean showEmpty = true;
    private boolean multiSelect = true;
    /**
     * Folder shown now; -1 when no folderId argument was given.
     */
    private long folderId = -1;
    /**
     * cfids of the folders passed on the way down, the last entry being the most recent;
     * onBackPressed pops from the end.
     */
    private final List<Long> folderStack = new ArrayList<>();
    /**
     * Resources of the current folder that passed accepts, in row order, so a row's position
     * indexes this list.
     */
    private final List<Resource> shown = new ArrayList<>();
    /**
     * Checked resources across every folder visited, matched by cataid and key rather than by
     * object.
     */
    private final ArrayList<Resource> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static Intent createIntent(Context context, int openMode, boolean showEmpty) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", ResourceSelectorFragment.class.getName());
        intent.putExtra("openMode", openMode);
        intent.putExtra("showEmpty", showEmpty);
        return intent;
    }

    public static Intent createFilterIntent(Context context, int openMode, boolean multiSelect, List<String> cataids,
                                            List<String> fileTypes, int from, boolean showEmpty) {
        Intent intent = createIntent(context, openMode, showEmpty);
        intent.putExtra("multiSelect", multiSelect);
        // Each list is copied into a new ArrayList, the type putStringArrayListExtra takes.
        intent.putStringArrayListExtra("cataids", new ArrayList<>(cataids));
        intent.putStringArrayListExtra("fileTypes", new ArrayList<>(fileTypes));
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * Shows the resources of an attached folder; null when the attachment is not a folder.
     */
    public static Intent createOpenIntent(Context context, AttResource resource) {
        try {
            // -2 marks content without a cfid: {"cfid":12} opens folder 12, {} gives -2 and so
            // null, and content that is not JSON throws and also returns null.
            long cfid = new JSONObject(resource.getContent()).optLong("cfid", -2);
            if (cfid == -2) {
                return null;
            }
            // OPEN mode with showEmpty true, starting in the attachment's folder.
            Intent intent = createIntent(context, OPEN_MODE.OPEN.ordinal(), true);
            intent.putExtra("folderId", cfid);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments every setting below falls back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        openMode = args.getInt("openMode", OPEN_MODE.LOCAL_SELECT.ordinal());
        showEmpty = args.getBoolean("showEmpty", true);
        multiSelect = args.getBoolean("multiSelect", true);
        cataids = args.getStringArrayList("cataids");
        fileTypes = args.getStringArrayList("fileTypes");
        // Stays -1 unless an open intent put a folderId.
        folderId = args.getLong("folderId", -1);

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(inflater.getContext());
        // Only LOCAL_SELECT gets check boxes, multiple-choice mode and the done button.
        boolean selecting = openMode == OPEN_MODE.LOCAL_SELECT.ordinal();
        adapter = new ArrayAdapter<>(inflater.getContext(),
                selecting ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(selecting ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResourceClicked(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (selecting) {
            Button doneButton = new Button(inflater.getContext());
            doneButton.setText("完成");
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelection();
                }
            });
            root.addView(doneButton);
        }
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first listing waits until here because showFolder uses the activity for the login
        // session and the store.
        showFolder(folderId);
    }

    /**
     * Keeps the resources accepts lets through, rebuilds the rows, then re-checks each row whose
     * resource is in selected, so choices made earlier survive moving between folders.
     */
    private void showFolder(long cfid) {
        folderId = cfid;
        UserInfo user = LoginSession.getInstance(activity).getUser();
        ResourceStore store = ResourceStore.getInstance(activity);
        shown.clear();
        for (Resource resource : store.listByFolder(user.getId(), cfid)) {
            if (accepts(store, user, resource)) {
                shown.add(resource);
            }
        }
        adapter.clear();
        for (int i = 0; i < shown.size(); i++) {
            Resource resource = shown.get(i);
            adapter.add(ResourceConverter.nameOf(resource));
        }
        adapter.notifyDataSetChanged();
        // Checks are set by position once the rows exist; a position that held another resource in
        // the previous folder is reset by this loop.
        for (int i = 0; i < shown.size(); i++) {
            listView.setItemChecked(i, contains(selected, shown.get(i)));
        }
    }

    private boolean accepts(ResourceStore store, UserInfo user, Resource resource) {
        // Folders pass whatever cataids says; with showEmpty false a folder is hidden when its own
        // listing is empty, costing one store query per folder.
        FolderInfo folder = ResourceConverter.toFolderInfo(resource);
        if (folder != null) {
            return showEmpty || !store.listByFolder(user.getId(), folder.getCfid()).isEmpty();
        }
        // Null cataids lets every kind through.
        if (cataids != null && !cataids.contains(resource.getCataid())) {
            return false;
        }
        // Only files are filtered, and only when fileTypes is non-empty; the suffix test ignores
        // case, so "Notes.PDF" passes with "pdf" and fails with only "doc", and a file without a
        // name fails.
        if (StringUtils3.isEqual(resource.getCataid(), CATA_FILE) && fileTypes != null && !fileTypes.isEmpty()) {
            String name = ResourceConverter.nameOf(resource);
            for (String suffix : fileTypes) {
                if (name != null && name.toLowerCase().endsWith(suffix.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private void onResourceClicked(int position) {
        Resource resource = shown.get(position);
        FolderInfo folder = ResourceConverter.toFolderInfo(resource);
        // In every mode a folder opens in place, and its parent is pushed so onBackPressed can
        // return to it.
        if (folder != null) {
            folderStack.add(folderId);
            showFolder(folder.getCfid());
            return;
        }
        // In OPEN mode resources other than folders are only shown.
        if (openMode != OPEN_MODE.LOCAL_SELECT.ordinal()) {
            return;
        }
        if (contains(selected, resource)) {
            remove(selected, resource);
        } else {
            // Single select keeps at most one entry: selected and the ListView's checks are both
            // cleared before the new one is added.
            if (!multiSelect) {
                selected.clear();
                listView.clearChoices();
            }
            selected.add(resource);
        }
        // In multiple-choice mode ListView toggles the row itself on a click; this sets the mark
        // to what selected says.
        listView.setItemChecked(position, contains(selected, resource));
    }

    /**
     * Goes up one folder; false at the folder the screen opened with.
     */
    public boolean onBackPressed() {
        // Starting at -1, opening folders 7 then 9 leaves the stack at [-1, 7]; back shows 7, back
        // again shows -1, and a third back returns false.
        if (folderStack.isEmpty()) {
            return false;
        }
        showFolder(folderStack.remove(folderStack.size() - 1));
        return true;
    }

    private void finishSelection() {
        // The selection is handed over twice, to ResourceSelectManager and in the result, each as
        // its own copy of selected.
        ResourceSelectManager.getInstance().deliver(new ArrayList<>(selected));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedResource", new ArrayList<>(selected));
        Intent data = new Intent();
        data.putExtra("data", bundle);
        // The result's "data" extra is a Bundle whose "selectedResource" entry holds the list.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Two resources count as the same when StringUtils3.isEqual matches both their cataids and
     * their keys.
     */
    private static boolean contains(List<Resource> list, Resource resource) {
        for (Resource r : list) {
            if (StringUtils3.isEqual(r.getCataid(), resource.getCataid()) && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first match only; selected never holds two, because onResourceClicked adds a
     * resource only when contains is false.
     */
    private static void remove(List<Resource> list, Resource resource) {
        for (int i = 0; i < list.size(); i++) {
            Resource r = list.get(i);
            if (StringUtils3.isEqual(r.getCataid(), resource.getCataid()) && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                list.remove(i);
                return;
            }
        }
    }
}
