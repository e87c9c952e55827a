/*
 * Records which targets the logged-in user has forwarded content to, as ForwardHistory rows kept
 * through ForwardHistoryDao and matched on user id, target id and target type together. Each
 * forward method builds a row with the current time and a JSON copy of the target, then hands it
 * to saveHistory, which carries over any pinned state, picks an order number, replaces the old row
 * and trims the user's history to MAX_HISTORY_COUNT. Pinned rows are those with topSign 1;
 * getHistoryList returns them ahead of unpinned ones, and updateHistory moves a row between the
 * two states. Every method opens its own DAO from the given Context, and most read the user id
 * from LoginSession.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.dao.ForwardHistoryDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class ForwardHistoryManager {

    /**
     * Limit handed to the DAO trim after every save or update, and the third argument for the
     * unpinned query in getHistoryList.
     */
    public static final int MAX_HISTORY_COUNT = 30;

    public ForwardHistoryManager() {
    }

    /**
     * 转发到圈子
     */
    public void forwardGroup(Context context, Group group) {
        // Returning early here keeps forwardGroups from being handed a list that holds null.
        if (group == null) {
            return;
        }
        List<Group> groupList = new ArrayList<Group>();
        groupList.add(group);
        forwardGroups(context, groupList);
    }

    /**
     * 转发到圈子
     */
    public void forwardGroups(Context context, List<Group> groupList) {
        // Null or empty input writes nothing; an exception inside the loop, such as a null user
        // from LoginSession, is printed and the remaining groups are not saved.
        if (context == null || groupList == null || groupList.isEmpty()) {
            return;
        }
        try {
            String userId = LoginSession.getInstance(context).getUser().getId();
            for (Group group : groupList) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(userId);
                // Type 1 marks a group forward; the same group saved with type 5 by
                // forwardGroupsAsCircle is a separate row, since rows match on id and type
                // together.
                history.setTargetType(1);
                history.setId(group.getId());
                // The whole group is serialized with Gson into the row, not just its id.
                history.setJson(GsonHelper.getInstance().toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发到圈子
     */
    public void forwardGroupsAsCircle(Context context, List<Group> groupList) {
        if (context == null || groupList == null || groupList.isEmpty()) {
            return;
        }
        try {
            String userId = LoginSession.getInstance(context).getUser().getId();
            for (Group group : groupList) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(userId);
                // Same steps as forwardGroups but with target type 5, so these rows stay apart
                // from type 1 rows for the same group.
                history.setTargetType(5);
                history.setId(group.getId());
                history.setJson(GsonHelper.getInstance().toJson(group));
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发文件夹
     */
    public void forwardNoteBook(Context context, NoteBook noteBook) {
        // A null noteBook is still added to the list, and forwardNoteBooks then throws when it
        // calls getCid on it.
        List<NoteBook> paramList = new ArrayList<NoteBook>();
        paramList.add(noteBook);
        forwardNoteBooks(context, paramList);
    }

    /**
     * 转发文件夹
     */
    public void forwardNoteBooks(Context context, List<NoteBook> noteBookList) {
        // There is no null check and no catch here, so a null list, a null entry or a failing
        // login lookup throws to the caller.
        String userId = LoginSession.getInstance(context).getUser().getId();
        for (NoteBook noteBook : noteBookList) {
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            history.setTargetType(2);
            // Notebooks are keyed by their cid under target type 2.
            history.setId(noteBook.getCid());
            history.setJson(GsonHelper.getInstance().toJson(noteBook));
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        }
    }

    /**
     * 转发聊天会话
     */
    public void forwardConversation(Context context, ConversationInfo conversationInfo) {
        try {
            String userId = LoginSession.getInstance(context).getUser().getId();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            // Type 3 is also the type countConversations deletes by, so both address the same
            // conversation rows.
            history.setTargetType(3);
            history.setId(conversationInfo.getId());
            // The conversation serializes itself with toJsonStr rather than through Gson.
            history.setJson(conversationInfo.toJsonStr());
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发资料
     */
    public void forwardResource(Context context, Resource resource) {
        try {
            String userId = LoginSession.getInstance(context).getUser().getId();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            history.setTargetType(4);
            history.setUpdateTime(System.currentTimeMillis());
            // The key joins cataid and key with an underscore, so cataid "7" and key "ab" give
            // "7_ab"; deleting this row later needs the same combined string.
            history.setId(resource.getCataid() + "_" + resource.getKey());
            history.setJson(GsonHelper.getInstance().toJson(resource));
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存转发历史
     */
    private void saveHistory(Context context, ForwardHistory history) {
        // Re-saving a known target keeps its topSign; an unpinned row gets a fresh number from
        // getPrevOrderNumber while a pinned row keeps its old number, so its place among pinned
        // rows does not move. A new target starts unpinned with a number from getPrevOrderNumber.
        // The old row is deleted before the insert so each key holds one row, and the trim runs
        // last so the new row counts toward the limit.
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = dao.find(history.getUserId(), history.getId(), history.getTargetType());
        if (oldHistory != null) {
            history.setTopSign(oldHistory.getTopSign());
            if (oldHistory.getTopSign() == 0) {
                history.setOrderNumber(dao.getPrevOrderNumber(history.getUserId()));
            } else {
                history.setOrderNumber(oldHistory.getOrderNumber());
            }
        } else {
            history.setTopSign(0);
            history.setOrderNumber(dao.getPrevOrderNumber(history.getUserId()));
        }
        if (oldHistory != null) {
            dao.delete(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        }
        dao.delete(history.getUserId(), history.getId(), history.getTargetType());
        dao.insert(history);
        trimHistory(context, history.getUserId(), MAX_HISTORY_COUNT);
    }

    private void trimHistory(Context context, String userId, int count) {
        // The trimming rule itself lives in ForwardHistoryDao.trimHistory; this only opens a DAO
        // for it.
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        dao.trimHistory(userId, count);
    }

    public int countForward(Context context, ForwardHistory history) {
        // Deletes the row matching the history's user id, target id and type, and passes back the
        // int returned by the DAO delete.
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.delete(history.getUserId(), history.getId(), history.getTargetType());
    }

    public int countByTarget(Context context, String userId, String targetId, int targetType) {
        // Same delete as countForward, with the key given as separate values.
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.delete(userId, targetId, targetType);
    }

    public int countConversations(Context context, String conversationId) {
        // Deletes the logged-in user's type 3 row for this conversation id, the type
        // forwardConversation writes.
        String userId = LoginSession.getInstance(context).getUser().getId();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.delete(userId, conversationId, 3);
    }

    public List<ForwardHistory> getHistoryList(Context context) {
        String userId = LoginSession.getInstance(context).getUser().getId();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        List<ForwardHistory> historyList = new ArrayList<ForwardHistory>();
        // Pinned rows (topSign 1) come first, then unpinned rows (topSign 0); the DAO gets 0 as
        // the third argument for the pinned query and MAX_HISTORY_COUNT for the unpinned one.
        historyList.addAll(dao.queryByTopSign(userId, 1, 0));
        historyList.addAll(dao.queryByTopSign(userId, 0, MAX_HISTORY_COUNT));
        return historyList;
    }

    public List<ForwardHistory> getHistoryByType(Context context, int targetType, int startRow) {
        String userId = LoginSession.getInstance(context).getUser().getId();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // startRow goes straight to the DAO for the logged-in user; paging is left to
        // queryByTargetType.
        return dao.queryByTargetType(userId, targetType, startRow);
    }

    public List<ForwardHistory> getHistoryByTypes(Context context, int[] targetTypes, int startRow) {
        String userId = LoginSession.getInstance(context).getUser().getId();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.queryByTargetTypes(userId, targetTypes, startRow);
    }

    public void removeHistory(Context context, UserInfo user, ForwardHistory history) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        // The user id comes from the given user, not from the user id stored in history.
        dao.delete(user.getId(), history.getId(), history.getTargetType());
    }

    /**
     * 设置常用转发
     */
    public void updateHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = dao.find(history.getUserId(), history.getId(), history.getTargetType());
        // Only an existing row can be updated; an unknown key changes nothing.
        if (oldHistory == null) {
            return;
        }

        // Pinning an unpinned row gives it getNextOrderNumber; any update to a pinned row gives it
        // getPrevOrderNumber; an unpinned row that stays unpinned keeps whatever order number the
        // caller set on history.
        if (oldHistory.getTopSign() == 0) {
            if (history.getTopSign() == 1) {
                history.setOrderNumber(dao.getNextOrderNumber(history.getUserId()));
            }
        } else {
            history.setOrderNumber(dao.getPrevOrderNumber(history.getUserId()));
        }
        // The row is replaced rather than edited in place, and the trim then keeps the user's
        // history within MAX_HISTORY_COUNT.
        dao.delete(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        dao.insert(history);
        dao.trimHistory(history.getUserId(), MAX_HISTORY_COUNT);
    }
}
