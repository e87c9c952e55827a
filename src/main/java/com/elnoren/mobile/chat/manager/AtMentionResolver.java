/*
 * Resolves @mentions in chat text to members of the current group, and batches delayed contact
 * loads for uids the chat screen still needs. setGroup builds the search list from the group's
 * members plus its owner, which findGroupMember walks in order after a name lookup in the contact
 * DAO. parseAtTargets cuts each mention span out of the text, strips separators and keeps only the
 * names that resolve to a member. scheduleRequest records one request per uid and posts a delayed
 * handler message; resolvePending then sends every waiting uid to the ChattingActivity in one
 * load, and the load callback marks the batch loaded or failed. reset drops all requests and any
 * queued message.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.bean.GroupItem;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.contacts.ContactLoadCallback;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.util.PatternUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @发话人员解析
 */
public class AtMentionResolver extends ContextHolder {

    /**
     * Each scheduleRequest call posts its own message, so uids scheduled within this window are
     * all picked up by whichever message fires first.
     */
    private static final long RETRY_DELAY_MS = 5000L;
    /**
     * A request that has failed this many times is neither re-queued by scheduleRequest nor picked
     * up by resolvePending.
     */
    private static final int MAX_RETRY = 3;
    private static final int MSG_RESOLVE = 1;
    /**
     * Set only when the context is a ChattingActivity; while null, resolvePending returns without
     * loading anything.
     */
    private ChattingActivity activity;
    private ContactPersonInfoDao contactPersonDao;
    private Handler handler;
    /**
     * Search order for findGroupMember: members first, with the owner last; stays null until
     * setGroup is called.
     */
    private List<String> uids;
    private GroupItem group;
    /**
     * Keyed by uid, so each uid has at most one request; entries stay until reset.
     */
    private Map<String, AtRequest> requests;

    public AtMentionResolver(Context context) {
        super(context);

        this.requests = new HashMap<String, AtRequest>();
        if (context instanceof ChattingActivity) {
            this.activity = (ChattingActivity) context;
        }
        this.contactPersonDao = ContactPersonInfoDao.getInstance(context);
        // The no-argument Handler binds to the looper of the constructing thread, so
        // resolvePending runs on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESOLVE:
                        resolvePending();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setGroup(GroupItem group) {
        this.group = group;
        // The copy lets the owner be appended without touching the collection returned by
        // getMembers.
        this.uids = new ArrayList<String>(group.getMembers());
        uids.add(group.getOwner());
    }

    /**
     * A new uid starts at state 0. A known uid is re-queued only if its last load failed (state 3)
     * and it has retries left; a waiting, loading or loaded request returns without posting
     * anything.
     */
    public void scheduleRequest(String uid) {
        AtRequest request = this.requests.get(uid);
        if (request == null) {
            request = new AtRequest();
            request.setUid(uid);
            request.setState(0);
            this.requests.put(uid, request);
        } else {
            if (request.getState() != 3) {
                return;
            }
            if (request.getRetryCount() >= MAX_RETRY) {
                return;
            }
            request.setState(0);
        }

        // Example: three new uids scheduled within 5 s post three messages; the first to fire
        // loads all three together, and the other two find nothing at state 0.
        this.handler.sendEmptyMessageDelayed(MSG_RESOLVE, RETRY_DELAY_MS);
    }

    public void resolvePending() {
        if (this.activity == null) {
            return;
        }

        // Final so the callback acts on exactly the uids sent in this batch.
        final Set<String> pending = new HashSet<String>();
        for (AtRequest request : this.requests.values()) {
            if (request.getState() == 0 && request.getRetryCount() < MAX_RETRY) {
                pending.add(request.getUid());
                // Marking the request as loading keeps a later message from sending the same uid
                // again while this load is in flight.
                request.setState(1);
            }
        }

        if (!pending.isEmpty()) {
            this.activity.loadContacts(pending, new ContactLoadCallback() {
                @Override
                public void onSuccess(ContactPersonInfo personInfo) {
                    // 通知刷新
                    AtMentionResolver.this.activity.chatAdapter.notifyDataSetChanged();
                    // Every uid in the batch is marked loaded on a success callback, whatever
                    // personInfo holds.
                    for (String uid : pending) {
                        AtRequest request = requests.get(uid);
                        // The null check covers uids that reset removed while the load was
                        // running.
                        if (request != null) {
                            request.setState(2);
                        }
                    }
                }

                @Override
                public void onError() {
                    for (String uid : pending) {
                        AtRequest request = requests.get(uid);
                        if (request != null) {
                            request.setState(3);
                            // Each failed batch adds one retry to each of its uids; at MAX_RETRY
                            // scheduleRequest stops re-queueing them.
                            request.setRetryCount(request.getRetryCount() + 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 按名字查找, 返回结果中第一条属于群成员的记录
     *
     * @return 没有结果或者查询失败返回null
     */
    public ContactPersonInfo findGroupMember(String inputWord) {
        if (TextUtils.isEmpty(inputWord)) {
            return null;
        }

        List<ContactPersonInfo> members = contactPersonDao.getPersonsByName(inputWord);
        if (members == null || members.isEmpty()) {
            return null;
        } else if (this.uids == null) {
            return null;
        } else {
            // The outer loop runs over group uids, so when several name matches are members, the
            // one whose uid comes first in members-then-owner order wins, not the DAO's first row.
            for (String uid : this.uids) {
                for (ContactPersonInfo info : members) {
                    if (uid.equals(info.getUid())) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    public List<AtToInfo> parseAtTargets(String text) {
        // The character at each key is skipped and the value is the end index: for a key of 3 and
        // a value of 8 in "hi @Ann, ok", the name is substring(4, 8) = "Ann,", and the comma is
        // then stripped.
        SparseIntArray array = PatternUtils.findMentions(text);
        if (array != null && array.size() != 0) {
            List<AtToInfo> atToList = new ArrayList<AtToInfo>();
            String atTo;
            ContactPersonInfo contact;
            for (int i = 0; i < array.size(); i++) {
                int key = array.keyAt(i);
                int begin = key + 1;
                int end = array.get(key);

                // Inside the brackets '+' is literal, so whitespace, plus signs and ASCII and
                // full-width commas are all removed.
                atTo = text.substring(begin, end).replaceAll("[\\s+,，]", "");
                contact = findGroupMember(atTo);
                // Names that match no member are dropped, so the list can be empty; null is
                // returned only when no mention span is found.
                if (contact != null) {
                    AtToInfo info = new AtToInfo(
                            contact.getUid(),
                            contact.getName(),
                            contact.getPuid());
                    atToList.add(info);
                }
            }
            return atToList;
        } else {
            return null;
        }
    }

    public void reset() {
        this.requests.clear();
        // Removing queued messages keeps a batch from running against the cleared map.
        this.handler.removeMessages(MSG_RESOLVE);
    }

    /**
     * Per-uid load record: resolvePending moves state from 0 to 1, the load callback moves it to 2
     * or 3, and scheduleRequest moves it from 3 back to 0.
     */
    private class AtRequest {
        private String uid;
        private int retryCount;
        // 0 待加载, 1 加载中, 2 加载成功, 3 加载失败
        private int state;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
