/*
 * Caches group chat info by id and fetches missing entries from the server in batches.
 * getGroupChats and getGroupChat build request records, reusing cached ones. filterAndFetch drops
 * records that are already loaded, in flight or out of retries, marks the rest pending in the
 * cache and starts one fetch: for all group chats when the cache was empty, otherwise for just
 * those ids. The task callback fills matching records, stores unrequested results directly, posts
 * a GroupChatUpdatedEvent when the reply had items, and charges a retry to each record left
 * unanswered.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.event.GroupChatUpdatedEvent;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.gartetor.task.DataListTask;
import com.gartetor.task.SimpleTaskCallback;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

/**
 * 群聊缓存
 */
public class GroupChatCache extends ContextHolder {

    /**
     * Built from the application context, so the singleton holds no activity.
     */
    private static GroupChatCache instance;
    /**
     * A record that has gone unanswered this many times is never fetched again.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Keyed by group chat id; holds both loaded records (info set) and pending ones.
     */
    private Map<String, GroupChatRequest> cache;
    private static Executor executor = ChatExecutors.getExecutor();

    protected GroupChatCache(Context context) {
        super(context);
        this.cache = new HashMap<String, GroupChatRequest>();
    }

    public static GroupChatCache getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatCache(context.getApplicationContext());
        }
        return instance;
    }

    public void getGroupChats(List<String> groupChatIds) {
        if (groupChatIds == null || groupChatIds.isEmpty()) {
            return;
        }

        List<GroupChatRequest> requests = new ArrayList<GroupChatRequest>();
        for (String groupChatId : groupChatIds) {
            // A new record reaches the cache only if it survives the filter in filterAndFetch.
            GroupChatRequest request = this.cache.get(groupChatId);
            if (request == null) {
                request = new GroupChatRequest();
                request.groupChatId = groupChatId;
            }
            requests.add(request);
        }

        filterAndFetch(requests);
    }

    private void filterAndFetch(List<GroupChatRequest> requests) {
        if (requests == null || requests.isEmpty()) {
            return;
        }

        // Read before the loop stores anything, so it is true only when nothing has been requested
        // or loaded yet; that first call fetches every group chat.
        boolean needFetchAll = this.cache.isEmpty();

        // Walking backwards keeps removal by index from skipping the next record.
        for (int i = requests.size() - 1; i >= 0; i--) {
            GroupChatRequest request = requests.get(i);
            if (request.info != null || request.pending || request.retryCount >= MAX_RETRY) {
                requests.remove(i);
                continue;
            }
            request.pending = true;
            // Stored as pending before the network call, so a repeat request for the same id is
            // filtered out until the reply arrives.
            this.cache.put(request.groupChatId, request);
        }

        // 缓存为空时请求全部
        fetchGroupChats(requests, needFetchAll);
    }

    /**
     * Always fetches just the listed ids, never the full set.
     */
    private void fetchRequests(List<GroupChatRequest> requests) {
        fetchGroupChats(requests, false);
    }

    private void fetchGroupChats(final List<GroupChatRequest> requests, boolean fetchAll) {
        // An empty list goes out only when fetchAll is set.
        if ((requests == null || requests.isEmpty()) && !fetchAll) {
            return;
        }

        String api;
        List params;
        if (fetchAll) {
            api = ApiUrls.getAllGroupChatsUrl(context);
            params = null;
        } else {
            StringBuilder idBuilder = new StringBuilder();
            // Ids are joined with a trailing comma, so ids a and b are sent as "a,b,".
            for (GroupChatRequest request : requests) {
                idBuilder.append(request.groupChatId);
                idBuilder.append(",");
            }

            api = ApiUrls.getGroupChatsUrl(context);
            params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("groupChatIds", idBuilder.toString()));
        }
        DataListTask<GroupChatInfo> task = new DataListTask<GroupChatInfo>(
                context, api, params,
                GroupChatInfo.class, new SimpleTaskCallback() {
            @Override
            public void onPostExecute(Object object) {
                TDataList<GroupChatInfo> data = null;
                // Only result 1 is used. Any other result leaves every record unanswered, and each
                // is charged a retry below.
                if ((data = (TDataList<GroupChatInfo>) object).getResult() == 1) {
                    List<GroupChatInfo> infos = data.getData().getList();
                    // Counted before matching removes items, so the event fires whenever the reply
                    // had any item, matched or not.
                    int needNotify = infos.size();

                    // 将返回的信息与请求列表配对
                    int cursor;
                    // Walking backwards lets infos.remove(cursor) run without shifting unvisited
                    // items. Each match removes both the record and the item, so what is left is
                    // unmatched on both sides.
                    for (cursor = infos.size() - 1; cursor >= 0; cursor--) {
                        GroupChatInfo info = infos.get(cursor);
                        String groupChatId = info.getGroupChatId();
                        if (!TextUtils.isEmpty(groupChatId)) {
                            for (int j = 0; j < requests.size(); j++) {
                                GroupChatRequest request = requests.get(j);
                                if (groupChatId.equals(request.groupChatId)) {
                                    // 覆盖请求的信息并完成请求
                                    request.info = info;
                                    request.pending = false;
                                    requests.remove(j);
                                    infos.remove(cursor);
                                    break;
                                }
                            }
                        }
                    }

                    // 不在请求列表中的新信息直接加入缓存
                    for (GroupChatInfo info : infos) {
                        GroupChatRequest request = new GroupChatRequest();
                        request.groupChatId = info.getGroupChatId();
                        request.info = info;
                        cache.put(request.groupChatId, request);
                    }

                    if (needNotify > 0) {
                        EventBus.getDefault().post(new GroupChatUpdatedEvent());
                    }
                }

                // 未完成的请求重试次数加一
                for (GroupChatRequest request : requests) {
                    request.retryCount++;
                    request.pending = false;
                }
            }
        });
        task.executeOnExecutor(executor, new String[]{});
    }

    /**
     * Returns cached info at once. Otherwise it starts a fetch and returns null, and a later
     * GroupChatUpdatedEvent signals that the cache has new items.
     */
    public GroupChatInfo getGroupChat(String groupChatId) {
        GroupChatRequest request = this.cache.get(groupChatId);
        if (request == null) {
            request = new GroupChatRequest();
            request.groupChatId = groupChatId;
        }
        if (request.info != null) {
            return request.info;
        }

        List<GroupChatRequest> requests = new ArrayList<GroupChatRequest>();
        requests.add(request);
        filterAndFetch(requests);

        return null;
    }

    /**
     * Cache entry for one id: info is set once loaded, pending while a fetch is in flight, and
     * retryCount counts unanswered fetches.
     */
    private class GroupChatRequest {
        private String groupChatId;
        private GroupChatInfo info;
        private boolean pending;
        private int retryCount;
    }
}
