/*
 * Reconciles the user's local collection rows of one type with the cloud subscription list. The
 * parameters are a unit uuid, a user id, a keep-local flag and a type number. The collections DAO
 * must be set through setCollectionStore before execute, and the Context constructor must be used,
 * because context is read for the URL, the fixed site-id prefix and the history DAO.
 * mergeCollections keys both lists into entries flagged local, remote or both. The loop then
 * deletes local-only rows, saves remote-only rows and updates changed shared rows; listener and
 * context are cleared once the result is delivered.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.dao.RssActionHistoryDao;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionSyncTask extends MyAsyncTask {
    private RssCollectionsDao collectionStore;

    private TaskCallback listener;

    private Context context;

    private boolean cancelRequested = false;

    public CollectionSyncTask() {

    }

    public CollectionSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(...) on this raw task hands an Object[], which no cast makes a String[]
        return syncCollections(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    protected Boolean syncCollections(String... params) {
        String uuid = params[0];
        String userId = params[1];
        boolean keepLocal = Boolean.parseBoolean(params[2]);
        // parseBoolean yields true only for "true" in any case, so null or any other text means
        // false; parseInt throws on non-numeric text.
        int type = Integer.parseInt(params[3]);

        // A null user id returns false before any DAO or network access.
        if (userId == null) {
            return false;
        }

        List<RssCollectionsInfo> localCollections = collectionStore.listCollections(new int[]{type}, uuid, userId);
        List<RssCloudSubscriptionInfo> remoteCollections = new ArrayList<RssCloudSubscriptionInfo>();
        int result = NPDataParser.loadCloudSubscriptions(ApiUrls.getCloudSubscriptionUrl(context, type), remoteCollections);
        // Only result code 2 aborts; any other code proceeds even with an empty remote list. With
        // keepLocal false, every eligible local row then becomes local-only and is deleted.
        if (result == 2) {
            return false;
        }

        HashMap<String, CollectionMergeEntry> collections = mergeCollections(localCollections, remoteCollections);

        boolean changed = false;

        // HashMap iteration order is unspecified, so rows are handled in no fixed order.
        for (CollectionMergeEntry entry : collections.values()) {
            if (cancelRequested) {
                // Cancelling resets changed to false even when rows were already deleted or saved.
                changed = false;
                break;
            }

            int flags = entry.flags;
            // Flags are compared with ==, so each entry takes exactly one branch; FLAG_BOTH is
            // FLAG_LOCAL | FLAG_REMOTE.
            if (flags == CollectionMergeEntry.FLAG_LOCAL) {
                String fixedSiteId = context.getString(R.string.fixed_site_id_header);
                // A local-only row is kept when keepLocal is true, when its site id starts with
                // the fixed prefix string resource, or when its resource type is 15, 10 or 0.
                if (!keepLocal && collectionStore != null
                        && !entry.info.getSiteId().startsWith(fixedSiteId)
                        && entry.info.getResourceType() != 15
                        && entry.info.getResourceType() != 10
                        && entry.info.getResourceType() != 0) {
                    // When the history DAO holds the site with type 2, the row is not deleted, yet
                    // its cover image is still removed and changed is still set.
                    if (!hasSubscription(entry.info.getSiteId(), userId, 2)) {
                        collectionStore.deleteCollection(entry.info.getSiteId(), uuid, userId);
                    }

                    // 删除缓存的图片
                    String imagePath = CachePaths.getImagePath(entry.info.getCover());

                    if (!StringUtils3.isEmpty(imagePath)) {
                        File imgFile = new File(imagePath);
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    }

                    changed = true;

                }
            } else if (flags == CollectionMergeEntry.FLAG_REMOTE) {
                // A remote-only row is saved only when the history has no type-2 entry for it,
                // after it takes the user id as owner and the uuid as unit id.
                boolean hasSub = hasSubscription(entry.info.getSiteId(), userId, 2);

                if (collectionStore != null && !hasSub) {
                    entry.info.setOwner(userId);
                    entry.info.setUnitId(uuid);
                    collectionStore.saveCollection(entry.info);
                    changed = true;
                }
            } else if (flags == CollectionMergeEntry.FLAG_BOTH) {
                // Updating a changed shared row does not set changed, so a run that only updates
                // returns false.
                if (entry.changed) {
                    collectionStore.updateCollection(entry.info, entry.info);
                }
            }
        }

        return changed;
    }

    // Whether the local history already holds this site for the user and resource type.
    private boolean hasSubscription(String siteId, String userId, int resourceType) {
        return RssActionHistoryDao.getInstance(context.getApplicationContext()).exists(siteId, userId, resourceType);
    }

    // Merge local subscription with remote subscriptions.
    // Map key is site id, tag of RssCollectionsInfo.
    private HashMap<String, CollectionMergeEntry> mergeCollections(List<RssCollectionsInfo> localCollections,
                                                                  List<RssCloudSubscriptionInfo> collections) {

        // Local rows are keyed by site id, so a remote row matches a local row when its uuid or
        // dxid equals that site id.
        HashMap<String, CollectionMergeEntry> items = new HashMap<String, CollectionMergeEntry>();

        if (localCollections != null) {
            for (RssCollectionsInfo collection : localCollections) {
                if (cancelRequested) {
                    break;
                }
                String key = collection.getSiteId();
                CollectionMergeEntry entry = items.get(key);
                if (entry == null) {
                    entry = new CollectionMergeEntry();
                    entry.info = collection;
                    items.put(key, entry);
                }
                // For duplicate local site ids, the first row stays as the entry's info and later
                // ones only add the flag.
                entry.flags |= CollectionMergeEntry.FLAG_LOCAL;
            }
        }

        if (collections != null) {
            for (RssCloudSubscriptionInfo collection : collections) {
                if (cancelRequested) {
                    break;
                }
                int scribeType = collection.getScribeType();

                String key;
                // Types 5, 16 and 17 are keyed by uuid and types 2, 3 and 4 by dxid; other types
                // and empty keys are skipped.
                if (scribeType == 5 ||
                        scribeType == 16 ||
                        scribeType ==17){
                    key = collection.getUuid();
                }else if (scribeType == 2 ||
                        scribeType == 3 ||
                        scribeType == 4){
                    key = collection.getDxid();
                }else {
                    continue;
                }

                if (StringUtils3.isEmpty(key)) {
                    continue;
                }
                CollectionMergeEntry entry = items.get(key);
                if (entry == null) {
                    entry = new CollectionMergeEntry();
                    entry.info = RssInfoConverter.cloudSubscriptionToCollectionsInfo(collection);
                    items.put(key, entry);
                } else {
                    RssCollectionsInfo info = RssInfoConverter.cloudSubscriptionToCollectionsInfo(collection);

                    // On a match, the converted remote info replaces the local info only when
                    // equals says they differ, which marks the entry for updateCollection.
                    if (!entry.info.equals(info)) {
                        entry.info = info;
                        entry.changed = true;
                    }
                }
                entry.flags |= CollectionMergeEntry.FLAG_REMOTE;
            }
        }

        return items;
    }

    /**
     * One merged row per key: flags is a bitmask of the sides that hold it, and changed records
     * that the remote copy replaced a differing local one.
     */
    class CollectionMergeEntry {
        public static final int FLAG_LOCAL = 0x1;
        public static final int FLAG_REMOTE = 0x2;
        public static final int FLAG_BOTH = 0x3;

        public RssCollectionsInfo info;
        public int flags = 0;
        public boolean changed = false;
    }

    /**
     * cancel(true) interrupts the task, and the flag is what the merge and sync loops actually
     * poll.
     */
    public void cancelSync() {
        super.cancel(true);
        cancelRequested = true;
    }

    protected void finishTask(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
        context = null;
    }

    protected void reportProgress(Void... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    public RssCollectionsDao getCollectionStore() {
        return collectionStore;
    }

    public void setCollectionStore(RssCollectionsDao collectionStore) {
        this.collectionStore = collectionStore;
    }

    @Override
    protected void onPostExecute(Object o) {
        finishTask((Boolean) o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Void[]) values);
    }

    @Override
    public TaskCallback getListener() {
        return listener;
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
