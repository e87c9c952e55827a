/*
 * Keeps the list of pinned conversations, each an id key with a sort value, in memory and stores
 * it as JSON in preferences under a per-user key and a global key. Loading tries the per-user key,
 * then the global key, then an older list of plain id strings, which is converted and written back
 * in the new form when the constructor's background load runs. applyTop and applyTops set each
 * ConversationInfo's top value from this list. A stored init version decides which conversation
 * types are pinned automatically the first time they appear. Methods that touch the list
 * synchronize on the instance, so they wait for a running load.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConversationTopManager extends ContextHolder {

    /**
     * Older key holding a JSON array of id strings; read only when neither PREF_KEY_TOPS entry has
     * data.
     */
    private static final String PREF_KEY_TOP = "sp_conversation_top";
    /**
     * Base key for the stored init version; the per-user copy appends "_" and the user id.
     */
    private static final String PREF_KEY_TOP_INIT = "sp_conversation_top_init";
    /**
     * Base key for the JSON list of ConversationTop objects; written both as is and with "_" plus
     * the chat user id appended.
     */
    private static final String PREF_KEY_TOPS = "sp_conversation_tops";
    private static ConversationTopManager instance = null;
    // 版本号，每添加一个需要默认置顶的会话类型，都要提升这个版本号
    private static final int TOP_INIT_VERSION = 3;
    private List<ConversationTop> tops = new ArrayList<ConversationTop>();
    /**
     * Set once the chat user id was read without an exception; until then saveTops skips the
     * per-user key.
     */
    private boolean loaded = false;
    private static List<Integer> needTopTypes;// 需要置顶的消息类型集合，根据不同版本填充

    /**
     * The background load passes saveAfter true, so an old plain-id list is rewritten in the new
     * form. Callers that need data at once use ensureLoaded or applyTops, which wait on the same
     * lock.
     */
    private ConversationTopManager(Context context) {
        super(context);
        // 异步加载置顶会话列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTops(true);
            }
        }).start();
    }

    public static ConversationTopManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationTopManager(context.getApplicationContext());
        }
        return instance;
    }

    public void ensureLoaded() {
        loadTops(false);
    }

    public synchronized void loadTops(boolean saveAfter) {
        String strTops = null;
        String uid = null;
        try {
            uid = ApiUrls.getChatUserId(context);
            // If reading the user id throws, strTops stays null and the global key is read
            // instead.
            strTops = PreferenceUtil.getString3(context, PREF_KEY_TOPS + "_" + uid, "");
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(strTops)) {
            strTops = PreferenceUtil.getString3(context, PREF_KEY_TOPS, "");
        }
        if (!TextUtils.isEmpty(strTops)) {
            tops = parseTops(strTops);
        } else {
            strTops = PreferenceUtil.getString3(context, PREF_KEY_TOP, "");
            if (!TextUtils.isEmpty(strTops)) {
                // Converted entries keep the default sort value 0, and restoreEntries skips empty
                // ids.
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                List<String> list = GsonHelper.getGson().fromJson(strTops, type);
                tops = new ArrayList<ConversationTop>();
                restoreEntries(list);
                if (saveAfter) {
                    saveTops();
                }
            }
        }
        // If the user id could not be read, uid is null and the key ends in "_null".
        int top_init_version = PreferenceUtil.getInt2(context, PREF_KEY_TOP_INIT + "_" + uid,
                                                     0);
        if (top_init_version == 0) {// 如果此项为0，兼容旧版本的全局记录
            top_init_version = PreferenceUtil.getInt2(context, PREF_KEY_TOP_INIT, 0);
            if (top_init_version > 0 && !TextUtils.isEmpty(uid)) {
                // 此时顺便同步到针对每个人的记录中
                PreferenceUtil.putInt2(context, PREF_KEY_TOP_INIT + "_" + uid,
                                      top_init_version);
            }
        }
        initTopTypes(top_init_version);
    }

    /**
     * 初始化需要默认置顶的会话类型，本地存储的版本号低于当前版本时，需要进行相应的置顶操作
     */
    private void initTopTypes(int version) {
        // At version 3 or above, needTopTypes keeps its current value, possibly null. Below that a
        // new list is made: version 0 or 1 pins type 23, and version 2 gets an empty list.
        if (version >= TOP_INIT_VERSION) {
            return;
        }
        needTopTypes = new ArrayList<>();
        if (version < 2) {// 版本2又增加一个置顶类型
            needTopTypes.add(23);
        }
    }

    private void restoreEntries(List<String> list) {
        if (list != null && !list.isEmpty()) {
            for (String id : list) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ConversationTop top = new ConversationTop();
                top.setId(id);
                tops.add(top);
            }
        }
    }

    /**
     * Returns 1 when the key is already pinned, not its stored sort value. A new entry gets one
     * above the highest value, for example 3 when existing values are 0 and 2; that value is also
     * set on convInfo and saved.
     */
    public synchronized int addTop(ConversationInfo convInfo) {
        String id = getConversationKey(convInfo);
        if (hasTop(id)) {
            return 1;
        }
        ConversationTop top = new ConversationTop();
        top.setId(id);
        top.setSortValue(getMaxSortValue() + 1);
        tops.add(top);
        convInfo.setTop(top.getSortValue());
        saveTops();
        return top.getSortValue();
    }

    private int getMaxSortValue() {
        int maxValue = 0;
        for (ConversationTop top : tops) {
            if (maxValue < top.getSortValue()) {
                maxValue = top.getSortValue();
            }
        }
        return maxValue;
    }

    private boolean hasTop(String id) {
        for (ConversationTop top : tops) {
            if (TextUtils.equals(id, top.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the conversation unpinned even when it has no entry; the list is saved only when an
     * entry is removed.
     */
    public synchronized void removeTop(ConversationInfo convInfo) {
        convInfo.setTop(ConversationInfo.TOP_NOT);
        String id = getConversationKey(convInfo);
        ConversationTop top = findTop(convInfo);
        if (top != null) {
            tops.remove(top);
            saveTops();
        }
    }

    /**
     * Folders always combine type and id, for example "type_5_abc" for type 5 and id "abc". Others
     * use their id, or "type_<type>" when the id is empty, so id-less conversations of one type
     * share a key.
     */
    public String getConversationKey(ConversationInfo info) {
        int type = info.getType();
        if (type == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            return "type_" + type + "_" + info.getId();
        }
        if (!TextUtils.isEmpty(info.getId())) {
            return info.getId();
        }
        return "type_" + type;
    }

    /**
     * The string is serialized before any lazy load and serialized again after it; the lazy load
     * does not replace the in-memory list. The global key is always written, even if the per-user
     * write fails. An empty list serializes to an empty array.
     */
    private void saveTops() {
        String strTops = serializeTops(tops);
        try {
            if (!loaded) {
                List<ConversationTop> current = tops;
                ensureLoaded();
                // ensureLoaded calls loadTops(false), which never saves, so this does not recurse;
                // the previous list is restored so the unsaved change is kept.
                tops = current;
                if (loaded) {
                    strTops = serializeTops(tops);
                }
            }
            if (loaded) {
                String uid = ApiUrls.getChatUserId(context);
                PreferenceUtil.putValue(context, PREF_KEY_TOPS + "_" + uid, strTops);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceUtil.putValue(context, PREF_KEY_TOPS, strTops);
    }

    private String serializeTops(List<ConversationTop> tops) {
        // Null and empty both give "[]", which parseTops reads back as an empty list.
        if (tops == null || tops.isEmpty()) {
            return "[]";
        }
        JsonArray array = new JsonArray();
        for (ConversationTop top : tops) {
            array.add(top.toJson());
        }
        return array.toString();
    }

    private List<ConversationTop> parseTops(String strTops) {
        if (TextUtils.isEmpty(strTops)) {
            return null;
        }
        // Text that is not a JSON array of objects throws here; entries without an id are dropped.
        JsonArray array = new JsonParser().parse(strTops).getAsJsonArray();
        List<ConversationTop> result = new ArrayList<ConversationTop>();
        for (int i = 0; i < array.size(); ++i) {
            JsonObject obj = array.get(i).getAsJsonObject();
            ConversationTop top = ConversationTop.fromJson(obj);
            if (top == null || TextUtils.isEmpty(top.getId())) {
                continue;
            }
            result.add(top);
        }
        return result;
    }

    /**
     * The key must be non-empty and not "0", and the three person types are never pinnable.
     */
    public boolean isTopable(ConversationInfo convInfo) {
        String id = getConversationKey(convInfo);
        if (!TextUtils.isEmpty(id) && !"0".equals(id) && convInfo.getType() != ConversationInfo.TYPE_PERSON_SERACH
                && convInfo.getType() != ConversationInfo.TYPE_SYS_PERSON
                && convInfo.getType() != ConversationInfo.TYPE_PERSON) {
            return true;
        }
        return false;
    }

    /**
     * Unpinned conversations get TOP_NOT; pinned ones get their stored sort value, which is 0 for
     * converted old entries.
     */
    public int getTopValue(ConversationInfo chatInfo) {
        ConversationTop top = findTop(chatInfo);
        if (top == null) {
            return ConversationInfo.TOP_NOT;
        }
        return top.getSortValue();
    }

    public synchronized ConversationTop findTop(ConversationInfo chatInfo) {
        String id = getConversationKey(chatInfo);
        for (ConversationTop top : tops) {
            if (TextUtils.equals(top.getId(), id)) {
                return top;
            }
        }
        return null;
    }

    public synchronized void applyTop(ConversationInfo chatInfo) {
        if (!isTopable(chatInfo)) {
            chatInfo.setTop(ConversationInfo.TOP_CAN_NOT);
            return;
        }
        int top = getTopValue(chatInfo);
        // 判断是否有新的会话置顶
        if (needTopTypes != null) {
            for (int i = 0; i < needTopTypes.size(); i++) {
                int type = needTopTypes.get(i);
                if (type == chatInfo.getType()) {
                    // A value of 0 or less counts as not pinned, so addTop runs; an entry that
                    // already exists with value 0 makes addTop return 1.
                    if (top <= 0) {
                        top = addTop(chatInfo);
                    }
                    // Each pending type is handled once per process. Removing inside the loop
                    // skips no element because the loop breaks right after. The version is then
                    // stored under the current chat user's key, so later loads do no auto-pinning.
                    needTopTypes.remove(i);
                    try {
                        String uid = "";
                        uid = EMClient.getInstance().getCurrentUser();
                        PreferenceUtil.putInt2(context, PREF_KEY_TOP_INIT + "_" + uid,
                                              TOP_INIT_VERSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        chatInfo.setTop(top);
    }

    /**
     * Loads first if no load has succeeded, then applies each conversation in list order, so
     * auto-pinned types get increasing sort values in that order.
     */
    public synchronized void applyTops(List<ConversationInfo> convInfos) {
        if (!loaded) {
            ensureLoaded();
        }
        for (ConversationInfo chatInfo : convInfos) {
            applyTop(chatInfo);
        }
    }

    /**
     * The first conversation gets the highest value: three conversations get 2, 1 and 0. Any
     * earlier entry missing from topConvs is dropped. A null or empty list changes nothing instead
     * of clearing pins.
     */
    public synchronized void replaceTops(List<ConversationInfo> topConvs) {
        if (topConvs == null || topConvs.isEmpty()) {
            return;
        }
        List<ConversationTop> newTops = new ArrayList<ConversationTop>();
        int topSize = topConvs.size();
        for (int i = 0; i < topConvs.size(); ++i) {
            ConversationInfo topConv = topConvs.get(i);
            String id = getConversationKey(topConv);
            ConversationTop top = new ConversationTop();
            top.setId(id);
            top.setSortValue(topSize - 1 - i);
            newTops.add(top);
        }
        this.tops = newTops;
        saveTops();
    }

    /**
     * Equality and hash use only the id, so entries with the same id but different sort values are
     * equal.
     */
    public static class ConversationTop {
        private String id;
        private int sortValue;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSortValue() {
            return sortValue;
        }

        public void setSortValue(int sortValue) {
            this.sortValue = sortValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ConversationTop that = (ConversationTop) o;

            return id != null ? id.equals(that.id) : that.id == null;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }

        /**
         * Starts from Gson's tree of the fields, then writes "id" and "sortValue" explicitly so
         * both keys carry these exact names.
         */
        public JsonObject toJson() {
            JsonObject obj = (JsonObject) GsonHelper.getGson().toJsonTree(this);
            obj.addProperty("id", id);
            obj.addProperty("sortValue", sortValue);
            return obj;
        }

        /**
         * With an "id" element, reads id and the optional "sortValue", default 0. If that throws,
         * or there is no "id", Gson maps the object instead.
         */
        public static ConversationTop fromJson(JsonObject jobj) {
            JsonElement idElement = jobj.get("id");
            if (idElement != null) {
                try {
                    ConversationTop top = new ConversationTop();
                    top.setId(idElement.getAsString());
                    idElement = jobj.get("sortValue");
                    if (idElement != null) {
                        top.setSortValue(idElement.getAsInt());
                    }
                    return top;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return GsonHelper.getGson().fromJson(jobj, ConversationTop.class);
        }
    }
}
