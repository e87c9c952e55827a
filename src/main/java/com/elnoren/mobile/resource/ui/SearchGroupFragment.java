/*
 * Holds a single shared cache of a user's resources, fetched by FolderResourceTask for a puid and
 * keyword, and builds a folder tree from it for counting resources under any folder. loadResources
 * starts the request. On a successful result a copied list replaces the cache and a new background
 * thread rebuilds the tree. The listener receives every non-null result, whether it succeeded or
 * not. buildFolderTree and the cache swap both lock on the instance, and countResources reads
 * whichever tree the last rebuild produced. clear2 empties the cache and drops the singleton, so
 * the next getInstance starts with an empty instance.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Folder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderResourceTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class SearchGroupFragment {
    /**
     * Created lazily by getInstance with no locking, and reset to null by clear2.
     */
    private static SearchGroupFragment instance;
    private Handler handler = new Handler();
    /**
     * The shared cache. A successful load replaces its contents under the instance lock, and
     * getResources returns this same list object.
     */
    private ArrayList<Resource> resources = new ArrayList<>();
    /**
     * Folder nodes for resources whose cataid equals "100000017". The list is rebuilt on every
     * tree rebuild.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * A synthetic root whose FolderInfo cfid is -1, so top-level folders are those whose Resource
     * cfid is -1.
     */
    private Folder rootFolder;
    private OnResultListener listener;

    private SearchGroupFragment() {
    }

    public static SearchGroupFragment getInstance() {
        if (instance == null) {
            instance = new SearchGroupFragment();
        }
        return instance;
    }

    /**
     * Returns at once; the callback below runs later with the task's result.
     */
    public void loadResources(String puid, String keyword, final Context context) {
        UserInfo userInfo = LoginSession.getInstance(context).getUser();
        FolderResourceTask folderResourceTask = new FolderResourceTask(userInfo);
        folderResourceTask.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object o) {
                if (o != null) {
                    TMsgList<Resource> result = (TMsgList<Resource>) o;
                    // Success means result 1 with a non-null message list. Otherwise the cache and
                    // tree are left as they were, but the listener is still called.
                    if (result.getResult() == 1 && result.getMsg() != null) {
                        // The copy goes into the cache, and the result's own list is refilled with
                        // the same items. The listener and the cache therefore hold different list
                        // objects with shared elements.
                        List<Resource> resources1 = copyList(result.getMsg());
                        synchronized (SearchGroupFragment.this) {
                            resources.clear();
                            resources.addAll(resources1);
                        }
                        result.getMsg().clear();
                        result.getMsg().addAll(resources1);
                        // The rebuild starts before the listener is called, so the listener can
                        // run while the tree is still being built.
                        refreshInBackground(context);
                    }
                    if (listener != null) {
                        listener.onResultLoaded(result);
                    }
                }
            }
        });
        folderResourceTask.execute(new String[]{ApiUrls.getResourceListUrl(puid, keyword)});
    }


    /**
     * Only the list is new; the Resource objects are shared with the source.
     */
    private List<Resource> copyList(List<Resource> list) {
        List<Resource> temp = new ArrayList<>();
        temp.addAll(list);

        return temp;
    }

    /**
     * Each load starts its own thread. Overlapping rebuilds wait for one another on the instance
     * lock in buildFolderTree.
     */
    private void refreshInBackground(final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                buildFolderTree(context);
            }
        });
        thread.start();
    }

    /**
     * Runs under the same lock as the cache swap, so the tree is built from one consistent list.
     * Filling needs both the new root and the folder list, so the three steps must run in this
     * order.
     */
    private synchronized void buildFolderTree(Context context) {
        createRootFolder();
        buildFolderList();
        fillFolderTree(context, rootFolder);
    }

    /**
     * Depth-first: attaches the parent's direct children, then recurses into each child.
     */
    private void fillFolderTree(Context context, Folder parent) {
        addSubFolders(context, parent);
        List<Folder> subList = parent.getSubList();
        if (subList == null || subList.isEmpty()) {
            return;
        }
        for (Folder f : parent.getSubList()) {
            fillFolderTree(context, f);
        }
    }

    /**
     * A folder becomes a child when its Resource cfid equals the parent's FolderInfo cfid, and it
     * gets the count of its direct non-folder resources. Example: a parent whose FolderInfo cfid
     * is 7 receives every folder node whose Resource cfid is 7.
     */
    private void addSubFolders(Context context, Folder parent) {
        for (Folder v : folders) {
            if (v.getResource().getCfid() == parent.getFolderInfo().getCfid()) {
                v.setResourceCount(getResourcesInFolder(context, v).size());
                if (parent.getSubList() == null) {
                    parent.setSubList(new ArrayList<Folder>());
                }
                parent.getSubList().add(v);
            }
        }

    }

    /**
     * Uses a new list with new Folder nodes on each rebuild, so no sublist from the previous tree
     * is reused.
     */
    private void buildFolderList() {
        folders = new ArrayList<>();
        for (Resource r : resources) {
            if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                Folder folder = new Folder();
                folder.setResource(r);
                folder.setFolderInfo(ResourceConverter.toFolderInfo(r));
                folders.add(folder);
            }
        }
    }

    /**
     * Counts only direct members. Folder-type resources are skipped, so subfolders add their
     * counts through their own nodes in countResources.
     */
    private List<Resource> getResourcesInFolder(Context context, Folder folder) {
        List<Resource> result = new ArrayList<>();
        if (resources != null && !resources.isEmpty()) {
            for (Resource r : resources) {
                if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                    continue;
                }
                if (r.getCfid() == folder.getFolderInfo().getCfid()) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /**
     * The FolderInfo cfid of -1 is the value that top-level folders must carry in their Resource
     * cfid.
     */
    private void createRootFolder() {
        rootFolder = new Folder();
        FolderInfo folderInfo = new FolderInfo();

        Resource resource = new Resource();
        resource.setCfid(-2);

        rootFolder.setResource(resource);

        folderInfo.setCfid(-1);

        rootFolder.setFolderInfo(folderInfo);

    }


    /**
     * Breadth-first search on FolderInfo cfid that returns the first match, or null if none
     * matches. Passing -1 returns the root itself.
     */
    public Folder findFolderByCfid(Folder root, long cfid) {
        Queue<Folder> queue = new ArrayDeque<>();
        queue.add(root);

        while (queue.size() != 0) {
            Folder folder = queue.poll();
            if (folder.getFolderInfo().getCfid() == cfid) {
                return folder;
            }
            if (folder.getSubList() == null || folder.getSubList().isEmpty()) {
                continue;
            }
            for (Folder obj : folder.getSubList()) {
                queue.add(obj);
            }
        }

        return null;
    }

    /**
     * Adds up getResourceCount over the found folder and all its descendants. Example: folder 5
     * holds 3 resources and its one subfolder holds 2, giving 5. Before any rebuild the new root
     * has no children, so any cfid other than -1 returns 0.
     */
    public int countResources(long cfid) {
        if (rootFolder == null) {
            createRootFolder();
        }
        Folder folder = findFolderByCfid(rootFolder, cfid);
        if (folder == null) {
            return 0;
        }

        Queue<Folder> queue = new ArrayDeque<>();
        queue.add(folder);
        int count = 0;
        while (queue.size() != 0) {
            folder = queue.poll();
            count += folder.getResourceCount();
            if (folder.getSubList() == null || folder.getSubList().isEmpty()) {
                continue;
            }
            for (Folder obj : folder.getSubList()) {
                queue.add(obj);
            }
        }
        return count;
    }

    public ArrayList<Resource> getResources() {
        return resources;
    }

    /**
     * Empties the shared list in place, which also empties a list obtained earlier from
     * getResources, then drops the singleton.
     */
    public void clear2() {
        synchronized (this) {
            if (resources != null && !resources.isEmpty()) {
                resources.clear();
            }
        }
        instance = null;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public interface OnResultListener {
        void onResultLoaded(TMsgList<Resource> resources);
    }
}
