/*
 * Keeps a per-user history of forward targets: groups use target type 1 and notebooks type 2, each
 * stored as a ForwardHistory holding the target serialized to JSON. Every add goes through
 * saveHistory, which keeps an existing pinned flag, picks an order number from the DAO, replaces
 * any stored row and trims unpinned rows to 20. The add and query methods read the user from the
 * current LoginSession, while deletes take the user from their arguments. Every call opens its own
 * ForwardHistoryDao.
 */
package com.elnoren.mobile.note.db;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class ForwardHistoryManager {

    /**
     * A null group is ignored; otherwise it is wrapped in a one-item list.
     */
    public void addGroupHistory(Context cxt, Group group) {
        if (group == null) {
            return;
        }

        List<Group> groups = new ArrayList<>();
        groups.add(group);
        addGroupsHistory(cxt, groups);
    }

    public void addGroupsHistory(Context cxt, List<Group> groups) {
        // A null context or an empty list returns without doing anything. Errors while saving,
        // such as a session with no user, are printed and swallowed, so groups earlier in the list
        // may already be saved.
        if (cxt == null || groups == null || groups.isEmpty()) {
            return;
        }

        try {
            String userId = LoginSession.getInstance(cxt).getUser().getId();

            for (Group group : groups) {
                ForwardHistory fh = new ForwardHistory();
                fh.setUserId(userId);
                fh.setTargetType(1);
                fh.setId(group.getId());
                fh.setJson(GsonHelper.getInstance().toJson(group));
                fh.setUpdateTime(System.currentTimeMillis());

                saveHistory(cxt, fh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addNoteBookHistory(Context cxt, NoteBook noteBook) {
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(noteBook);
        addNoteBooksHistory(cxt, noteBooks);
    }

    /**
     * Unlike the group path, there are no null checks or try/catch here, so a null list or a
     * failed save reaches the caller. The notebook's cid is used as the record id.
     */
    public void addNoteBooksHistory(Context cxt, List<NoteBook> noteBooks) {
        String userId = LoginSession.getInstance(cxt).getUser().getId();

        for (NoteBook noteBook : noteBooks) {
            ForwardHistory fh = new ForwardHistory();
            fh.setUserId(userId);
            fh.setTargetType(2);
            fh.setId(noteBook.getCid());
            fh.setJson(GsonHelper.getInstance().toJson(noteBook));
            fh.setUpdateTime(System.currentTimeMillis());

            saveHistory(cxt, fh);
        }
    }

    private void saveHistory(Context cxt, ForwardHistory forwardHistory) {
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        ForwardHistory history = dao.findOne(forwardHistory.getUserId(), forwardHistory.getId(), forwardHistory.getTargetType());
        // For a new target or an unpinned one, minOrderBefore supplies the order number. A pinned
        // target keeps its stored number.
        if (history != null) {
            // 保留原有置顶标记
            forwardHistory.setTopSign(history.getTopSign());
            if (history.getTopSign() == 0) {
                // 非置顶：移动至序号最小
                forwardHistory.setOrderNumber(dao.minOrderBefore(forwardHistory.getUserId()));
            } else {
                // 已经置顶：保持原有序号
                forwardHistory.setOrderNumber(history.getOrderNumber());
            }
        } else {
            // 全新记录：默认非置顶，序号最小
            forwardHistory.setTopSign(0);
            forwardHistory.setOrderNumber(dao.minOrderBefore(forwardHistory.getUserId()));
        }
        // 将已存在的记录从数据库中删除
        if (history != null) {
            // The stored row is removed by its own key, then again by the new record's key, before
            // the fresh record is inserted.
            dao.deleteHistory(history.getUserId(), history.getId(), history.getTargetType());
        }
        // 删除与新记录相同的记录
        dao.deleteHistory(forwardHistory.getUserId(), forwardHistory.getId(), forwardHistory.getTargetType());
        // 将新的记录插入数据库
        dao.insertHistory(forwardHistory);

        // 最后，清理多余的非置顶记录
        trimHistory(cxt, forwardHistory.getUserId(), 20);
    }

    /**
     * trimUnpinned receives the cap of 20 passed in by saveHistory.
     */
    private void trimHistory(Context cxt, String userId, int max) {
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        dao.trimUnpinned(userId, max);
    }

    public int deleteHistory(Context cxt, ForwardHistory fh) {
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        return dao.deleteHistory(fh.getUserId(), fh.getId(), fh.getTargetType());
    }

    public int deleteHistoryByTarget(Context cxt, String userId, String targetId, int targetType) {
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        return dao.deleteHistory(userId, targetId, targetType);
    }

    public List<ForwardHistory> getRecentHistory(Context cxt) {
        String userId = LoginSession.getInstance(cxt).getUser().getId();
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);

        List<ForwardHistory> list = new ArrayList<>();
        // Pinned records come first, then unpinned ones. The last argument is handed to the DAO
        // unchanged: 0 for the pinned query and 5 for the unpinned one.
        list.addAll(dao.queryByTopSign(userId, 1, 0));
        list.addAll(dao.queryByTopSign(userId, 0, 5));

        return list;
    }

    public List<ForwardHistory> getHistoryByType(Context cxt, int targetType, int limit) {
        String userId = LoginSession.getInstance(cxt).getUser().getId();

        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        return dao.queryByTargetType(userId, targetType, limit);
    }

    public List<ForwardHistory> getHistoryByTypes(Context cxt, int[] targetTypes, int limit) {
        String userId = LoginSession.getInstance(cxt).getUser().getId();

        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        return dao.queryByTargetTypes(userId, targetTypes, limit);
    }

    public void removeHistory(Context cxt, UserInfo ui, ForwardHistory fh) {
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        dao.deleteHistory(ui.getId(), fh.getId(), fh.getTargetType());
    }

    /**
     * Does nothing if no stored record matches. The order number depends on the stored state: a
     * stored unpinned record with an incoming topSign of 1 takes nextTopOrder; a stored pinned
     * record takes minOrderBefore; a stored unpinned record with an incoming 0 keeps fh's own
     * number. The topSign in fh is stored as given.
     */
    public void setHistoryTop(Context cxt, ForwardHistory fh) {
        ForwardHistoryDao dao = new ForwardHistoryDao(cxt);
        ForwardHistory history = dao.findOne(fh.getUserId(), fh.getId(), fh.getTargetType());
        if (history == null) {
            return;
        }
        if (history.getTopSign() == 0) {
            // 非置顶 -> 置顶
            if (fh.getTopSign() == 1) {
                fh.setOrderNumber(dao.nextTopOrder(fh.getUserId()));
            }
        } else {
            // 已置顶：重新计算序号
            fh.setOrderNumber(dao.minOrderBefore(fh.getUserId()));
        }
        // 更新记录
        dao.deleteHistory(history.getUserId(), history.getId(), history.getTargetType());
        // Trimming here keeps 20 unpinned records, the same as when adding.
        dao.insertHistory(fh);
        // 清理多余的非置顶记录
        dao.trimUnpinned(fh.getUserId(), 20);
    }
}
