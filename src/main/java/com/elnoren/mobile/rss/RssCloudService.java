/*
 * Bound Android service that keeps a user's collection changes in step with a cloud server.
 * Callers use LocalBinder to queue add and delete actions, start a sync and report its outcome.
 * SyncHelper keeps each action both in an in-memory ConcurrentLinkedQueue and through
 * RssActionHistoryDao, so unsent actions can be reloaded at the next sync. A CollectionSyncTask
 * pulls the server list; when it finishes, LoadResultCallback applies local deletes and drains the
 * queue through processNext, which sends one RssPostTask per action. Actions are neither queued
 * nor synced for a user whose name is guest.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.dao.RssActionHistoryDao;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.dao.UserSettingDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RssCloudService extends Service {
    
    public static final String CLASS_NAME = RssCloudService.class.getName();
    
    private Context context;
    private RssCollectionsDao collectionsDao;
    private UserSettingDao syncStateDao;
    private RssActionHistoryDao historyDao;
    
    /**
     * A single binder instance is returned to every client by onBind; each of its methods calls
     * straight into syncHelper.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Listeners told when a sync starts and ends. It is a plain HashSet, created in onCreate and
     * emptied in onDestroy.
     */
    private Set<SyncListener> listeners;
    
    private SyncHelper syncHelper;
    private final String TAG = RssCloudService.class.getSimpleName();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // SyncHelper and the binder read these fields, so they must be set here before any client
        // binds.
        collectionsDao = RssCollectionsDao.getInstance(this);
        historyDao = RssActionHistoryDao.getInstance(this);
        syncStateDao = UserSettingDao.getInstance(context);
        syncHelper = new SyncHelper();
        listeners = new HashSet<SyncListener>();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        listeners.clear();
    }
    
    /**
     * Last value handed out by nextId; it starts at 0, so the first call returns the current time.
     */
    private long lastId = 0;
    /**
     * 产生长整形唯一数
     * @return
     */
    private long nextId(){
        long id = System.currentTimeMillis();
        if(lastId >= id){
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }
    
    public class LocalBinder extends Binder{
        public void sync(int syncType){
            syncHelper.syncFromCloud(syncType);
        }
        /**
         * With last true, stored history and the queue are discarded before syncing with local
         * records ignored. With false, they are kept and the sync applies local deletes.
         */
        public void reportSyncResult(boolean last, int syncType){
            syncHelper.onSyncFinished(last, syncType);
        }
        public void addAction(String cataId, String uuid, String rssServiceUrl, int type){
            syncHelper.recordAdd(cataId, uuid, rssServiceUrl, type);
        }
        public void removeAction(String uuid, int type){
            // Passes an empty cataId, which recordDelete keeps only for types 10 and 0.
            syncHelper.recordDelete("", uuid, type);
        }
        /**
         * 删除uuid对应的资源
         * @param cataId
         * @param uuid
         */
        public void removeActionInSchool(String cataId, String uuid,int type) {
            syncHelper.recordDelete(cataId, uuid,type);
        }
        public Set<SyncListener> getListeners(){
            return listeners;
        }
        public void addListener(SyncListener listener){
            listeners.add(listener);
        }
        public void removeListener(SyncListener listener){
            listeners.remove(listener);
        }
    }
    
    /**
     * syncFromCloud sends onSyncStart when stored actions exist; LoadResultCallback sends
     * onSyncEnd after each CollectionSyncTask result.
     */
    public interface SyncListener{
        public void onSyncStart();
        public void onSyncEnd();
    }
    
    private class SyncHelper{
        
        /**
         * Holds actions not yet sent, mirrored in RssActionHistoryDao so that syncFromCloud can
         * rebuild it. processNext removes an item before uploading it, and the upload callback
         * puts it back only when the result is 0.
         */
        private ConcurrentLinkedQueue<RssActionHistory> pendingQueue = new ConcurrentLinkedQueue<RssActionHistory>();
        
        /**
         * At most one collection sync runs at a time; startSync and processNext both check this
         * task's status.
         */
        private CollectionSyncTask syncTask;
        private RssPostTask uploadTask;
        
        /**
         * 从云服务端同步专辑列表
         */
        public void syncFromCloud(int syncType){
            // Rebuilds the queue from the history stored for this user. If stored actions exist,
            // listeners get onSyncStart and no task starts here; reportSyncResult later reaches
            // onSyncFinished, which starts it. If none exist, the sync starts at once with local
            // records ignored.
            UserInfo user = LoginSession.getInstance(context).getUser();
            if("guest".equals(user.getName())){
                return;
            }
            pendingQueue.clear();
            List<RssActionHistory> queue = historyDao.listByOwner(user.getId());
            if(queue != null && queue.size() > 0){
                pendingQueue.addAll(queue);
                if(listeners != null){
                    for(SyncListener listener : listeners){
                        listener.onSyncStart();
                    }
                }else{
                    startSync(false, syncType);
                }
            }else{
                startSync(true, syncType);
            }
        }
        
        public void onSyncFinished(boolean last, int syncType){
            if(last){
                // Discards stored actions through historyDao.clear() along with the in-memory
                // copy, so they are never sent.
                historyDao.clear();
                pendingQueue.clear();
                startSync(true, syncType);
            }else{
                startSync(false, syncType);
            }
        }
        
        private void startSync(boolean ignoreLocal, int syncType){
            // Starts nothing while a previous CollectionSyncTask is still running, so overlapping
            // calls are dropped, not queued.
            if (syncTask == null || syncTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                UserInfo user = LoginSession.getInstance(context).getUser();
                //判断guest
                if("guest".equals(user.getName())){
                    return;
                }
                // Runs before the task is built, because on a first sync it fills pendingQueue and
                // the history store from local collections.
                boolean needLoad = ensureSynced(user.getUnitId(), user.getId());
                syncTask = new CollectionSyncTask(context);
                syncTask.setListener(new LoadResultCallback(ignoreLocal));
                syncTask.setCollectionStore(collectionsDao);
                // The third argument is "true" when this was the first sync or local records are
                // kept. For example, ignoreLocal true after an earlier sync gives "false", while
                // ignoreLocal true on a first sync gives "true". syncType is sent as its decimal
                // string.
                syncTask.execute(user.getUnitId(), user.getId(), String.valueOf(needLoad || !ignoreLocal), syncType + "");
            }
        }

        /**
         * 如果是第一次同步需要先将数据库中的资源生成历史记录
         * @param schoolId
         * @param owner
         * @return
         */
        private boolean ensureSynced(String schoolId, String owner){
            // The RssPagingInfo saved per owner acts as a flag: pageSize 0 means local collections
            // were never turned into add actions. On that first pass this method converts them,
            // sets pageSize to 1, saves it and returns true. Afterwards it returns false, and it
            // also returns false when syncStateDao is null.
            if(syncStateDao != null){
                RssPagingInfo info = syncStateDao.findByUsername(owner);
                if(info == null){
                    info = new RssPagingInfo();
                    info.setPageIndex(1);
                    info.setPageSize(0);
                    info.setPageToken(owner);
                    info.setTotalCount(0);
                }
                if(info.getPageSize() == 0){//表明还未记录至云服务器
                    loadCollections(schoolId, owner);
                    info.setPageSize(1);
                    syncStateDao.save(info);
                    return true;
                }
            }
            return false;
        }
        
        /**
         * 将数据库中该用户的收藏生成添加记录
         */
        public void loadCollections(String schoolId, String owner){
        	RssCollectionsDao dao = collectionsDao;
            if (dao != null) {
                // Each collection of this school and owner becomes a queued and stored add action
                // with actionType 0. Its uuid is the siteId, which recordAdd and recordDelete
                // later call equals on, so siteId must not be null.
                List<RssCollectionsInfo> resultList = dao.listBySchoolAndOwner(schoolId, owner);
                if(resultList != null){
                    for(RssCollectionsInfo info : resultList){
                        RssActionHistory history = new RssActionHistory();
                        history.setAction(RssActionHistory.ACTION_ADD);				// 1为增加操作
                        history.setUuid(info.getSiteId());     
                        history.setType(info.getResourceType());
                        history.setSchoolId(schoolId);
                        history.setOwner(owner);
                        history.setBookname(info.getSiteName());
                        history.setActionType(0);
                        pendingQueue.add(history);
                        historyDao.insert(history);
                    }
                }
            }
        }
        
        
        /**
         * 记录添加操作，加入同步队列并保存到数据库，然后处理队列
         * @param bookCataId
         * @param uuid
         * @param bookname
         * @param type 资源类型
         */
        public void recordAdd(String bookCataId, String uuid, String bookname, int type){
            UserInfo user = LoginSession.getInstance(context).getUser();
            //判断guest
            if(("guest".equals(user.getName())))
                return;
            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_ADD);
            history.setId(nextId());
           // Type 5 keeps the cataId; types 10 and 0 keep only the uuid; every other type also
           // copies the uuid into dxid.
           if (type == 5) {
            	history.setCataId(bookCataId);
            	history.setUuid(uuid);
            	history.setType(5);
            } else if (type == 10 || type == 0) {
            	history.setUuid(uuid);
            	
            	history.setType(type);
            } else {
            	history.setDxid(uuid);
            	history.setUuid(uuid);
            	history.setType(type);
            }
            history.setActionType(0);
            history.setOwner(user.getId());
            
            //若与当前项目相同uuid和action,但actiontype不同，表示相似项应该取消
            RssActionHistory abandonHistory = null;
            // Finds the first queued action with the same uuid and action. Every queued action
            // needs a non-null uuid, or equals throws here.
            for(RssActionHistory sim : pendingQueue){
                if(sim.getUuid().equals(history.getUuid()) && sim.getAction() == history.getAction()){
                    abandonHistory = sim;
                    break;
                }
            }
            // A match with a different actionType is replaced in both the queue and the store. A
            // match with the same actionType leaves the new action unrecorded. Every action
            // created in this class has actionType 0, so a pending add for the same uuid is kept
            // and the new one is dropped.
            if(abandonHistory != null){
                if(abandonHistory.getActionType() != history.getActionType()){
                    pendingQueue.remove(abandonHistory);
                    historyDao.delete(abandonHistory.getUuid(), abandonHistory.getOwner(), abandonHistory.getAction());
                    pendingQueue.add(history);
                    historyDao.insert(history);
                }
            }else{
                pendingQueue.add(history);
                historyDao.insert(history);
            }
            // Runs even when nothing new was queued, so each call attempts one pending action.
            processNext();
        }
        
        /**
         * 删除记录
         * @param cataId
         * @param uuid
         * @param type
         */
        public void recordDelete(String cataId, String uuid, int type){
            UserInfo user = LoginSession.getInstance(context).getUser();
            if(("guest".equals(user.getName())))
                return;
           Log.i(TAG, "delete " + uuid);
            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_DEL);		//2为删除操作
            // Types 5, 16 and 17 keep only the uuid. Types 10 and 0 also keep the cataId, which
            // the news remove URL takes. Other types copy the uuid into dxid.
            if (type == 5 || type == 17 || type == 16) {
            	history.setUuid(uuid);
            	history.setType(type);
            } else if (type == 10 || type == 0) {
            	history.setCataId(cataId);
            	history.setUuid(uuid);
            	history.setType(type);
            } else {
            	history.setDxid(uuid);
            	history.setUuid(uuid);
            	history.setType(type);
            }
   
            history.setId(nextId());
            history.setOwner(user.getId());
            history.setActionType(0);
            
            //若与当前项目相同uuid和type,但action不同，表示相似项应该作废
            RssActionHistory abandonHistory = null;
            // Matches on uuid and type. If the match is a pending add, this delete replaces it,
            // and the add is removed from the store by id. If the match is a pending delete, this
            // one is a duplicate and is dropped.
            for(RssActionHistory sim : pendingQueue){
                if(sim.getUuid().equals(history.getUuid()) && sim.getType()==history.getType()){
                    abandonHistory = sim;
                    break;
                }
            }
            if(abandonHistory != null){
                if(abandonHistory.getAction() != history.getAction()){
                    pendingQueue.remove(abandonHistory);
                    historyDao.deleteById(abandonHistory.getId());
                    pendingQueue.add(history);
                    historyDao.insert(history);
                }
            }else{
                pendingQueue.add(history);
                historyDao.insert(history);
            }
            processNext();
        }
        
        private void processNext(){
        	// The action leaves the queue here whether or not an upload starts. A running
        	// syncTask, a guest user or a null uuid removes it from memory, while its stored copy
        	// remains for the next syncFromCloud.
        	RssActionHistory pending = pendingQueue.poll();
            if(pending == null){
                return;
            }
            if (syncTask == null || syncTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                // A new RssPostTask is created per action and the field keeps only the latest, so
                // several uploads can be in flight together.
                uploadTask = new RssPostTask();
                uploadTask.setListener(new AddResultCallback(pending));
                // Types other than 10 and 0 use the resource URLs with the type and a cataId that
                // defaults to "". They fall back to dxid when uuid is null. Types 10 and 0 use the
                // news URLs.
                int type = pending.getType();
                if(pending.getAction() == RssActionHistory.ACTION_ADD){
                	if (type != 10 && type != 0){
                        	String uuid = pending.getUuid();
                        	String cataId = pending.getCataId();
                        	if (cataId == null){
                        		cataId = "";
                        	}
                        	if (uuid == null) {
                        		uuid = pending.getDxid();
                        	}
                        	if (uuid != null) {
                        		uploadTask.execute(ApiUrls.getAddResourceUrl(context, type, uuid, cataId));
                        	}
                    } else {
                    	String uuid = pending.getUuid();
                    	UserInfo user = LoginSession.getInstance(context).getUser();
                    	//判断guest
                    	if(("guest".equals(user.getName())))
                    		return;
                    	if (uuid != null) {
                    		uploadTask.execute(ApiUrls.getAddNewsUrl(context, uuid));
                    	}
                    }
                    
                }else if(pending.getAction() == RssActionHistory.ACTION_DEL){
                    if (type != 10 && type != 0){
                    		String uuid = pending.getUuid();
                        	String cataId = pending.getCataId();
                        	if (cataId == null){
                        		cataId = "";
                        	}
                        	if (uuid == null) {
                        		uuid = pending.getDxid();
                        	}
                        	if (uuid != null) {
                        		uploadTask.execute(ApiUrls.getRemoveResourceUrl(context, type, uuid, cataId));
                        	}
                    } else {
                    	String uuid = pending.getUuid();
                    	String cataId = pending.getCataId();
                    	UserInfo user = LoginSession.getInstance(context).getUser();
                    	//判断guest
                    	if(("guest".equals(user.getName())))
                    		return;
                    	if (uuid != null) {
                    		uploadTask.execute(ApiUrls.getRemoveNewsUrl(context, cataId, uuid));
                    	}
                    }
                }
            }
        }
        
        /**
         * Handles the Integer status of one upload. A result of 0 puts the action back in the
         * queue without touching the store. A result of 1 logs success and falls through into case
         * 3, so both delete the stored record by id. A result of 2 keeps the stored record but not
         * the queued copy. Any other value does nothing.
         */
        class AddResultCallback extends TaskCallback2{
            
            private RssActionHistory history;
            
            private AddResultCallback(RssActionHistory history){
                this.history = history;
            }

            @Override
            public void onPostExecute(Object result) {
                // Casts without a check, so the task must deliver a non-null Integer.
                int ss = ((Integer) result).intValue();
                switch (ss) {

                    case 0: {
                        pendingQueue.add(history);
                        Log.i(TAG, " cloud sync add failed!");
                        break;
                    }
                    case 1: {
                        Log.i(TAG, " cloud sync add success!");
                    }
                    case 3: {
                        Log.i(TAG, " cloud sync add failed, already exist!");
                        historyDao.deleteById(history.getId());
                        break;
                    }
                    case 2: {
                        Log.i(TAG, " cloud sync add failed, unlogin!");
                        break;
                    }
                }
            }
        }
        
        class LoadResultCallback extends TaskCallback2 {
            
            /**
             * Comes from startSync; false means queued deletes are applied to the local collection
             * store before uploading.
             */
            private boolean ignoreLocal = true;
            
            private LoadResultCallback(boolean ignoreLocal){
                this.ignoreLocal = ignoreLocal;
            }
            
            @Override
            public void onPostExecute(Object result) {
                boolean isSuccess = ((Boolean) result).booleanValue();
                if(!ignoreLocal){// 未忽略本地记录时，将本地的删除操作应用到收藏数据库
                	Iterator<RssActionHistory> it = pendingQueue.iterator();
                    while(it.hasNext()){
                        RssActionHistory history = it.next();
                        if(history.getAction() == RssActionHistory.ACTION_ADD){
                            continue;
                        }else if(history.getAction() == RssActionHistory.ACTION_DEL){
                            // Only delete actions are applied here. They stay in the queue and are
                            // still sent by the loop below.
                            collectionsDao.deleteCollection(history.getUuid(), history.getSchoolId(), history.getOwner());
                        }
                    }
                }
                // Each processNext call polls one action, so this loop ends once the queue is
                // empty even if no upload starts. A failed upload's callback may put an action
                // back later.
                while(!pendingQueue.isEmpty()){
                    processNext();
                }
                // onSyncEnd is sent whether or not the sync succeeded, so listeners that were told
                // the sync started are also told it ended.
                if(listeners != null){
                    for(SyncListener listener : listeners){
                        listener.onSyncEnd();
                    }
                }
            }
        }
    }
}
