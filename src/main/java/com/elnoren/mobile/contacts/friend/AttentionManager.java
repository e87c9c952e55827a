/*
 * Keeps a process-wide cache of AttactionItem follow states, keyed by puid or uid, and fetches
 * missing entries from the server. getStateByPuid and getStateByUid scan the cache and queue the
 * id on a miss. A main-looper handler then calls flushPending one second after the last new id,
 * and flushPending hands the queue to loadStates. The load methods split their input into puids
 * and uids for requestStates, which skips cached ids and posts the rest through
 * AttentionStatesTask on the shared executor. On success the task appends the results to the cache
 * and passes the whole cache to the callback. The cache list is static, so every instance sees the
 * same entries.
 */
package com.elnoren.mobile.contacts.friend;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AttentionManager extends ContextHolder {

    /**
     * Once the cache holds more than this, addToCache keeps only its newest 1500 entries before
     * appending. For example, 2001 entries become subList(501, 2001).
     */
    private final static int MAX_CACHE_SIZE = 2000;
    /**
     * Caps how many queued persons flushPending sends and how many ids requestStates examines per
     * call, counting puids and uids together.
     */
    private static final int BATCH_LIMIT = 100;

    private static AttentionManager instance;
    /**
     * Shared by all instances and read by linear scans. addToCache may replace it with a trimmed
     * copy.
     */
    private static List<AttactionItem> attentionItems = new ArrayList<>();
    private static Executor executor = ChatExecutors.getExecutor();

    /**
     * Holds the callback from the latest requestStates call. flushPending reuses it, so results of
     * queued lookups go to whoever requested last.
     */
    private TaskCallback callback;
    /**
     * Ids queued by cache misses, kept without duplicates by isSamePerson and emptied by
     * flushPending.
     */
    private List<ContactPersonInfo> pendingPersons = new ArrayList<>();
    /**
     * Bound to the main looper, so flushPending and the request it starts begin on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                flushPending();
            }
        }
    };

    /**
     * Creates the instance lazily on the application context. Context arguments given after that
     * are ignored.
     */
    public static AttentionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AttentionManager(context.getApplicationContext());
        }
        return instance;
    }

    public AttentionManager(Context context) {
        super(context);
    }

    /**
     * 根据puid获取缓存的用户状态，未缓存时加入待查询队列
     *
     * @return 缓存中的状态，未缓存时为0
     */
    public int getStateByPuid(String puid) {
        // Empty ids return 0 without queueing. Callers cannot tell an uncached id from a cached
        // state of 0.
        if (TextUtils.isEmpty(puid)) {
            return 0;
        }
        for (int i = 0; i < attentionItems.size(); i++) {
            AttactionItem item = attentionItems.get(i);
            if (TextUtils.equals(puid, item.getPuid())) {
                return item.getState();
            }
        }
        // On a miss the puid is queued for a batched fetch and 0 is returned at once. The real
        // state is seen only by a later call, after the fetch has filled the cache.
        queuePerson(puid, null);
        return 0;
    }

    /**
     * 根据uid获取缓存的用户状态，未缓存时加入待查询队列
     *
     * @return 缓存中的状态，未缓存时为0
     */
    public int getStateByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        for (int i = 0; i < attentionItems.size(); i++) {
            AttactionItem item = attentionItems.get(i);
            if (TextUtils.equals(uid, item.getUid())) {
                return item.getState();
            }
        }
        // Same as the puid path, but the probe carries only the uid.
        queuePerson(null, uid);
        return 0;
    }

    private void queuePerson(String puid, String uid) {
        // The probe person carries just one id, because it exists only to be looked up later.
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPuid(puid);
        info.setUid(uid);
        for (ContactPersonInfo personInfo : pendingPersons) {
            if (isSamePerson(info, personInfo)) {
                return;
            }
        }
        pendingPersons.add(info);
        // Removing the pending message first restarts the one-second delay. A burst of misses is
        // therefore sent as one request, one second after the last new id.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000L);
    }

    /**
     * Compares by puid when the probe has one, otherwise by uid. Probes from getStateByPuid and
     * getStateByUid each set exactly one non-empty id.
     */
    private boolean isSamePerson(ContactPersonInfo info, ContactPersonInfo personInfo) {
        if (!TextUtils.isEmpty(info.getPuid())) {
            return info.getPuid().equals(personInfo.getPuid());
        }
        return info.getUid().equals(personInfo.getUid());
    }

    private static final int MSG_REFRESH = 1;

    /**
     * 为联系人加载关注状态
     */
    public void loadStates(List<ContactPersonInfo> persons, TaskCallback callback) {
        if (persons == null) {
            return;
        }
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (ContactPersonInfo p : persons) {
            if (p == null) {
                continue;
            }
            // A person contributes its puid when present, otherwise its uid, otherwise nothing.
            if (!TextUtils.isEmpty(p.getPuid())) {
                puids.add(p.getPuid());
            } else if (!TextUtils.isEmpty(p.getUid())) {
                uids.add(p.getUid());
            }
        }
        requestStates(puids, uids, callback);
    }

    /**
     * Uses the same puid-before-uid split as loadStates, for group members.
     */
    public void loadGroupMemberStates(List<GroupMember> members, TaskCallback callback) {
        if (members == null) {
            return;
        }
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (GroupMember member : members) {
            if (!TextUtils.isEmpty(member.getPuid())) {
                puids.add(member.getPuid());
            } else if (!TextUtils.isEmpty(member.getUid())) {
                uids.add(member.getUid());
            }
        }
        requestStates(puids, uids, callback);
    }

    /**
     * Uses the same split for reward-list users, whose uid is converted to text.
     */
    public void loadRewardUserStates(List<RewardListUserBean> rewardUsers, TaskCallback callback) {
        if (rewardUsers == null) {
            return;
        }
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (RewardListUserBean rewardUser : rewardUsers) {
            if (!TextUtils.isEmpty(rewardUser.getPuid())) {
                puids.add(rewardUser.getPuid());
            } else if (!TextUtils.isEmpty(rewardUser.getUid() + "")) {
                uids.add(rewardUser.getUid() + "");
            }
        }
        requestStates(puids, uids, callback);
    }

    public void flushPending() {
        // Works on a copy, so the queue can be cleared before loading starts.
        List<ContactPersonInfo> persons = new ArrayList<>(pendingPersons);
        if (persons.isEmpty()) {
            return;
        }
        // clear
        pendingPersons.clear();
        // do load states
        if (persons.size() > BATCH_LIMIT) {
            // Keeps only the newest 100 queued persons. For example, with 130 queued, entries 30
            // to 129 are loaded and the first 30 are lost, because the queue was already cleared.
            persons = persons.subList(persons.size() - BATCH_LIMIT, persons.size());
        }
        // Passes the callback remembered from the last requestStates call, which is null if there
        // was none.
        loadStates(persons, callback);
    }

    /**
     * Each id counts toward the limit of 100, whether cached or not, and puids are counted first.
     * For example, 80 puids and 50 uids means every puid and the first 20 uids are examined, and
     * the other 30 uids are skipped.
     */
    public void requestStates(List<String> puids, List<String> uids,
                              TaskCallback callback) {
        if (puids == null && uids == null) {
            return;
        }
        // The callback is stored even when no request ends up being sent.
        this.callback = callback;
        // The copy lets a matched cache entry be removed, so it pairs with only one id, without
        // touching the shared cache.
        List<AttactionItem> items = new ArrayList<>(attentionItems);

        StringBuilder _puids = new StringBuilder();
        int count = 0;
        if (puids != null) {
            for (String puid : puids) {
                if (count >= BATCH_LIMIT) {
                    break;
                }
                boolean gotIt = false;
                for (int i = 0; i < items.size(); i++) {
                    if (TextUtils.equals(puid, items.get(i).getPuid())) {
                        gotIt = true;
                        items.remove(i);
                        break;
                    }
                }
                if (!gotIt) {
                    _puids.append(puid);
                    // Ids are joined with a trailing comma, as in "a,b,".
                    _puids.append(",");
                }
                count++;
            }
        }

        StringBuilder _uids = new StringBuilder();
        if (uids != null) {
            for (String uid : uids) {
                if (count >= BATCH_LIMIT) {
                    break;
                }
                boolean gotIt = false;
                for (int i = 0; i < items.size(); i++) {
                    if (TextUtils.equals(uid, items.get(i).getUid())) {
                        gotIt = true;
                        items.remove(i);
                        break;
                    }
                }
                if (!gotIt) {
                    _uids.append(uid);
                    _uids.append(",");
                }
                count++;
            }
        }

        // When every examined id is cached, or both lists are empty, no request is made and the
        // callback is not invoked.
        if (_puids.length() == 0 && _uids.length() == 0) {
            return;
        }

        // Posts to the signed base URL and includes only the non-empty id strings as parameters.
        String url = ApiUrls.sign(ApiUrls.getBaseUrl(context));
        List<NameValuePair> params = new ArrayList<>();
        if (_puids.length() > 0) {
            params.add(new BasicNameValuePair("puids", _puids.toString()));
        }
        if (_uids.length() > 0) {
            params.add(new BasicNameValuePair("uids", _uids.toString()));
        }

        // fetchStates runs on the shared chat executor, and handleResult runs on the main thread.
        new AttentionStatesTask(params, callback).executeOnExecutor(executor, url);
    }

    /**
     * Synchronized on this instance. Trimming replaces the static list with a copy of its newest
     * 1500 items before the new items are appended.
     */
    private synchronized void addToCache(List<AttactionItem> items) {
        if (attentionItems.size() > MAX_CACHE_SIZE) {
            attentionItems = new ArrayList<>(attentionItems.subList(attentionItems.size() - MAX_CACHE_SIZE + 500,
                                                    attentionItems.size()));
        }
        attentionItems.addAll(items);
    }

    /**
     * Called from fetchStates on the background thread, so each item recomputes its state before
     * it reaches the cache.
     */
    private List refreshStates(List<AttactionItem> items) {
        if (items != null && !items.isEmpty()) {
            for (AttactionItem item : items) {
                item.updateUserAttactState();
            }
        }
        return items;
    }

    /**
     * Empties the shared cache for all instances. Queued persons and any pending refresh message
     * are left in place.
     */
    public void clearCache() {
        attentionItems.clear();
    }

    /**
     * 更新缓存中的关注状态
     */
    public void updateFollowed(String uid, String puid, boolean followed) {
        // The puid takes priority, and the uid is used only when the puid is empty. Every matching
        // cache entry is changed locally, with no server call and no callback.
        if (!TextUtils.isEmpty(puid)) {
            for (AttactionItem item : attentionItems) {
                if (TextUtils.equals(item.getPuid(), puid)) {
                    setFollowed(item, followed);
                }
            }
        } else if (!TextUtils.isEmpty(uid)) {
            for (AttactionItem item : attentionItems) {
                if (TextUtils.equals(item.getUid(), uid)) {
                    setFollowed(item, followed);
                }
            }
        }
    }

    private void setFollowed(AttactionItem item, boolean followed) {
        // The flag is set first, then the item's state is recomputed.
        item.setFollowedByMe(followed);
        item.updateUserAttactState();
    }

    /**
     * 更新缓存中的双向关注状态
     *
     * @param isFollowedByMe 是否被我关注
     * @param isMyFollower   是否关注了我
     */
    public void updateFollowedAndFollower(String uid, String puid, boolean isFollowedByMe, boolean isMyFollower) {
        // Matches by puid first and by uid only when the puid is empty, the same as
        // updateFollowed. Every matching entry gets both flags.
        if (!TextUtils.isEmpty(puid)) {
            for (AttactionItem item : attentionItems) {
                if (TextUtils.equals(item.getPuid(), puid)) {
                    setFollowedAndFollower(item, isFollowedByMe, isMyFollower);
                }
            }
        } else if (!TextUtils.isEmpty(uid)) {
            for (AttactionItem item : attentionItems) {
                if (TextUtils.equals(item.getUid(), uid)) {
                    setFollowedAndFollower(item, isFollowedByMe, isMyFollower);
                }
            }
        }
    }

    private void setFollowedAndFollower(AttactionItem item, boolean isFollowedByMe, boolean isMyFollower) {
        item.setFollowedByMe(isFollowedByMe);
        item.setMyFollower(isMyFollower);
        item.updateUserAttactState();
    }

    /**
     * Posts params to the URL given to executeOnExecutor. The request and parsing run off the main
     * thread, and handleResult runs on it.
     */
    private class AttentionStatesTask extends AsyncTask<String, Integer, AttactionBase> {

        private TaskCallback callback;
        private List<NameValuePair> params;

        public AttentionStatesTask(List<NameValuePair> params, TaskCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected AttactionBase doInBackground(String... args) {
            return fetchStates(args);
        }


        @Override
        protected void onPostExecute(AttactionBase attactionBase) {
            // 加载结束
            handleResult(attactionBase);
        }

        protected AttactionBase fetchStates(String... args) {
            // A default failure result with result 0 and empty data. It is returned for an empty
            // URL, a blank response, a null parse, any argument count other than one, or any
            // exception, and handleResult ignores it.
            AttactionBase result = new AttactionBase();
            result.setResult(0);
            result.setErrorMsg("访问网络出错！！");
            result.setData(new ArrayList<AttactionItem>());

            try {
                if (args.length == 1) {
                    // 获取输入url
                    String url = args[0];
                    if (url.isEmpty()) {
                        result.setErrorMsg("url为空");
                        return result;
                    }
                    String response = NetworkUtils2.post(url, params);
                    if (StringUtils3.isEmpty(response)) {
                        result.setErrorMsg("服务端返回结果为空!!");
                        return result;
                    }

                    // 解析返回结果
                    AttactionBase res = GsonHelper.getInstance().fromJson(response, AttactionBase.class);

                    if (res != null) {
                        //遍历结果
                        List<AttactionItem> items = res.getData();

                        // Missing data is replaced with an empty list while the server's own
                        // result code is kept. A successful empty response still reaches the
                        // callback.
                        if (items == null || items.isEmpty()) {
                            res.setData(new ArrayList<AttactionItem>());
                            return res;
                        }
                        res.setData(refreshStates(items));
                        return res;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        protected void handleResult(AttactionBase result) {
            super.onPostExecute(result);
            // Only result 1 counts as success; any other code skips both caching and the callback.
            if (result.getResult() == 1) {
                List<AttactionItem> items = result.getData();

                //添加到缓存中
                addToCache(items);

                if (callback != null) {
                    // The callback receives the whole shared cache list, not just the items
                    // fetched now.
                    callback.onPostExecute(attentionItems);
                }
            }
        }
    }

    ;

    public void release() {
    }
}
