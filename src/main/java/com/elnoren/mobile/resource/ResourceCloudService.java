/*
 * Keeps a user's saved resources in step with the cloud as a bound service. Clients bind to get a
 * LocalBinder, whose calls write the local stores and queue add, delete or action-3 records in
 * CloudSync. Each record is kept both in the in-memory pendingQueue and in historyDb, so records
 * the server has not confirmed are still stored after a restart, and syncAll reloads them. Records
 * are posted as RssPostTask requests, either with the Resource they were made on (pushResource) or
 * from their own fields (pushNext), and AddCallback deletes a stored record when the server
 * answers 1 or 3. While a CollectionSyncTask pull runs, posting is held back; its SyncCallback
 * then drains the queue and notifies listeners.
 */
package com.elnoren.mobile.resource;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.cache.AppDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.CollectionSyncTask;
import com.elnoren.mobile.rss.RssActionHistory;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssPagingInfo;
import com.elnoren.mobile.rss.RssPostTask;
import com.elnoren.mobile.rss.dao.RssActionHistoryDao;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.dao.UserSettingDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 资源同步服务
 */
public class ResourceCloudService extends Service {

    /**
     * Holds the fully qualified name of this class as a string.
     */
    public static final String CLASS_NAME = "com.elnoren.mobile.resource.ResourceCloudService";

    /**
     * One binder instance is returned to every client in onBind, so all clients share the same
     * CloudSync and listener set.
     */
    private LocalBinder binder = new LocalBinder();
    private final String TAG = ResourceCloudService.class.getSimpleName();
    private Context context;

    private RssCollectionsDao collectionsDb;

    private RssActionHistoryDao historyDb;
    private UserSettingDao statusDb;
    private CloudSync sync;
    /**
     * Listeners registered through the binder; syncAll calls onSyncStarted on them, and
     * SyncCallback calls onSyncFinished.
     */
    private Set<Listener> listeners;
    /**
     * Last id handed out by nextTimestamp, kept so that ids keep rising even within one
     * millisecond.
     */
    private long lastTimestamp = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The stores and CloudSync are created here, before onBind returns the binder, so binder
        // calls find them set.
        context = this;
        collectionsDb = RssCollectionsDao.getInstance(this);
        historyDb = RssActionHistoryDao.getInstance(this);
        statusDb = UserSettingDao.getInstance(context);
        sync = new CloudSync();
        listeners = new HashSet<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are dropped so that the set holds no references once the service ends.
        listeners.clear();
    }

    public class LocalBinder extends Binder {

        public void syncAll(int sourceType) {
            sync.syncAll(sourceType);
        }

        /**
         * flag true drops the stored and queued records before a full pull; false pulls while
         * keeping them.
         */
        public void syncWithFlag(boolean flag, int sourceType) {
            sync.syncOrFinish(flag, sourceType);
        }

        /**
         * <p/>
         * 新添资源
         *
         * @param resource
         */
        public void addResource(IResourceInfo resource) {
            // Folder id -1 means no folder, so CloudSync.addResource skips the folder count
            // update.
            addResourceToFolder(resource, -1);
        }

        public void addResourceToFolder(IResourceInfo resource, long folderId) {
            sync.addResource(resource, folderId);
        }

        /**
         * <p/>
         * 保存资源
         * <p/>
         *
         * @param resource
         */
        public void saveResource(Resource resource) {
            // true also writes the converted app or collection model to its own DAO before the add
            // is queued.
            sync.saveResource(resource, true);
        }

        /**
         * 删除资源
         *
         * @param resource
         */
        public void removeResource(IResourceInfo resource) {
            sync.removeResource(resource);
        }

        /**
         * 删除资源
         *
         * @param resource
         */
        public void deleteResource(Resource resource) {
            // true also removes the app or collection model from its DAO before the delete is
            // queued.
            sync.deleteResource(resource, true);
        }

        /**
         * <p/>
         * 保存或者更新资源
         * <p/>
         *
         * @param resource
         * @param update   是否为更新操作
         */
        public void saveResourceWithFlag(Resource resource, boolean update) {
            // The model-delete flag is passed as true here, so the local app or collection row is
            // removed for both values of update; update only chooses action 3 over ACTION_DEL.
            sync.recordAction(resource, true, update);
        }

        public Set<Listener> getListeners() {
            // Returns the live set itself, so changes a caller makes to it change who is notified.
            return listeners;
        }

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

    }


    /**
     * Holds the pending action records and the tasks that pull from and post to the cloud.
     */
    private class CloudSync {
        private RssPostTask syncTask;
        /**
         * Cloud pull task; fetchFromCloud, pushResource and pushNext all check that it is null or
         * FINISHED, so posts wait while a pull runs.
         */
        private CollectionSyncTask loader;
        /**
         * First-in-first-out view of the stored records in historyDb; records enter it from
         * historyDb in syncAll or together with a historyDb.insert, and AddCallback puts back the
         * ones whose post returned 0.
         */
        private ConcurrentLinkedQueue<RssActionHistory> pendingQueue = new ConcurrentLinkedQueue<RssActionHistory>();
        /**
         * Resources by key, filled by pushResource so that a queued record whose uuid matches a
         * key is posted with that resource's content.
         */
        private Map<String, Resource> pendingResources = new ConcurrentHashMap<String, Resource>();

        /**
         * <p/>
         * 全同步
         * <p/>
         */
        public void syncAll(int sourceType) {

            // Guest users stop here, so no stored records are loaded and no pull starts.
            UserInfo user = LoginSession.getInstance(context).getUser();

            if ("guest".equals(user.getName())) {
                return;
            }

            // The queue is rebuilt from historyDb, so records already held in memory are not
            // queued twice.
            pendingQueue.clear();
            //查看队列中是否有未完成的记录
            List<RssActionHistory> actions = historyDb.listByOwner(user.getId());
            // A null list and an empty list are both treated as nothing pending.
            if (actions != null && actions.size() > 0) {
                pendingQueue.addAll(actions);

                // With stored records and at least one listener, no pull starts here; the
                // listeners are told and can continue through LocalBinder.syncWithFlag. With no
                // listener the pull runs as a partial sync (false), keeping the records.
                if (!listeners.isEmpty()) {
                    for (Listener listener : listeners) {
                        listener.onSyncStarted();
                    }
                } else {
                    fetchFromCloud(false, sourceType);
                }
            } else {
                // Nothing is pending, so a full pull (true) runs.
                fetchFromCloud(true, sourceType);
            }

        }

        /**
         * flag 为 true 时清空未完成的记录后再从云端同步
         *
         * @param flag
         */
        public void syncOrFinish(boolean flag, int sourceType) {
            if (flag) {
                // Stored and queued records are both dropped before the full pull, so none of them
                // is posted afterwards.
                historyDb.clear();
                pendingQueue.clear();

                fetchFromCloud(true, sourceType);
            } else {
                fetchFromCloud(false, sourceType);
            }
        }

        /**
         * 从云端同步
         *
         * @param flag
         */
        private void fetchFromCloud(boolean flag, int sourceType) {

            // Only one pull runs at a time; a call made while the loader is still running does
            // nothing, and its flag is ignored.
            if ((loader == null || loader.getStatus() == MyAsyncTask.Status.FINISHED)) {

                UserInfo user = LoginSession.getInstance(context).getUser();

                if ("guest".equals(user.getName())) {
                    return;
                }

                // On the first call for this user this queues the local collections as add records
                // before the pull starts.
                boolean collectFlag = syncCollectionsOnce(user.getUnitId(), user.getId());

                loader = new CollectionSyncTask(context);
                loader.setListener(new SyncCallback(flag));
                loader.setCollectionStore(collectionsDb);
                // The third argument is the string of collectFlag || !flag: a partial sync (flag
                // false) always sends "true", and a full sync sends "true" only on the call where
                // syncCollectionsOnce loaded the collections. For example, flag true with
                // collections loaded earlier gives "false".
                loader.execute(user.getUnitId(), user.getId(), String.valueOf(collectFlag || !flag), sourceType + "");
            }
        }

        /**
         * <p/>
         * 同步收藏数据
         * <p/>
         *
         * @param unitId
         * @param owner
         * @return
         */
        private boolean syncCollectionsOnce(String unitId, String owner) {
            // The owner's paging record in UserSettingDao is used as a once-only marker, where
            // pageSize 0 means not done yet. A new owner gets a fresh record with pageSize 0, so
            // the first call loads collections, saves pageSize 1 and returns true; later calls
            // find 1 and return false. Without statusDb it returns false.
            if (statusDb != null) {
                RssPagingInfo paging = statusDb.findByUsername(owner);

                if (paging == null) {
                    paging = new RssPagingInfo();
                    paging.setPageIndex(1);
                    paging.setPageSize(0);
                    paging.setPageToken(owner);
                    paging.setTotalCount(0);
                }

                if (paging.getPageSize() == 0) {
                    loadCollections(unitId, owner);
                    paging.setPageSize(1);
                    statusDb.save(paging);
                    return true;
                }
            }
            return false;
        }

        /**
         * <p/>
         * 加载收藏资源
         * <p/>
         *
         * @param unitId
         * @param owner
         */
        public void loadCollections(String unitId, String owner) {
            if (collectionsDb != null) {
                // Each local collection becomes an ACTION_ADD record with site id, resource type,
                // unit, owner and site name, added to both the queue and historyDb.
                List<RssCollectionsInfo> site = collectionsDb.listByOwner(unitId, owner);
                if (site != null) {
                    for (final RssCollectionsInfo collections : site) {

                        RssActionHistory tmp = new RssActionHistory();
                        tmp.setAction(RssActionHistory.ACTION_ADD);
                        tmp.setUuid(collections.getSiteId());
                        tmp.setType(collections.getResourceType());
                        tmp.setSchoolId(unitId);
                        tmp.setOwner(owner);
                        tmp.setBookname(collections.getSiteName());
                        tmp.setActionType(0);
                        pendingQueue.add(tmp);
                        historyDb.insert(tmp);

                    }
                }
            }
        }

        /**
         * <p/>
         * 添加资源
         * <p/>
         *
         * @param resourceInfo
         * @param folderId
         */
        public void addResource(IResourceInfo resourceInfo, long folderId) {

            UserInfo user = LoginSession.getInstance(context).getUser();

            // Returns early when the converter gives null, so nothing is stored or queued.
            Resource res = ResourceConverter.toResource(resourceInfo, user);

            if (res == null) {
                return;
            }

            res.setCfid(folderId);
            // The new resource takes the store's next order value; the row is inserted only when
            // no row has the same owner, cataid and key, so adding it again keeps the first row.
            res.setOrder(ResourceStore.getInstance(context).nextOrder());
            if (!ResourceStore.getInstance(context).exists(res.getOwner(), res.getCataid(), res.getKey())) {
                ResourceStore.getInstance(context).insert(res);
            }

            // 更新文件夹信息
            if (folderId != -1) {
                // The folder row is looked up by user id, a fixed catalog id string and the folder
                // id as a string; its subsCount goes up by one and the folder is written back as a
                // Resource.
                Resource resFolder = ResourceStore.getInstance(context).findFolder(user.getId(), "100000017", folderId + "");

                if (resFolder != null) {
                    FolderInfo folderInfo = ResourceConverter.toFolderInfo(resFolder);
                    folderInfo.setSubsCount(folderInfo.getSubsCount() + 1);

                    ResourceStore.getInstance(context).update(ResourceConverter.toResource(folderInfo));
                }
            }

            // Passes false because the Resource row is already stored, so saveResource only queues
            // the add and posts it.
            saveResource(res, false);
        }

        /**
         * 保存资源
         *
         * @param resource
         * @param saveModelToDb
         */
        public void saveResource(Resource resource, boolean saveModelToDb) {

            if (saveModelToDb) {

                // Only AppInfo and RssCollectionsInfo models are written, each only when its DAO
                // reports no match, so saving again adds no duplicate row; the AppDao is picked by
                // catalog id.
                Object model= ResourceConverter.toModel(resource);

                if (model instanceof AppInfo) {
                    AppInfo store = (AppInfo) model;
                    AppDao dao = AppDao.getInstance(context, store.getCataId());
                    if (!dao.existsByAidOwnerUnit(store.getAid(), store.getOwner(), store.getUnitId())) {
                        dao.insertApp(store);
                    }
                } else if (model instanceof RssCollectionsInfo) {
                    RssCollectionsInfo store = (RssCollectionsInfo) model;
                    RssCollectionsDao collectionsDb = RssCollectionsDao.getInstance(context);

                    if (!collectionsDb.exists(store.getSiteId(), store.getUnitId(), store.getOwner())) {
                        collectionsDb.insert(store);
                    }
                }
            }

            // Guest sessions stop here after the local write, so no cloud record is made.
            if (LoginSession.getInstance(context).isGuest()) {
                return;
            }

            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_ADD);
            // nextTimestamp gives the record a unique rising id, which AddCallback later uses to
            // delete it from historyDb.
            history.setId(nextTimestamp());
            history.setUuid(resource.getKey());
            history.setActionType(0);
            history.setOwner(resource.getOwner());

            //检测是否重复
            RssActionHistory origin = null;
            // A pending record of the same uuid with the same action and actionType is kept and
            // the new record is dropped; any other (a delete the user undid) is replaced.
            for (RssActionHistory item : pendingQueue) {
                if (item.getUuid().equals(history.getUuid())) {
                    origin = item;
                    break;
                }
            }

            // A replaced record is removed from historyDb by uuid, owner and action, not by id.
            if (origin != null) {
                if (origin.getActionType() != history.getActionType() || origin.getAction() != history.getAction()) {
                    pendingQueue.remove(origin);
                    historyDb.delete(origin.getUuid(), origin.getOwner(), origin.getAction());

                    pendingQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                pendingQueue.add(history);
                historyDb.insert(history);
            }

            // pushResource works through the whole queue from its head, not only this record.
            pushResource(resource);
        }

        public void recordAdd(String cataId, String uuid, String schoolId, int sourceType) {

            UserInfo user = LoginSession.getInstance(context).getUser();

            if ("guest".equals(user.getName())) {
                return;
            }

            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_ADD);
            history.setId(nextTimestamp());
            // sourceType picks the fields: 5 also stores cataId, 10 and 0 keep only uuid, and any
            // other type also stores uuid as dxid; pushNext reads these fields to choose the
            // request.
            switch (sourceType) {
                case 5:
                    history.setCataId(cataId);
                    history.setUuid(uuid);
                    history.setType(5);
                    break;
                case 10:
                case 0:
                    history.setUuid(uuid);
                    history.setType(sourceType);
                    break;
                default:
                    history.setDxid(uuid);
                    history.setUuid(uuid);
                    history.setType(sourceType);
                    break;
            }
            history.setActionType(0);
            history.setOwner(user.getId());

            //检测重复
            RssActionHistory origin = null;
            // Unlike saveResource, a match needs both the same uuid and the same action; a match
            // with the same actionType keeps the old record and drops the new one.
            for (RssActionHistory item : pendingQueue) {
                if (item.getUuid().equals(history.getUuid())
                        && item.getAction() == history.getAction()) {
                    origin = item;
                    break;
                }
            }
            if (origin != null) {
                if (origin.getActionType() != history.getActionType()) {
                    pendingQueue.remove(origin);
                    historyDb.delete(origin.getUuid(), origin.getOwner(), origin.getAction());

                    pendingQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                pendingQueue.add(history);
                historyDb.insert(history);
            }

            // pushNext posts only the head of the queue, which is this record only when nothing
            // was queued before it.
            pushNext();
        }

        /**
         * 删除资源
         *
         * @param resource
         */
        public void removeResource(IResourceInfo resource) {
            Resource res = ResourceConverter.toResource(resource, LoginSession.getInstance(context).getUser()
            );

            if (res == null) {
                return;
            }

            // The ResourceStore row is deleted here; the model DAOs are left alone because false
            // is passed on.
            if (ResourceStore.getInstance(context).exists(res.getOwner(), res.getCataid(), res.getKey())) {
                ResourceStore.getInstance(context).delete(res.getOwner(), res.getCataid(), res.getKey());
            }

            deleteResource(res, false);
        }

        /**
         * <p/>
         * 删除资源
         * <p/>
         *
         * @param resource
         */
        private void deleteResource(Resource resource, boolean deleteModelFromDb) {
            recordAction(resource, deleteModelFromDb, false);
        }

        /**
         * <p/>
         * 记录删除操作或者更新操作
         * <p/>
         *
         * @param resource
         * @param deleteModelFromDb
         * @param update
         */
        private void recordAction(Resource resource, boolean deleteModelFromDb, boolean update) {

            if (deleteModelFromDb) {

                Object model= ResourceConverter.toModel(resource);

                if (model instanceof AppInfo) {
                    AppInfo store = (AppInfo) model;
                    AppDao dao = AppDao.getInstance(context, store.getCataId());
                    if (dao.existsByAidOwnerUnit(store.getAid(), store.getOwner(), store.getUnitId())) {
                        dao.deleteApp(store.getAid(), store.getOwner(), store.getUnitId());
                    }
                } else if (model instanceof RssCollectionsInfo) {
                    RssCollectionsInfo store = (RssCollectionsInfo) model;
                    RssCollectionsDao collectionsDb = RssCollectionsDao.getInstance(context);

                    if (collectionsDb.exists(store.getSiteId(), store.getUnitId(), store.getOwner())) {
                        collectionsDb.delete(store.getSiteId(), store.getUnitId(), store.getOwner());
                    }
                }
            }

            if (LoginSession.getInstance(context).isGuest()) {
                return;
            }

            RssActionHistory history = new RssActionHistory();
            if (update) {
                // pushResource posts action 3 to deleteCollectionUrl; pushNext builds no request
                // for it.
                history.setAction(3);
            } else {
                history.setAction(RssActionHistory.ACTION_DEL);
            }
            history.setId(nextTimestamp());
            history.setUuid(resource.getKey());
            history.setOwner(resource.getOwner());
            history.setActionType(0);

            //检测重复（识别和前一条相同的记录）
            RssActionHistory origin = null;
            // As on the add path, a pending record of the same uuid is replaced unless it is the
            // same action (an add the user undid gives way to this delete).
            for (RssActionHistory item : pendingQueue) {
                if (item.getUuid().equals(history.getUuid())) {
                    origin = item;
                    break;
                }
            }

            if (origin != null) {
                if (origin.getActionType() != history.getActionType() || origin.getAction() != history.getAction()) {
                    pendingQueue.remove(origin);
                    // Here a replaced record is removed from historyDb by its id, unlike on the
                    // add path.
                    historyDb.deleteById(origin.getId());

                    pendingQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                pendingQueue.add(history);
                historyDb.insert(history);
            }

            // As on the add path, pushResource works through the whole queue from its head.
            pushResource(resource);
        }

        /**
         * <p/>
         * 记录删除操作
         * <p/>
         *
         * @param cataId
         * @param uuid
         * @param sourceType
         */
        public void recordDelete(String cataId, String uuid, int sourceType) {

            UserInfo user = LoginSession.getInstance(context).getUser();

            if ("guest".equals(user.getName())) {
                return;
            }

            Log.i(TAG, "delete " + uuid);

            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_DEL);

            // Types 5, 16 and 17 store only uuid; 10 and 0 also store cataId, which pushNext
            // passes to deleteBookUrl; other types also store uuid as dxid.
            switch (sourceType) {
                case 5:
                case 17:
                case 16:
                    history.setUuid(uuid);
                    history.setType(sourceType);
                    break;
                case 10:
                case 0:
                    history.setCataId(cataId);
                    history.setUuid(uuid);
                    history.setType(sourceType);
                    break;
                default:
                    history.setDxid(uuid);
                    history.setUuid(uuid);
                    history.setType(sourceType);
                    break;
            }
            history.setId(nextTimestamp());
            history.setOwner(user.getId());
            history.setActionType(0);

            //检测重复（识别和前一条相同的记录）
            RssActionHistory origin = null;
            // Matches on uuid and type whatever the action, so a pending record of the same uuid
            // and type with the same actionType is kept and this delete is dropped.
            for (RssActionHistory item : pendingQueue) {
                if (item.getUuid().equals(history.getUuid())
                        && item.getType() == history.getType()) {
                    origin = item;
                    break;
                }
            }
            if (origin != null) {
                if (origin.getActionType() != history.getActionType()) {
                    pendingQueue.remove(origin);
                    historyDb.deleteById(origin.getId());

                    pendingQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                pendingQueue.add(history);
                historyDb.insert(history);
            }

            // Posts the head of the queue, which is this record only when nothing was queued
            // before it.
            pushNext();
        }

        /**
         * <p/>
         * 发起上传资源信息的请求
         * <p/>
         */
        private void pushResource(Resource made) {
            // The resource is stored under its key first, so the lookup below finds it once this
            // record reaches the head.
            pendingResources.put(made.getKey(), made);

            // The method recurses until the queue is empty: each step either hands the head to
            // pushNext or removes it and posts it with its resource.
            RssActionHistory history = pendingQueue.peek();
            if (history == null) {
                return;
            }
            // each kept action is sent with the resource it was made on
            Resource resource = pendingResources.get(history.getUuid());
            if (resource == null) {
                // actions queued without a resource are sent by their type
                pushNext();
                pushResource(made);
                return;
            }
            // The head leaves the queue here even when the loader check below stops the post; its
            // historyDb row stays until AddCallback deletes it.
            pendingQueue.remove(history);

            if (resource != null && (loader == null || loader.getStatus() == MyAsyncTask.Status.FINISHED)) {
                syncTask = new RssPostTask();
                syncTask.setListener(new AddCallback(history));

                if (history.getAction() == RssActionHistory.ACTION_ADD) {
                    List<NameValuePair> parms = new ArrayList<NameValuePair>();
                    parms.add(new BasicNameValuePair("content", resource.getContent()));
                    syncTask.setParams(parms);

                    // The add URL takes the integer _source_ field of the resource's JSON content;
                    // content that does not parse leaves it 0, and optInt also gives 0 when the
                    // field is missing.
                    int sourceType = 0;
                    try {
                        sourceType = new JSONObject(resource.getContent()).optInt("_source_");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    syncTask.execute(ApiUrls.addResourceUrl(resource.getOwner(), resource.getCataid(), resource.getKey(), resource.getCfid() + "", sourceType));
                } else if (history.getAction() == RssActionHistory.ACTION_DEL) {
                    syncTask.execute(ApiUrls.deleteResourceUrl(resource.getOwner(), resource.getKey(), resource.getCataid()));
                } else if (history.getAction() == 3) {
                    syncTask.execute(ApiUrls.deleteCollectionUrl(resource.getKey(), resource.getCataid()));
                }
            }
            pushResource(made); // and the others kept before it

        }

        /**
         * <p/>
         * 执行队列的下一个请求
         * <p/>
         */
        private void pushNext() {
            // poll removes the head first, so a record the loader or guest checks below skip
            // leaves the queue but stays in historyDb.
            RssActionHistory history = pendingQueue.poll();
            if (history == null) {
                return;
            }
            if (loader == null || loader.getStatus() == MyAsyncTask.Status.FINISHED) {
                syncTask = new RssPostTask();
                syncTask.setListener(new AddCallback(history));

                // The type picks the URL: 10 and 0 use the book URLs with uuid, other types the
                // site URLs with dxid taken from uuid, or from dxid when uuid is null, and an
                // empty cataId when none is set. A record of any other action, such as 3, is
                // polled and no request is made.
                int sourceType = history.getType();

                if (history.getAction() == RssActionHistory.ACTION_ADD) {
                    switch (sourceType) {
                        case 10:
                        case 0:
                            String bookId = history.getUuid();

                            UserInfo user = LoginSession.getInstance(context).getUser();
                            if ("guest".equals(user.getName())) {
                                return;
                            }

                            if (bookId != null)
                                syncTask.execute(ApiUrls.addBookUrl(context, bookId));
                            break;
                        default:
                            String cataId = history.getCataId() == null ? "" : history.getCataId();
                            String dxid = history.getUuid() == null ? history.getDxid() : history.getUuid();

                            if (dxid != null) {
                                syncTask.execute(ApiUrls.addSiteUrl(context, sourceType, dxid, cataId));
                            }
                            break;
                    }
                } else if (history.getAction() == RssActionHistory.ACTION_DEL) {
                    switch (sourceType) {
                        case 10:
                        case 0:
                            String bookId = history.getUuid();
                            String cataId = history.getCataId();

                            UserInfo user = LoginSession.getInstance(context).getUser();

                            if ("guest".equals(user.getName())) {
                                return;
                            }

                            if (bookId != null)
                                syncTask.execute(ApiUrls.deleteBookUrl(context, cataId, bookId));
                            break;
                        default:
                            cataId = history.getCataId() == null ? "" : history.getCataId();
                            String dxid = history.getUuid() == null ? history.getDxid() : history.getUuid();
                            if (dxid != null) {
                                syncTask.execute(ApiUrls.deleteSiteUrl(context, sourceType, dxid, cataId));
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Bound to one record, so the server's result is applied to the record that was posted.
         */
        class AddCallback extends TaskCallback2 {

            private RssActionHistory history;

            private AddCallback(RssActionHistory history) {
                this.history = history;
            }

            @Override
            public void onPostExecute(Object result) {
                // The result is cast to int: 0 puts the record back on the queue while its
                // historyDb row stays; 1 falls through into case 3, and both delete the row by id;
                // 2 leaves the row stored; any other value does nothing.
                int r = (int) result;
                switch (r) {
                    case 0:
                        pendingQueue.add(history);
                        Log.i(TAG, " cloud sync add failed!");
                        break;
                    case 1:
                        Log.i(TAG, " cloud sync add success!");
                    case 3:
                        Log.i(TAG, " cloud sync add failed, already exist!");
                        historyDb.deleteById(history.getId());
                        break;
                    case 2:
                        Log.i(TAG, " cloud sync add failed, unlogin!");
                        break;
                }


            }
        }

        class SyncCallback extends TaskCallback2 {

            /**
             * false marks a partial sync, started while stored records were pending.
             */
            private boolean fullSync = true;

            private SyncCallback(boolean fullSync) {
                this.fullSync = fullSync;
            }

            @Override
            public void onPostExecute(Object result) {
                boolean success = (Boolean) result;

                // After a partial pull, each pending delete also removes the matching collection
                // row by uuid, school id and owner.
                if (!fullSync) {
                    for (RssActionHistory history : pendingQueue) {
                        if (history.getAction() == RssActionHistory.ACTION_DEL) {
                            collectionsDb.delete(history.getUuid(), history.getSchoolId(), history.getOwner());
                        }
                    }
                }

                // pushNext polls one record per call, even when it posts nothing, so this loop
                // ends once the queue is empty.
                while (!pendingQueue.isEmpty()) {
                    pushNext();
                }

                // Listeners get onSyncFinished only when the pull reports success.
                if (listeners != null && success) {
                    for (Listener listener : listeners) {
                        listener.onSyncFinished();
                    }
                }
            }
        }
    }

    /**
     * Returns the current time in milliseconds, or one more than the last value when the clock has
     * not moved past it. Example: last 1005 and clock 1003 give 1006; last 1005 and clock 1010
     * give 1010.
     */
    private long nextTimestamp() {
        long current = System.currentTimeMillis();

        if (lastTimestamp >= current) {
            current = lastTimestamp + 1;
        }

        lastTimestamp = current;

        return lastTimestamp;
    }

    /**
     * Called by the service: onSyncStarted when syncAll finds stored records and a listener is
     * registered, onSyncFinished after a successful pull.
     */
    public interface Listener {
        void onSyncStarted();

        void onSyncFinished();
    }
}
