/*
 * Keeps the files picked from the cloud disk while it hosts a child CloudFragment that does the
 * browsing and searching. addFile, addFiles and removeFile change the list and then call every
 * registered RefreshListener. The list is written to the saved state and read back on recreation.
 * On a fresh start the child is created with this fragment's arguments; after recreation the
 * restored child is looked up by its class name.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 承载网盘页面并维护文件列表的Fragment
 */
public class CloudFileListFragment extends HubFragment {

    /**
     * This is the selection shared with listeners; getFiles returns this same live list, not a
     * copy.
     */
    private List<CloudDiskFile1> files = new ArrayList<>();

    private Set<RefreshListener> refreshListeners = new HashSet<>();

    private CloudFragment cloudFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // a rebuilt picker keeps the files ticked before
            files = savedInstanceState.getParcelableArrayList("files");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type, while the field is declared as List.
        outState.putParcelableArrayList("files", new ArrayList<>(files));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // A rebuilt screen keeps the cloud list the child FragmentManager restored.
        if (savedInstanceState != null) {
            cloudFragment = (CloudFragment) getChildFragmentManager().findFragmentByTag(CloudFragment.class.getName());
            return contentView;
        }
        // The child receives this fragment's arguments unchanged.
        cloudFragment = CloudFragment.newInstance(getArguments());
        addFragmentAnimated(cloudFragment,false);
        return contentView;
    }

    public static CloudFileListFragment newInstance(Bundle arg) {
        CloudFileListFragment cloudFileListFragment = new CloudFileListFragment();
        cloudFileListFragment.setArguments(arg);
        return cloudFileListFragment;
    }

    /**
     * This check relies on CloudDiskFile1.equals, whereas addFiles matches by resid. Listeners are
     * notified even when the file was already present.
     */
    public void addFile(CloudDiskFile1 file) {
        if (!files.contains(file)) {
            files.add(file);
        }
        notifyRefresh();
    }

    public void addFiles(List<CloudDiskFile1> files1) {
        // The argument list itself is pruned and then appended. Repeats inside the new batch are
        // kept, so with a held resid "a" and an incoming batch of a, b, b, the items b and b are
        // added.
        List<CloudDiskFile1> newFiles = filterDuplicates(files1);
        files.addAll(newFiles);

        notifyRefresh();
    }

    // 移除resid已存在于列表中的文件
    private List<CloudDiskFile1> filterDuplicates(List<CloudDiskFile1> files1) {
        // The iterator is used so that items can be removed from the list while walking it,
        // without a ConcurrentModificationException.
        Iterator<CloudDiskFile1> iterator = files1.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 file = iterator.next();
            for (CloudDiskFile1 cloudDiskFile : files) {
                if (StringUtils3.isEqual(cloudDiskFile.getResid(), file.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }

        return files1;
    }

    public void removeFile(CloudDiskFile1 file) {
        files.remove(file);
        notifyRefresh();
    }

    public List<CloudDiskFile1> getFiles() {
        return files;
    }

    private void notifyRefresh() {
        // Listeners sit in a HashSet, so the order in which they are called is not fixed, and
        // adding the same listener twice registers it once.
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    public void search(String keyword){
        // cloudFragment is set only in onCreateView, so calling this before the view exists throws
        // a NullPointerException.
        cloudFragment.search(keyword);
    }

    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        // Listeners are dropped before destruction so that no listener is kept from this fragment
        // after it is gone.
        refreshListeners.clear();
        super.onDestroy();
    }

    public interface RefreshListener {
        void onRefresh();
    }

}
