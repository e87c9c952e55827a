/*
 * Keeps track of which user folder each chat conversation belongs to, both in memory and in the
 * local database, and turns folders into folder entries for the conversation list. The static
 * folderList and conversationItems are filled lazily from the DAOs by ensureLoaded, and every
 * lookup and change goes through them. Server requests run as TDataTask objects on a shared
 * executor, and only a result of 1 updates memory and the database. For display, buildFolderCaches
 * must run first, then addConversationToFolder for each conversation, then getFolderConversations.
 * Folder mute settings are copied to NoDisturbUtil and to the Hyphenate push service, and
 * syncFolders replaces the whole folder state and posts FolderListChangedEvent.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.chat.dao.ConversationFolderDao;
import com.elnoren.mobile.chat.dao.ConversationItemDao;
import com.elnoren.mobile.chat.event.FolderListChangedEvent;
import com.elnoren.mobile.chat.util.InitMessages;
import com.elnoren.mobile.chat.util.NoDisturbUtil;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.gartetor.task.TDataListTask;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * .会话的目录内容管理类
 */
public class ConversationFolderManager extends ContextHolder {

    /**
     * Created lazily by getInstance and cleared by reset together with the two static lists.
     */
    private static ConversationFolderManager instance;

    /**
     * Folder id stored on a conversation item that sits at the system root level;
     * isIdInSystemMsgFolder reads it as "not in system messages", and saveSyncedFolders keeps such
     * items across a sync.
     */
    public static final String ROOT_FOLDER_ID = "ROOT_SYSTEM_MSG";
    /**
     * Id of the local systemMsgFolder; buildFolderInfoFromConversations groups the conversations
     * whose item carries this folder id.
     */
    public static final String SYSTEM_MSG_FOLDER_ID = "SYSTEM_MSG_FOLDER";
    private static final String RECORD_TIME_KEY = "SP_CONVERSATION_RECORD_TIME";

    /**
     * Static, so it outlives a recreated instance; null means not loaded yet, which is the signal
     * ensureLoaded uses to read the database.
     */
    private static List<ConversationFolder> folderList;     //目录原始list
    /**
     * Each item is matched by id plus type, and lookups stop at the first match, so the pair is
     * treated as the key.
     */
    public static List<ConversationItem> conversationItems;  //会话item原始list

    /**
     * Rebuilt by buildFolderCaches and holds entries for level-1 folders only, so sub-folder ids
     * never resolve to a cache.
     */
    private List<FolderCache> folderCaches;
    private ConversationFolderDao folderDb;
    private ConversationItemDao conversationDb;

    /**
     * Set only at the end of the background save in saveSyncedFolders, after the change event has
     * been posted.
     */
    private boolean folderListLoaded = false;       //目录是否已同步完成
    /**
     * Not part of folderList; it is built in the constructor from the system_msg string, the same
     * name isFolderNameTaken reserves, and heads the aggregated system-message entry.
     */
    private ConversationFolder systemMsgFolder;

    /**
     * Runs all server requests and the sync save task of this class.
     */
    private static Executor executor = ChatExecutors.getExecutor();

    /**
     * Aggregate for one folder: its member conversations, child folder ids, newest message time,
     * unread total and red-point flag; Parcelable so it can travel as the tag object of a folder
     * entry.
     */
    public static class FolderCache implements Parcelable{
        public ConversationFolder folder;
        public ArrayList<ConversationInfo> conversionInfoList;
        /**
         * When set, buildFolderInfo folds these children into the folder once and then nulls the
         * field.
         */
        public ArrayList<String> subFolderList;
        /**
         * Starts at the folder's update time; addInfoToCache raises it to the newest member
         * message time.
         */
        private long lastMsgTime;
        /**
         * Counts only ordinary conversations that are not on no-disturb; rank and remind types are
         * left out.
         */
        public int unReadCount;       //未读消息数量
        /**
         * Set by addInfoToCache when a rank or remind conversation has unread messages, because
         * those do not add to unReadCount.
         */
        public int redPointStatus;    //是否显示红点，1为显示，其他为不显示。
        public FolderCache(){
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one order
         * without the other produces a corrupted object.
         */
        protected FolderCache(Parcel in) {
            folder = in.readParcelable(ConversationFolder.class.getClassLoader());
            conversionInfoList = in.createTypedArrayList(ConversationInfo.CREATOR);
            subFolderList = in.createStringArrayList();
            lastMsgTime = in.readLong();
            unReadCount = in.readInt();
            redPointStatus = in.readInt();
        }

        public static final Creator<FolderCache> CREATOR = new Creator<FolderCache>() {
            @Override
            public FolderCache createFromParcel(Parcel in) {
                return new FolderCache(in);
            }

            @Override
            public FolderCache[] newArray(int size) {
                return new FolderCache[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(folder, flags);
            dest.writeTypedList(conversionInfoList);
            dest.writeStringList(subFolderList);
            dest.writeLong(lastMsgTime);
            dest.writeInt(unReadCount);
            dest.writeInt(redPointStatus);
        }
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity.
     */
    public static ConversationFolderManager getInstance(Context context){
        if (instance == null){
            instance = new ConversationFolderManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Folder caches start empty and stay so until buildFolderCaches is called.
     */
    protected ConversationFolderManager(Context context){
        super(context);
        this.folderDb = ConversationFolderDao.getInstance(context);
        this.conversationDb = ConversationItemDao.getInstance(context);
        folderCaches = new ArrayList<>();
        initSystemMsgFolder();
    }

    private void initSystemMsgFolder(){
        systemMsgFolder = new ConversationFolder();
        systemMsgFolder.setId(SYSTEM_MSG_FOLDER_ID);
        systemMsgFolder.setName(context.getString(R.string.system_msg));
    }

    /**
     * Each list is read from the database only while it is null, so after a first load the
     * in-memory lists are the source for all later lookups until reset.
     */
    private void ensureLoaded(){
        if (folderList == null){
            folderList = folderDb.getAllFolders();
        }
        if (conversationItems == null){
            conversationItems = conversationDb.getItemsForCurrentUser();
        }
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public List<ConversationFolder> getFolders(){
        ensureLoaded();
        return folderList;
    }

    //获取文件夹下边的文件夹
    public List<ConversationFolder> getFoldersByParent(String pid){
        // A null or empty pid selects level-1 folders; any other value selects direct children of
        // pid. Each returned folder also gets its child ids set on the shared object.
        ensureLoaded();
        List<ConversationFolder> list = new ArrayList<>();

        boolean isLevel1 = TextUtils.isEmpty(pid);
        for (int i = 0; i < folderList.size(); i++) {
            ConversationFolder folder = folderList.get(i);
            if (isLevel1){
                if (folder.isLevel1()){
                    folder.setListSubFolder(getSubFolderIds(folder.getId()));
                    list.add(folder);
                }
            } else {
                if(TextUtils.equals(pid, folder.getPid())){
                    folder.setListSubFolder(getSubFolderIds(folder.getId()));
                    list.add(folder);
                }
            }
        }
        return list;
    }

    /**
     * One level only: with B under A and C under B, getSubFolderIds("A") returns [B], not C.
     */
    public ArrayList<String> getSubFolderIds(String pid){
        ensureLoaded();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < folderList.size(); i++) {
            ConversationFolder folder = folderList.get(i);
            if (TextUtils.equals(pid, folder.getPid())){
                ids.add(folder.getId());
            }
        }
        return ids;
    }

    public void buildFolderCaches(){
        // Throws away old caches and makes one empty cache per level-1 folder, with lastMsgTime
        // seeded from the folder's update time; addConversationToFolder only finds folders created
        // here.
        ensureLoaded();
        folderCaches.clear();
        for (int i = 0; i < folderList.size(); i++) {
            ConversationFolder folder = folderList.get(i);
            if (folder.isLevel1()){
                FolderCache cache = new FolderCache();
                cache.folder = folder;
                cache.conversionInfoList = new ArrayList<>();
                cache.lastMsgTime = folder.getUpdateTime();
                folderCaches.add(cache);
            }
        }
    }

    /**
     * Returns false when the info type maps to no item type (0 or less), when the conversation has
     * no folder item, or when its folder has no cache, such as a sub-folder; true means the info
     * was added and tagged.
     */
    public boolean addConversationToFolder(ConversationInfo conversationInfo){
        int convType = ConversationItem.getTypeFromConversionType(conversationInfo.getType());
        if (convType <= 0){
            return false;
        }
        FolderCache folderCache = findFolderCache(conversationInfo.getId(), convType);
        if (folderCache == null){
            return false;
        }
        addInfoToCache(folderCache, conversationInfo);
        return true;
    }

    /**
     * Appends the info, keeps the newest message time and adds its unread count. Example: an
     * ordinary chat with 3 unread and a no-disturb chat with 5 unread leave unReadCount at 3.
     */
    private void addInfoToCache(FolderCache folderCache, ConversationInfo conversationInfo){
        if (folderCache == null || conversationInfo == null){
            return;
        }
        folderCache.conversionInfoList.add(conversationInfo);
        if (folderCache.lastMsgTime < conversationInfo.getLastMsgTime()){
            folderCache.lastMsgTime = conversationInfo.getLastMsgTime();
        }
        folderCache.unReadCount += conversationInfo.isNoDisturbing()
                || conversationInfo.getType() == ConversationInfo.TYPE_FRIEND_INFO_RANK
                || conversationInfo.getType() == ConversationInfo.TYPE_REMIND
                ? 0 : conversationInfo.getUnReadCount();
        if (conversationInfo.getType() == ConversationInfo.TYPE_FRIEND_INFO_RANK
                || conversationInfo.getType() == ConversationInfo.TYPE_REMIND){
            if (conversationInfo.getUnReadCount() >0){
                folderCache.redPointStatus = 1;
            }
        }
        // The info is tagged with the folder object, so later readers of the info can tell which
        // folder holds it.
        conversationInfo.setTagObj(folderCache.folder);
    }

    public String getFolderIdOf(ConversationInfo conversationInfo){
        int convType = ConversationItem.getTypeFromConversionType(conversationInfo.getType());
        return findFolderId(conversationInfo.getId(), convType);
    }

    /**
     * Linear scan of conversationItems by id and type; returns the first match's folder id, or
     * null when the id is empty, the list is not loaded or nothing matches.
     */
    private String findFolderId(String cid, int cType){
        if (TextUtils.isEmpty(cid) || conversationItems == null){
            return null;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem item = conversationItems.get(i);
            if (cid.equals(item.getId()) && cType == item.getType()){
                return item.getFolderId();
            }
        }
        return null;
    }

    /**
     * Same match as findFolderId but resolves it to a cache; it stops at the first matching item
     * even if that folder has no cache.
     */
    private FolderCache findFolderCache(String cid, int cType){
        if (TextUtils.isEmpty(cid) || conversationItems == null){
            return null;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem item = conversationItems.get(i);
            if (cid.equals(item.getId()) && cType == item.getType()){
                String folderId = item.getFolderId();
                return findFolderCacheById(folderId);
            }
        }
        return null;
    }

    /**
     * Null entries are skipped, and an empty id or an id that is not a level-1 folder gives null.
     */
    private FolderCache findFolderCacheById(String folderId){
        if (TextUtils.isEmpty(folderId)){
            return null;
        }
        for (int i = 0; i < folderCaches.size(); i++) {
            FolderCache fc = folderCaches.get(i);
            if (fc == null){
                continue;
            }
            if (folderId.equals(fc.folder.getId())){
                return fc;
            }
        }
        return null;
    }

    public List<ConversationInfo> getFolderConversations(){
        // One entry per cache, including folders with no conversations; buildFolderInfo drops
        // caches whose folder is not level 1.
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        for (int i = 0; i < folderCaches.size(); i++) {
            FolderCache folderCache = folderCaches.get(i);
            ConversationInfo info = buildFolderInfo(folderCache);
            if (info != null){
                conversationInfoList.add(info);
            }
        }
        return conversationInfoList;
    }

    private ConversationInfo buildFolderInfo(FolderCache folderCache){
        return buildFolderInfo(folderCache, true);
    }

    /**
     * .文件夹转换成会话信息Item
     * .isLevel1 为true时只处理一级目录。
     */
    private ConversationInfo buildFolderInfo(FolderCache folderCache, boolean isLevel1){
        if (folderCache == null){
            return null;
        }
        // The top-level call passes true and skips non-level-1 caches; the recursive call passes
        // false so that child folders are accepted.
        if (isLevel1 && !folderCache.folder.isLevel1()){
            return null;
        }
        long lastMsgTime = folderCache.lastMsgTime;
        int unReadCount = folderCache.unReadCount;

        // Each child cache is built recursively, appended to this folder's conversations, and its
        // time and unread count are rolled up. Example: parent with 2 unread at time 100 and child
        // with 3 unread at time 250 gives 5 unread at 250.
        if (folderCache.subFolderList != null && !folderCache.subFolderList.isEmpty()){
            //含子目录，需要处理
            for (String subFolder : folderCache.subFolderList){
                FolderCache subFolderCache = findFolderCacheById(subFolder);
                if (subFolderCache != null){
                    ConversationInfo cInfo = buildFolderInfo(subFolderCache, false);
                    if (cInfo != null){
                        folderCache.conversionInfoList.add(cInfo);
                        lastMsgTime = Math.max(lastMsgTime, cInfo.getLastMsgTime());
                        unReadCount += cInfo.getUnReadCount();
                    }
                }
            }
        }
        // Cleared so that a second build of the same cache does not append the children again;
        // children are therefore merged only on the first build.
        folderCache.subFolderList = null;

        ConversationInfo info = new ConversationInfo();
        info.setId(folderCache.folder.getId());
        info.setImageResourse(R.drawable.ic_folder_private);
        info.setType(ConversationInfo.TYPE_CONVERSATION_FOLDER);
        info.setTitle(folderCache.folder.getName());
        info.setLastMsgTime(lastMsgTime);
        info.setUnReadCount(unReadCount);
        // The tag is the cache itself, which gives access to the member list and the red-point
        // flag.
        info.setTagObj(folderCache);
        // A folder whose ignored value is 1 is shown as a no-disturb entry.
        info.setNoDisturbing(folderCache.folder.getIgnored() == 1 ? true : false);
        return info;
    }

    /*
     * .把目录请求的数据改变到数据库及缓存中。
     * .顺便处理推送项设置
     */
    public void saveFolder(ConversationFolder folder){
        // Writes to the database first, then replaces the folder with the same id in place so its
        // list position stays, or appends it if new. When folderList is not loaded, only the
        // database and push settings change. Push settings are applied on both paths.
        folderDb.saveFolder(folder);
        if (folderList != null){
            for (int i = 0; i < folderList.size(); i++) {
                ConversationFolder ofolder = folderList.get(i);
                if (folder.getId().equals(ofolder.getId())){
                    folderList.remove(i);
                    folderList.add(i, folder);
                    //处理推送
                    applyFolderPushSetting(folder);
                    return;
                }
            }
            folderList.add(folder);
        }
        //处理推送
        applyFolderPushSetting(folder);
    }

    /**
     * For every conversation assigned to this folder, sets or clears local no-disturb from
     * getIgnored() == 1; type 1001 items use the chat calls and 1002 items the group calls. Only
     * group ids are also collected for the Hyphenate push service.
     */
    private void applyFolderPushSetting(final ConversationFolder folder){
        if (conversationItems == null){
            return;
        }
        final List<String> itemIds = new ArrayList<>();
        for (ConversationItem item : conversationItems){
            if (TextUtils.equals(item.getFolderId(), folder.getId())){
                if (item.getType() == 1001){
                    if (folder.getIgnored() == 1){
                        NoDisturbUtil.setChatNoDisturb(context, item.getId());
                    }else {
                        NoDisturbUtil.clearChatNoDisturb(context, item.getId());
                    }
                }else if (item.getType() == 1002){
                    if (folder.getIgnored() == 1){
                        NoDisturbUtil.setGroupNoDisturb(context, item.getId());
                    }else {
                        NoDisturbUtil.clearGroupNoDisturb(context, item.getId());
                    }
                    itemIds.add(item.getId());
                }
            }
        }
        // With no group in the folder, the remote push update is skipped; otherwise it runs on a
        // new thread and a HyphenateException is only logged.
        if (!itemIds.isEmpty()){
            //需要处理推送
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(itemIds, folder.getIgnored() == 1);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * .处理会话条目时的推送设置
     */
    private void applyItemPushSetting(final ConversationItem item){
        // Same rule as applyFolderPushSetting for a single item. The mute flag comes from the
        // item's folder in folderList and stays false when that folder is not found, so such an
        // item has its no-disturb cleared.
        if (item == null || TextUtils.isEmpty(item.getFolderId()) || folderList == null){
            return;
        }
        List<String> itemIds = new ArrayList<>();
        boolean ignored = false;
        for (ConversationFolder f : folderList){
            if (TextUtils.equals(item.getFolderId(), f.getId())){
                ignored = f.getIgnored() == 1;
                break;
            }
        }
        if (item.getType() == 1001){
            if (ignored){
                NoDisturbUtil.setChatNoDisturb(context, item.getId());
            }else {
                NoDisturbUtil.clearChatNoDisturb(context, item.getId());
            }
        }else if (item.getType() == 1002){
            if (ignored){
                NoDisturbUtil.setGroupNoDisturb(context, item.getId());
            }else {
                NoDisturbUtil.clearGroupNoDisturb(context, item.getId());
            }
            itemIds.add(item.getId());
        }
        // Copied to a final local so the anonymous Runnable can read it.
        final boolean mute = ignored;
        if (!itemIds.isEmpty()){

            //需要处理推送
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(itemIds, mute);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * .判断cid是否在被免打扰的目录中
     */
    public boolean isConversationIgnored(String cid, int cType){
        // Looks up the conversation's folder and checks that folder; a conversation in no folder
        // gives false.
        String folderId = findFolderId(cid, cType);
        return isFolderIgnored(folderId);
    }

    /**
     * Unlike isConversationIgnored, this uses the folder id already stored on the given item
     * instead of looking one up.
     */
    public boolean isItemIgnored(ConversationItem item){
        if (item == null || TextUtils.isEmpty(item.getFolderId()) || folderList == null){
            return false;
        }
        return isFolderIgnored(item.getFolderId());
    }

    /**
     * Only the value 1 counts as ignored; an empty id, an unloaded list or an unknown folder all
     * give false.
     */
    public boolean isFolderIgnored(String targetFolderId){
        if (TextUtils.isEmpty(targetFolderId) || folderList == null){
            return false;
        }
        for (ConversationFolder folder : folderList){
            if (TextUtils.equals(targetFolderId, folder.getId())){
                return folder.getIgnored() == 1;
            }
        }
        return false;
    }

    /**
     * An empty id returns without calling the callback at all. On result 1 the folder and all of
     * its descendants leave memory and a full sync reloads folders and items from the server; the
     * callback gets the reply whatever its result.
     */
    public void deleteFolder(final String id, final TaskCallback callback){
        if (TextUtils.isEmpty(id)){
            return;
        }
        String url = ApiUrls.getDeleteFolderUrl(context, id);
        new TDataTask<>(context, url, ConversationFolder.class, new TaskCallback2() {
            @Override
            public void onPreExecute() {
                if (callback != null){
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object o) {
                TData<ConversationFolder> result = (TData<ConversationFolder>) o;
                if (result.getResult() == 1){

                    removeFolders(id);
                    syncFolders();
                }
                if (callback != null){
                    callback.onPostExecute(o);
                }
            }
        }).executeOnExecutor(executor);
    }

    /**
     * The id may be a comma-separated list: "a,b" removes a and b, each with its descendants.
     */
    private void removeFolders(String id){
        if (TextUtils.isEmpty(id)){
            return;
        }
        if (!id.contains(",")){
            removeFolderRecursive(id);
            return;
        }
        String[] split = id.split(",");
        for (String s : split) {
            removeFolderRecursive(s);
        }
    }

    /**
     * Removes fid and, depth first, every folder below it. After a removal at i, i-- keeps the
     * next element from being skipped; after a recursive call the list has shrunk in unknown
     * places, so i = -1 restarts the scan at 0. Example: [A, B(pid A)] with fid A removes A,
     * restarts, finds B by pid and removes it through recursion.
     */
    private void removeFolderRecursive(String fid){
        if (folderList == null){
            return;
        }
        for (int i = 0; i < folderList.size(); i++) {
            ConversationFolder folder = folderList.get(i);
            if (fid.equals(folder.getId())){
                folderList.remove(i);
                i--;
                continue;
            }
            if (fid.equals(folder.getPid())){
                removeFolderRecursive(folder.getId());
                i = -1;
            }
        }
    }

    /**
     * .文件夹名称是否已经被使用
     */
    public boolean isFolderNameTaken(String parentId, String name){
        // An empty name counts as taken, and so does the system_msg name. A level-1 folder blocks
        // the name only when parentId is empty or "0"; other folders block it only for siblings
        // with the same pid. So "Work" under folder X does not block "Work" at top level.
        if (TextUtils.isEmpty(name)){
            return true;
        }
        ensureLoaded();
        if (name.equals(context.getString(R.string.system_msg))){
            //为系统消息目录本地使用
            return true;
        }
        for (int i = 0; i < folderList.size(); i++) {
            ConversationFolder folder = folderList.get(i);
            if (name.equals(folder.getName())){
                if (folder.isLevel1()){
                    if (TextUtils.isEmpty(parentId) || "0".equals(parentId)){
                        return true;
                    }
                }else {
                    if (TextUtils.equals(parentId, folder.getPid())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void moveConversationToFolder(final ConversationInfo conversationInfo, String folderId, final TaskCallback callback){
        // The info type is mapped to the item type before delegating.
        int cType = ConversationItem.getTypeFromConversionType(conversationInfo.getType());
        moveConversationToFolder(conversationInfo.getId(), cType, folderId, callback);
    }

    public void moveConversationToFolder(final String cid, final int cType, String folderId, final TaskCallback callback){
        if (TextUtils.isEmpty(cid)){
            return;
        }
        ensureLoaded();
        // An empty folder id means the root, which the server request receives as "0".
        if (TextUtils.isEmpty(folderId)){
            requestMoveConversation(cid, cType, "0", callback);
        }else{
            requestMoveConversation(cid, cType, folderId, callback);
        }
    }

    /*
     * .移动会话到新文件夹
     */
    private void requestMoveConversation(final String cid, final int cType, final String folderId, final TaskCallback callback){
        if (TextUtils.isEmpty(cid)){
            return;
        }
        ensureLoaded();
        String url = ApiUrls.getMoveConversationsUrl(context, folderId, cid, cType);

        // On result 1, reuses the matching item or creates and adds one, then stamps it with the
        // new folder id and the current time, saves it and reapplies push settings for its new
        // folder.
        TaskCallback2 cb = new TaskCallback2() {
            @Override
            public void onPreExecute() {
                if (callback != null){
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object o) {
                TData<ConversationFolder> tData = (TData<ConversationFolder>) o;
                if (tData.getResult() == 1){
                    ConversationItem citem = null;
                    if (conversationItems == null){
                        return;
                    }
                    // citem is reset to null on each miss, so after the loop a null means no item
                    // matched.
                    for (int i = 0; i < conversationItems.size(); i++) {
                        citem = conversationItems.get(i);
                        if (cid.equals(citem.getId()) && cType == citem.getType()){
                            break;
                        }
                        citem = null;
                    }
                    if (citem == null){
                        citem = new ConversationItem();
                        citem.setId(cid);
                        citem.setType(cType);
                        conversationItems.add(citem);
                    }
                    citem.setFolderId(folderId);
                    citem.setUpdateTime(System.currentTimeMillis());
                    conversationDb.saveItem(citem);

                    //设置推送
                    applyItemPushSetting(citem);
                }
                if (callback != null){
                    callback.onPostExecute(o);
                }
            }
        };

        new TDataTask<>(context, url, ConversationFolder.class, cb).executeOnExecutor(executor);
    }

    /**
     * .请求移样多条会话到文件夹
     */
    public void moveConversationsToFolder(List<ConversationInfo> conversationList, String folderId, final TaskCallback callback){
        // Group and course chats are sent as type 1002, everything else as 1001, so at most two
        // requests share one callback. counter.x counts requests sent and counter.y successes, and
        // the caller is called when they become equal. Example: both succeed, y reaches 2 on the
        // second reply and the caller is called once. A failed reply goes to the caller right
        // away. The caller's onPreExecute is not forwarded.
        if (conversationList == null || conversationList.isEmpty()){
            return;
        }
        ensureLoaded();
        List<String> cSingleChat = new ArrayList<>();
        List<String> cGroupChat = new ArrayList<>();
        for (ConversationInfo info : conversationList) {
            if (info.getType() == ConversationInfo.TYPE_CHAT_GOURP || info.getType() == ConversationInfo.TYPE_CHAT_COURSE){
                cGroupChat.add(info.getId());
            }else{
                cSingleChat.add(info.getId());
            }
        }
        final Point counter = new Point();
        TaskCallback2 cb = new TaskCallback2() {
            @Override
            public void onPostExecute(Object o) {
                TData<ConversationFolder> tData = (TData<ConversationFolder>) o;
                if (tData.getResult() == 1){
                    counter.y += 1;
                }else {
                    //失败的返回
                    if (callback != null){
                        callback.onPostExecute(o);
                    }
                }
                if (counter.x == counter.y){
                    //请求完成
                    if (callback != null){
                        callback.onPostExecute(o);
                    }
                }
            }
        };

        if (!cSingleChat.isEmpty()){
            requestMoveConversations(cSingleChat, 1001, folderId, cb);
            counter.x += 1;
        }

        if (!cGroupChat.isEmpty()){
            requestMoveConversations(cGroupChat, 1002, folderId, cb);
            counter.x += 1;
        }
    }

    /**
     * Ids are joined with commas, so ["a","b","c"] becomes "a,b,c" in a single request for one
     * type.
     */
    public void requestMoveConversations(final List<String> cids, final int cType, final String folderId, final TaskCallback callback){
        if (cids == null || cids.isEmpty()){
            return;
        }
        ensureLoaded();
        StringBuilder idsb = new StringBuilder();
        for (int i = 0; i < cids.size(); i++) {
            idsb.append(cids.get(i));
            if (i < cids.size() - 1){
                idsb.append(",");
            }
        }
        String url = ApiUrls.getMoveConversationsUrl(context, folderId, idsb.toString(), cType);

        TaskCallback2 cb = new TaskCallback2() {
            @Override
            public void onPreExecute() {
                if (callback != null){
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object o) {
                TData<ConversationFolder> tData = (TData<ConversationFolder>) o;
                // Matching items are updated and their ids removed from cids, the caller's own
                // list; whatever stays in cids had no item and gets a new one below.
                if (tData.getResult() == 1){
                    //保存文件夹设置
                    ConversationItem citem;
                    if (conversationItems == null){
                        return;
                    }
                    for (int i = 0; i < conversationItems.size(); i++) {
                        citem = conversationItems.get(i);
                        // Once an id is removed it can no longer match another item, and the break
                        // moves on to the next item.
                        for (int j = cids.size()-1; j >= 0 ; j--) {
                            if (TextUtils.equals(cids.get(j), citem.getId()) && cType == citem.getType()){
                                citem.setFolderId(folderId);
                                citem.setType(cType);
                                citem.setUpdateTime(System.currentTimeMillis());
                                conversationDb.saveItem(citem);
                                cids.remove(j);
                                applyItemPushSetting(citem);
                                break;
                            }
                        }
                    }
                    // Each leftover id gets a new item with the same folder, type and time, which
                    // is saved and given its push setting.
                    for (String id : cids){
                        ConversationItem item = new ConversationItem();
                        item.setId(id);
                        item.setFolderId(folderId);
                        item.setType(cType);
                        item.setUpdateTime(System.currentTimeMillis());
                        conversationItems.add(item);
                        conversationDb.saveItem(item);
                        applyItemPushSetting(item);
                    }

                }
                if (callback != null){
                    callback.onPostExecute(o);
                }
            }
        };

        new TDataTask<>(context, url, ConversationFolder.class, cb).executeOnExecutor(executor);
    }

    /**
     * .从文件夹将会话移除
     */
    public void removeConversationFromFolder(final String cid, final int cType, final TaskCallback callback){
        // Returns without calling the callback when cid is empty or the conversation is in no
        // folder. On success the item is deleted from the database and from memory, not moved to
        // the root.
        if (TextUtils.isEmpty(cid)){
            return;
        }
        ensureLoaded();
        String folderId = findFolderId(cid, cType);
        if (TextUtils.isEmpty(folderId)){
            return;
        }

        String url = ApiUrls.getRemoveConversationUrl(folderId, cid, cType);
        new TDataTask<>(context, url, ConversationFolder.class, new TaskCallback2() {
            @Override
            public void onPreExecute() {
                if (callback != null){
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object o) {
                TData<ConversationFolder> tData = (TData<ConversationFolder>) o;
                if (tData.getResult() == 1){
                    if (conversationItems == null){
                        return;
                    }
                    for (int i = 0; i < conversationItems.size(); i++) {
                        ConversationItem citem = conversationItems.get(i);
                        if (cid.equals(citem.getId()) && cType == citem.getType()){
                            conversationDb.deleteItem(cid, cType);
                            conversationItems.remove(i);
                            // Reports here and returns so the fall-through call below does not
                            // report a second time.
                            if (callback != null){
                                callback.onPostExecute(o);
                            }
                            return;
                        }
                    }
                }
                if (callback != null){
                    callback.onPostExecute(o);
                }
            }
        }).executeOnExecutor(executor);
    }

    // 从文件夹中移除群聊会话
    public void removeChatGroupFromFolder(final String cid, final TaskCallback callback){
        // Same flow as removeConversationFromFolder with the type fixed to 1002.
        if (TextUtils.isEmpty(cid)){
            return;
        }
        ensureLoaded();
        String folderId = findFolderId(cid, 1002);
        if (TextUtils.isEmpty(folderId)){
            return;
        }

        String url = ApiUrls.getRemoveConversationUrl(folderId, cid, 1002);
        new TDataTask<>(context, url, ConversationFolder.class, new TaskCallback2() {
            @Override
            public void onPreExecute() {
                if (callback != null){
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object o) {
                TData<ConversationFolder> tData = (TData<ConversationFolder>) o;
                if (tData.getResult() == 1){
                    if (conversationItems == null){
                        return;
                    }
                    for (int i = 0; i < conversationItems.size(); i++) {
                        ConversationItem citem = conversationItems.get(i);
                        if (cid.equals(citem.getId()) && 1002 == citem.getType()){
                            conversationDb.deleteItem(cid, 1002);
                            conversationItems.remove(i);
                            if (callback != null){
                                callback.onPostExecute(o);
                            }
                            return;
                        }
                    }
                }
                if (callback != null){
                    callback.onPostExecute(o);
                }
            }
        }).executeOnExecutor(executor);
    }

    /**
     * .同步所有的文件夹
     */
    public void syncFolders(){
        // On result 1 a null list is replaced by an empty one, so saveSyncedFolders then treats
        // the server as having no folders; any other result is ignored.
        ensureLoaded();
        String url = ApiUrls.getSyncFoldersUrl(context);
        new TDataListTask<>(context, url, ConversationFolder.class, new TaskCallback2() {
            @Override
            public void onPostExecute(Object o) {
                TDataList<ConversationFolder> tDataList = (TDataList<ConversationFolder>)o;
                if (tDataList.getResult() == 1){
                    List<ConversationFolder> list = tDataList.getData().getList();
                    if (list == null){
                        list = new ArrayList<>();
                    }
                    saveSyncedFolders(list);
                }
            }
        }).executeOnExecutor(executor);
    }

    /**
     * Collects the conversation items that arrive inside each folder's mlist and clears mlist so
     * the folders are saved without them; folder "0", the root, is dropped from the list to be
     * saved.
     */
    private void saveSyncedFolders(List<ConversationFolder> cFolders){
        //取出会话条目
        //取出会话item
        List<ConversationItem> conversationItemList = new ArrayList<>();
        for (Iterator<ConversationFolder> iterator = cFolders.iterator(); iterator.hasNext();){
            ConversationFolder folder = iterator.next();
            ArrayList<ConversationItem> mlist = folder.getMlist();
            if (mlist != null){
                conversationItemList.addAll(mlist);
            }
            folder.setMlist(null);
            if (TextUtils.equals(folder.getId(), "0")){
                //根目录不保存
                iterator.remove();
            }
        }

        // If items were never loaded, returns here before the folders are stored.
        if (conversationItems == null){
            return;
        }
        //遍历原会话列表进行移动
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem citem = conversationItems.get(i);
            if (ROOT_FOLDER_ID.equals(citem.getFolderId()) || SYSTEM_MSG_FOLDER_ID.equals(citem.getFolderId())){
                conversationItemList.add(citem);
            }
        }

        //保存目录列表到当前全局变量
        this.folderList = cFolders;
        //进行线程保存
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                if (folderList == null){
                    return null;
                }
                folderDb.replaceAllFolders(folderList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                //替换会话列表
                conversationDb.deleteReadItemsInFolders();

                // Stored items are first passed to deleteReadItemsInFolders, then replaced with
                // the gathered list, and the reload below makes memory match what was stored.
                conversationDb.replaceItems(conversationItemList);
                //重新获取数据库，保证数据一致性
                conversationItems = conversationDb.getItemsForCurrentUser();

                //通知目录列表更新
                EventBus.getDefault().post(new FolderListChangedEvent());
                folderListLoaded = true;
            }
        }.executeOnExecutor(executor);

    }

    /**
     * The parameter hides the static list of the same name; isDeletedConversation checks the
     * static one. Returns at once if reading the current user throws.
     */
    public void createMissingConversationMessages(List<ConversationItem> conversationItems){
        if (conversationItems == null){
            return;
        }
        String currentUser;
        try {
            currentUser = EMClient.getInstance().getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem conversationItem = conversationItems.get(i);
            // Items with status 0 and types other than 1001 and 1002 are skipped.
            if (conversationItem.getStatus() == 0){
                continue;
            }
            if (conversationItem.getType() != 1001
                    && conversationItem.getType() != 1002){
                continue;
            }
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationItem.getId());
            // With no local conversation or no messages, an item flagged deleted in the static
            // list is marked deleted; otherwise an init message dated at the item's insert time,
            // from the current user to the conversation id, is saved so the conversation exists.
            // Only type 1001 sets the chat type explicitly.
            if (conversation == null || conversation.getAllMsgCount() <= 0){
                if (isDeletedConversation(conversationItem)){
                    conversationItem.setIsDelConversation(1);
                    continue;
                }
                EMMessage initMessage = InitMessages.createInitMessage();
                initMessage.setMsgTime(conversationItem.getInsertTime());
                initMessage.setFrom(currentUser);
                initMessage.setTo(conversationItem.getId());
                if (conversationItem.getType() == 1001){
                    initMessage.setChatType(EMMessage.ChatType.Chat);
                }
                ChatGroupHelper.saveMessage(initMessage);
            }
        }
    }

    /**
     * Relies on ConversationItem.equals to find the same item in the static list.
     */
    private boolean isDeletedConversation(ConversationItem conversationItem){
        if (conversationItems == null){
            return false;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem aItem = conversationItems.get(i);
            if (conversationItem.equals(aItem)){
                return aItem.getIsDelConversation() == 1;
            }
        }
        return false;
    }

    private ConversationItem findConversationItem(ConversationInfo conversationInfo){
        int cType = ConversationItem.getTypeFromConversionType(conversationInfo.getType());
        return findConversationItemById(conversationInfo.getId(), cType);
    }

    /**
     * Matches by id and type and returns the first match, or null when the list is not loaded.
     */
    private ConversationItem findConversationItemById(String id, int cType){
        if (conversationItems == null){
            return null;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem conversationItem = conversationItems.get(i);
            if (conversationItem.getId().equals(id) && conversationItem.getType() == cType){
                return conversationItem;
            }
        }
        return null;
    }

    /**
     * Gathers the system-message conversations from the list into a cache for systemMsgFolder and
     * returns it as one folder entry, or null when none match. With removeFromList, each moved
     * info is removed and i-- keeps the next one from being skipped.
     */
    public ConversationInfo buildFolderInfoFromConversations(List<ConversationInfo> conversationInfoList, boolean removeFromList){
        if (conversationInfoList == null || conversationInfoList.isEmpty()){
            return null;
        }
        FolderCache folderCache = new FolderCache();
        folderCache.folder = systemMsgFolder;
        folderCache.conversionInfoList = new ArrayList<>();

        for (int i = 0; i < conversationInfoList.size(); i++) {
            ConversationInfo conversationInfo = conversationInfoList.get(i);
            if (isSystemMsgConversation(conversationInfo)){
                addInfoToCache(folderCache, conversationInfo);
                if (removeFromList) {
                    conversationInfoList.remove(i);
                    i--;
                }
            }
        }

        if (folderCache.conversionInfoList.isEmpty()){
            return null;
        }
        return buildFolderInfo(folderCache);
    }

    public boolean isSystemMsgConversation(ConversationInfo conversationInfo){
        // A type that maps to 0 or less is never a system message.
        int type = ConversationItem.getTypeFromConversionType(conversationInfo.getType());
        if (type <= 0){
            return false;
        }
        return isIdInSystemMsgFolder(conversationInfo.getId(), type);
    }

    // 检测当前会话是否在系统消息目录中
    private boolean isIdInSystemMsgFolder(String cid, int type){
        // Only items in the system-message or root system folder are checked; the first one
        // matching id and type decides, and only the system-message folder gives true.
        if (TextUtils.isEmpty(cid) || conversationItems == null){
            return false;
        }
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationItem conversationItem = conversationItems.get(i);
            if ((SYSTEM_MSG_FOLDER_ID.equals(conversationItem.getFolderId()) || ROOT_FOLDER_ID.equals(conversationItem.getFolderId()))
                    && cid.equals(conversationItem.getId()) && type == conversationItem.getType()){
                return SYSTEM_MSG_FOLDER_ID.equals(conversationItem.getFolderId());
            }
        }
        return false;
    }

    public void addToSystemMsgFolder(ConversationInfo info){
        int cType = ConversationItem.getTypeFromConversionType(info.getType());
        addToSystemMsgFolder(info.getId(), cType);
    }

    public void addToSystemMsgFolder(final String cid, final int cType){
        // Local assignment only; see setConversationFolder.
        setConversationFolder(cid, cType, true);
    }

    public void addToRootSystemFolder(ConversationInfo info){
        int cType = ConversationItem.getTypeFromConversionType(info.getType());
        addToRootSystemFolder(info.getId(), cType);
    }

    public void addToRootSystemFolder(final String cid, final int cType){
        // Local assignment only; see setConversationFolder.
        setConversationFolder(cid, cType, false);
    }

    /**
     * Puts the conversation in the system-message folder or the root system folder, creating its
     * item if missing, and saves it. No server request is made and push settings are not touched.
     */
    public void setConversationFolder(final String cid, final int cType, boolean inSystemMsgFolder){
        if (TextUtils.isEmpty(cid)){
            return;
        }
        ensureLoaded();
        int i;
        ConversationItem citem = null;
        for (i = 0; i < conversationItems.size(); i++) {
            ConversationItem item = conversationItems.get(i);
            if (cid.equals(item.getId()) && cType == item.getType()){
                citem = item;
                break;
            }
        }

        if (citem == null) {
            citem = new ConversationItem();
            citem.setId(cid);
            citem.setType(cType);
            conversationItems.add(citem);
        }
        if (inSystemMsgFolder){
            citem.setFolderId(SYSTEM_MSG_FOLDER_ID);
        }else {
            citem.setFolderId(ROOT_FOLDER_ID);
        }
        citem.setUpdateTime(System.currentTimeMillis());

        conversationDb.saveItem(citem);
    }

    public void removeFromFolder(ConversationInfo info){
        // Goes through the server removal with no callback.
        int cType = ConversationItem.getTypeFromConversionType(info.getType());
        removeConversationFromFolder(info.getId(), cType, null);
    }

    /**
     * Clears both static lists and the instance, so the next getInstance builds a new manager with
     * empty caches and the next ensureLoaded reads the database again.
     */
    public static void reset(){
        folderList = null;
        conversationItems = null;
        instance = null;
    }

    public void refreshFolders(){
        // Same as syncFolders.
        syncFolders();
    }

}
