/*
 * Reads and writes notebook folders in the note_book2 table through a single shared instance,
 * scoping most queries to the user id from LoginSession. Query methods pass a cursor to the
 * inherited query or get helpers, which turn rows into NoteBook objects through noteBookMapper;
 * writes build rows with toContentValues, which also stamps the current user id. Folders form a
 * tree through p_cid, where a null or empty p_cid marks a root folder, so counting, soft deletion
 * and opened-state changes walk the tree recursively. Each write method sets its own edit_status
 * value before saving: insertNoteBook writes 3, updateNoteBook and propagateOpenedState write 1,
 * the server-sync paths write 0 and soft deletion writes 2.
 */
package com.elnoren.mobile.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.ErrorReporter;
import com.elnoren.mobile.database.NoteDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSorter;
import com.gartetor.common.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 表note_book2的数据库操作
 */
public class NoteBookDao extends NoteDao {
    /**
     * Lazily created singleton, shared by every caller of getInstance.
     */
    private static NoteBookDao instance;
    /**
     * Supplies the smallest existing sort value when a new folder is inserted.
     */
    private NoteSorter sortHelper;
    /**
     * Application context used to reach LoginSession for the current user id.
     */
    private Context appContext;

    /**
     * Converts one note_book2 row into a NoteBook; every query in this class uses it.
     */
    public static final RowMapper<NoteBook> noteBookMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toNoteBook(cursor);
        }

        // Reads each column by name, so it accepts both plain table queries and the joined queries
        // that add a subFolderCount column.
        public NoteBook toNoteBook(Cursor cursor) throws SQLiteException {
            NoteBook noteBook = new NoteBook();
            noteBook.setCid(getString(cursor, "local_id"));
            noteBook.setName(getString(cursor, "name"));
            noteBook.setIntroduce(getString(cursor, "introduce"));
            noteBook.setVersion(getInt(cursor, "version_code"));
            noteBook.setEditStatus(getInt(cursor, "edit_status"));
            noteBook.setOpenedState(getInt(cursor, "open"));
            noteBook.setTop(getInt(cursor, "stick"));
            noteBook.setFriendsGroupIds(getString(cursor, "friends_groupid"));
            noteBook.setCircleGroupIds(getString(cursor, "circle_groupids"));
            noteBook.setGroupInfos(getString(cursor, "group_infos"));
            noteBook.setPcid(getString(cursor, "p_cid"));
            // The sort column is stored as text, so it is parsed here; if the text is missing or
            // not a number, the value stays 0 and the exception is only printed.
            double sort = 0;
            try {
                String sortStr = getString(cursor, "sort");
                sort = Double.parseDouble(sortStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noteBook.setSort(sort);
            noteBook.setLevel(getInt(cursor, "level"));
            // Clamps the level to at least 1, so a stored 0 or negative level is read back as 1.
            if (noteBook.getLevel() < 1) {
                noteBook.setLevel(1);
            }
            // The subFolderCount column exists only in the rawQuery results of
            // getNoteBooksInFolder and searchNoteBooksByName.
            noteBook.setSubNoteBookCount(getInt(cursor, "subFolderCount"));
            noteBook.setCreateTime(getLong(cursor, "create_time"));
            noteBook.setUpdateTime(getLong(cursor, "update_time"));
            return noteBook;
        }
    };

    /**
     * Private, so instances come only from getInstance; the application context is kept so that no
     * shorter-lived context is held.
     */
    private NoteBookDao(Context appContext) {
        super(appContext);
        this.appContext = appContext.getApplicationContext();
        sortHelper = new NoteSorter(appContext.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static NoteBookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Lists every folder of the current user, at any depth and with any edit status, newest update
     * first.
     */
    public List<NoteBook> getAllNoteBooks() {
        Cursor cursor = noteDatabase.getReadDatabase().query(
                "note_book2",
                null,
                String.format("%s=?", "user_id"),
                new String[] { LoginSession.getInstance(appContext).getUid() },
                null,
                null,
                "update_time desc");
        return query(cursor, noteBookMapper);
    }

    /**
     * 列出根目录下的文件夹列表。
     */
    public List<NoteBook> getRootNoteBooks() {
        // Passing false excludes folders with edit_status 2, the value soft deletion writes.
        return getNoteBooks(false);
    }

    /**
     * 获取文件夹列表
     *
     * @param includeDeleted 是否包括已被删除的文件夹。
     */
    public List<NoteBook> getNoteBooks(boolean includeDeleted) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        // Both branches limit results to root folders (p_cid null or empty); only the second also
        // filters out edit_status 2.
        Cursor cursor = includeDeleted
                ? db.query("note_book2", 
                        null, 
                        String.format("%s=? and (%s is null or %s=?)", 
                                "user_id", "p_cid", "p_cid"), 
                        new String[] { LoginSession
                                .getInstance(appContext).getUid(), "" }, null, null,
                        "update_time desc")
                : db.query("note_book2",
                        null,
                        String.format("%s=? and %s!=? and (%s is null or %s=?)",
                                "user_id", "edit_status",
                                "p_cid", "p_cid"),
                        new String[] { LoginSession
                                .getInstance(appContext).getUid(), "2", "" }, null, null,
                        "update_time desc");
        return query(cursor, noteBookMapper);
    }

    /**
     * A null id makes getChildNoteBooks fall back to getRootNoteBooks, so the counts start at the
     * root folders.
     */
    public List<NoteBook> getRootNoteBooksWithCounts() {
        return getChildNoteBooksWithCounts((String) null);
    }

    /**
     * 取公开文件夹下笔记总数。
     */
    public int getTotalOpenedNoteCount() {
        // The counts already include notes in every subfolder, because getChildNoteBooksWithCounts
        // sums them recursively.
        List<NoteBook> noteBooks = getRootNoteBooksWithCounts();
        int totalCount = 0;
        if (noteBooks != null && !noteBooks.isEmpty()) {
            for (NoteBook n : noteBooks) {
                // Only folders whose opened state is nonzero add to the total; an empty or null
                // list yields 0.
                if (n.getOpenedState() != 0) {
                    totalCount += n.getNumCount();
                }
            }
        }
        return totalCount;
    }

    /**
     * Counts the current user's notes in one folder, leaving out notes whose edit_status is 2 or
     * 5; subfolders are not included.
     */
    public int getNoteCountInBook(String notebookId) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        // 取出全部笔记总数和修改时间
        String sql = String.format("select count(1),max(%s) from %s where %s = ? and %s != ? " +
                        "and %s != ? and %s = ?",
                "update_time", "note2",
                "notebook_local_id", "edit_status",
                "edit_status",
                "user_id");
        // An aggregate query without GROUP BY returns exactly one row, so count(1) is 0 when
        // nothing matches; max(update_time) is selected but not read.
        Cursor cursor = db.rawQuery(sql, new String[] {
                notebookId,
                "2",
                "5",
                LoginSession.getInstance(appContext).getUid() });
        int total = 0;
        // total stays 0 if the cursor unexpectedly has no row.
        if (cursor.moveToNext()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * 列出指定文件夹下的子文件夹列表。统计每个文件夹里的笔记数。包括所有的子文件夹下的笔记数
     * 
     * @param belongId 父文件夹ID，null为根目录。
     */
    public List<NoteBook> getChildNoteBooksWithCounts(String belongId) {
        // Non-deleted direct children, or non-deleted root folders when belongId is null or empty.
        List<NoteBook> noteBooks = getChildNoteBooks(belongId);
        if (noteBooks != null && !noteBooks.isEmpty()) {
            for (NoteBook n : noteBooks) {
                // 相关统计
                int total = getNoteCountInBook(n.getCid());
                // Recursion adds every subfolder's already-summed count; for example, A with 3
                // notes, child B with 2 and grandchild C with 1 gives C=1, B=3 and A=6.
                List<NoteBook> subNoteBooks = getChildNoteBooksWithCounts(n.getCid());
                if (subNoteBooks != null && !subNoteBooks.isEmpty()) {
                    for (NoteBook sub : subNoteBooks) {
                        total += sub.getNumCount();
                    }
                }
                n.setNumCount(total);
            }
            // Reorders the list with NoteBook's own ordering after the counts are set.
            Collections.sort(noteBooks);
        }
        return noteBooks;
    }

    /**
     * 列出指定文件夹下的文件夹列表。
     * @param bookId 父文件夹ID，空字符串为根目录。
     */
    public List<NoteBook> getNoteBooksInFolder(String bookId) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        // The correlated subquery counts every row whose p_cid is this folder, whatever its edit
        // status, and returns it as subFolderCount for the mapper.
        String sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) as subFolderCount from note_book2 t1 where t1.edit_status!='2' and t1.user_id=?";
        // An empty or null id is turned into "" so the second bound argument matches roots stored
        // with an empty p_cid as well as those with a null p_cid.
        if (TextUtils.isEmpty(bookId)) {
            bookId = "";
            sql += " and (t1.p_cid is null or t1.p_cid=?)";
        } else {
            sql += " and t1.p_cid=?";
        }
        // Orders by the stored sort text, ascending.
        sql += " order by t1.sort";
        Cursor cursor = db.rawQuery(
                sql, new String[] { LoginSession.getInstance(appContext).getUid(), bookId });
        return query(cursor, noteBookMapper);
    }

    /**
     * 搜索文件夹。
     * @param bookName 搜索的文件夹名称，null或空则为全部。
     */
    public List<NoteBook> searchNoteBooksByName(String bookName) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        String sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) " +
                "as subFolderCount from note_book2 t1 where t1.edit_status!='2' and t1.user_id=?";
        // Arguments are collected in a list so their count always matches the placeholders, which
        // depend on whether a name filter is added.
        List<String> argList = new ArrayList<String>();
        argList.add(LoginSession.getInstance(appContext).getUid());
        // With a null or empty name, no LIKE filter is added and every non-deleted folder of the
        // user is returned.
        if (!TextUtils.isEmpty(bookName)) {
            sql += " and t1.name like ?";
            argList.add("%" + bookName + "%");
        }
        sql += " order by t1.sort";
        String[] args = new String[argList.size()];
        argList.toArray(args);
        Cursor cursor = db.rawQuery(sql, args);
        return query(cursor, noteBookMapper);
    }

    /**
     * Direct children of one folder, excluding edit_status 2, newest update first.
     */
    public List<NoteBook> getChildNoteBooks(String belongId) {
        // An empty or null parent id means the root, handled by getRootNoteBooks.
        if (TextUtils.isEmpty(belongId)) { // 根目录
            return getRootNoteBooks();
        }
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query("note_book2",
                                 null,
                                 "edit_status!=? and user_id=? and p_cid=?",
                                 new String[] { "2", LoginSession
                                         .getInstance(appContext).getUid(), belongId }, null, null,
                                 "update_time desc");
        return query(cursor, noteBookMapper);
    }

    /**
     * Finds a folder by exact name within one parent, skipping edit_status 2 and 4; an empty
     * parent id searches root folders.
     */
    public NoteBook getNoteBookByName(String belongId, String bookName) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = TextUtils.isEmpty(belongId)
                ? db.query("note_book2",
                                null,
                                String.format("%s=? and %s!=? and %s!=? and %s=? and (%s is null or %s=?)",
                                        "name",
                                        "edit_status", "edit_status",
                                        "user_id", "p_cid", "p_cid"),
                                new String[] { bookName, "2", "4", LoginSession
                                        .getInstance(appContext).getUid(), "" }, null, null, null)
                : db.query("note_book2",
                                null,
                                String.format("%s=? and %s!=? and %s!=? and %s=? and  %s=?",
                                        "name",
                                        "edit_status", "edit_status",
                                        "user_id", "p_cid"),
                                new String[] { bookName, "2", "4",
                                        LoginSession.getInstance(appContext).getUid(), belongId },
                                null, null, null);
        // Returns a single mapped folder through the inherited get helper.
        return get(cursor, noteBookMapper);
    }

    /**
     * Matches the whole friends_groupid value exactly, not one entry of a comma-separated list,
     * and skips edit_status 2 and 4.
     */
    public NoteBook getNoteBookByFriendsGroupId(String groupId) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query("note_book2",
                                 null,
                                 "friends_groupid=? and edit_status!=? and " +
                                                     "edit_status!=? and user_id=?",
                                 new String[] { groupId, "2", "4",
                                         LoginSession.getInstance(appContext).getUid() }, null,
                                 null, null);
        return get(cursor, noteBookMapper);
    }

    /**
     * 根据ID取得笔记文件夹。
     */
    public NoteBook getNoteBookByCid(String id) {
        // An empty or null id returns null without touching the database.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query("note_book2",
                                 null,
                                 getLocalIdWhereClause() + " and user_id=?",
                                 new String[] { id, LoginSession.getInstance(appContext).getUid() },
                                 null, null, null);
        return get(cursor, noteBookMapper);
    }

    /**
     * 逻辑删除文件夹。
     */
    public boolean softDeleteNoteBook(NoteBook book) {
        // Runs the recursive soft delete in one transaction so the notes, the folder and all
        // subfolders change together.
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        db.beginTransaction();
        boolean asExpected = softDeleteNoteBookWithChildren(db, book);
        // Only the top folder's update result decides the commit; endTransaction without
        // setTransactionSuccessful rolls everything back.
        if (asExpected) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return asExpected;
    }

    /**
     * Public so it can also run inside a transaction the caller has opened on db; it returns
     * whether this folder's own row was updated.
     */
    public boolean softDeleteNoteBookWithChildren(SQLiteDatabase db, NoteBook book) {
        // 首先把此文件夹下的笔记进行逻辑删除
        ContentValues values = new ContentValues();
        values.put("edit_status", 2);
        db.update("note2", values, "notebook_local_id=?", new String[] { book.getCid() });
        
        // 把文件夹逻辑删除
        ErrorReporter.getInstance().report(new Throwable("remove noteBook:" + GsonHelper.getInstance().toJson(book)));
        // Setting the status on the object first lets buildEditStatusValues write only edit_status
        // for this folder.
        book.setEditStatus(2);
        ContentValues contentValues = buildEditStatusValues(book);
        // 把下级文件夹逻辑删除
        List<NoteBook> subFolderList = getChildNoteBooks(book.getCid());
        if (subFolderList != null && !subFolderList.isEmpty()) {
            for (NoteBook subFolder : subFolderList) {
                softDeleteNoteBookWithChildren(db, subFolder);
            }
        }
        // The folder row is updated last, after all descendants; the children's own results are
        // ignored.
        int num = db.update(getTableName(), contentValues, getLocalIdWhereClause(), new String[] { book.getCid() });
        return num <= 0 ? false : true;
    }

    /**
     * Builds an update that changes only edit_status and leaves every other column alone.
     */
    private ContentValues buildEditStatusValues(NoteBook noteBook) {
        ContentValues values = new ContentValues();
        values.put("edit_status", noteBook.getEditStatus());
        return values;
    }

    /**
     * 物理删除文件夹。
     */
    public boolean removeNoteBook(NoteBook noteBook) {
        // Deletes the row by local_id; any notes and subfolders stay in the database.
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWriteDatabase();
            String where = getLocalIdWhereClause();
            int num = db.delete(getTableName(), where,
                    new String[] { noteBook.getCid() });
            return num <= 0 ? false : true;
        }
    }

    public boolean clearNoteBooks() {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWriteDatabase();
            // Deletes all rows for all users and always reports true.
            db.delete(getTableName(), null, null);
            return true;
        }
    }

    /**
     * Writes only when the folder differs from its stored copy, so an unchanged folder returns
     * false and keeps its edit status and update time.
     */
    public boolean updateNoteBook(NoteBook noteBook) {
        synchronized (this) {
            NoteBook orgNoteBook = getNoteBookByCid(noteBook.getCid());
            boolean equals = noteBook.equals(orgNoteBook);
            boolean asExpected = false;
            if (!equals) {
                SQLiteDatabase db = noteDatabase.getWriteDatabase();
                db.beginTransaction();
                // Marks the folder as locally edited and refreshes update_time before writing all
                // columns.
                noteBook.setEditStatus(1);
                noteBook.setUpdateTime(System.currentTimeMillis());
                int num = db.update(getTableName(), toContentValues(noteBook),
                        getLocalIdWhereClause(), new String[] { noteBook.getCid() });
                // A missing row updates nothing, so the method returns false and no changes are
                // committed.
                asExpected = num <= 0 ? false : true;
                if (asExpected) {
                    // Compares the opened state with the stored copy; when it changed, all
                    // descendants are rewritten in the same transaction.
                    boolean notePublic = noteBook.isChangedOpenedState(orgNoteBook);
                    if (notePublic) { // 公开状态改变后，其下所属文件夹也自动更新。
                        propagateOpenedState(db, noteBook);
                    }
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
            return asExpected;
        }
    }

    /**
     * Copies the opened state, friends and circle group ids, group info and introduce text onto
     * every non-deleted descendant, depth first, marking each with edit_status 1 and a fresh
     * update time.
     */
    public void propagateOpenedState(SQLiteDatabase db, NoteBook book) {
        List<NoteBook> subFolderList = getChildNoteBooks(book.getCid());
        if (subFolderList != null && !subFolderList.isEmpty()) {
            for (NoteBook subFolder : subFolderList) {
                subFolder.setOpenedState(book.getOpenedState());
                subFolder.setFriendsGroupIds(book.getFriendsGroupIds());
                subFolder.setCircleGroupIds(book.getCircleGroupIds());
                subFolder.setGroupInfos(book.getGroupInfos());
                subFolder.setEditStatus(1);
                subFolder.setIntroduce(book.getIntroduce());
                subFolder.setUpdateTime(System.currentTimeMillis());
                // The number of updated rows is ignored, so a failed child update does not stop
                // the walk.
                db.update(getTableName(), toContentValues(subFolder),
                                getLocalIdWhereClause(), new String[] { subFolder.getCid() });
                // The recursion passes the child, which now carries the parent's values, so
                // grandchildren get the same settings.
                propagateOpenedState(db, subFolder);
            }
        }
    }

    /**
     * Overwrites the stored row with the server copy and edit_status 0; the server's sort, times
     * and other fields are kept as given.
     */
    private boolean markNoteBookSynced(NoteBook noteBook) {
        synchronized (this) {
            noteBook.setEditStatus(0);
            SQLiteDatabase db = noteDatabase.getWriteDatabase();
            int num = db.update(getTableName(), toContentValues(noteBook),
                    getLocalIdWhereClause(), new String[] { noteBook.getCid() });
            return num <= 0 ? false : true;
        }
    }

    /**
     * 新增文件夹。
     */
    public boolean insertNoteBook(NoteBook noteBook) {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWriteDatabase();
            // A folder without an id gets a random UUID, which becomes its local_id.
            if (TextUtils.isEmpty(noteBook.getCid())) {
                noteBook.setCid(UUID.randomUUID().toString());
            }
            if (noteBook.getCreateTime() <= 0) {
                noteBook.setCreateTime(System.currentTimeMillis());
            }
            // The new sort is derived from the smallest sort among the parent's folders.
            double minSort = sortHelper.getMinSort(noteBook.getPcid(), false);
            // When that minimum is 0 the new folder also gets 0; otherwise it gets the midpoint
            // between the minimum and 1, for example a minimum of 0.5 gives 0.75.
            if (minSort == 0) {
                noteBook.setSort(0);
            } else {
                noteBook.setSort((1 + minSort) / 2);
            }
            noteBook.setUpdateTime(System.currentTimeMillis());
            // Status 3 is the value newly created local folders get; updateNoteBook later turns it
            // into 1.
            noteBook.setEditStatus(3);
            long rowId = db.insert(getTableName(), null, toContentValues(noteBook));
            return rowId > 0;
        }
    }

    /**
     * Inserts a server folder as is, with edit_status 0 and without recomputing its sort.
     */
    private boolean insertSyncedNoteBook(NoteBook noteBook) {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWriteDatabase();
            // A server folder without an id is rejected rather than given a new one.
            if (TextUtils.isEmpty(noteBook.getCid())) {
                return false;
            }
            if (noteBook.getCreateTime() <= 0) {
                noteBook.setCreateTime(System.currentTimeMillis());
            }
            noteBook.setEditStatus(0);
            long rowId = db.insert(getTableName(), null, toContentValues(noteBook));
            return rowId > 0;
        }
    }

    /**
     * 新增多个文件夹。所有文件夹要么全部新增成功，要么全部失败。
     */
    public boolean insertNoteBooks(List<NoteBook> noteBooks) {
        // Inserts the folders exactly as given, with no id, time, sort or status filled in, and
        // commits only if every insert returns a row id.
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        db.beginTransaction();
        long rowId;
        boolean asExpected = true;
        for (NoteBook noteBook : noteBooks) {
            rowId = db.insert(getTableName(), null, toContentValues(noteBook));
            // The first failed insert stops the loop, and the rolled-back transaction discards the
            // earlier rows too; an empty list commits nothing and returns true.
            if (rowId <= 0) {
                asExpected = false;
                break;
            }
        }
        if (asExpected) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return asExpected;
    }

    /**
     * 把来自Server端的笔记文件夹数据纳入本地数据库中。
     */
    public boolean saveFromServer(NoteBook noteBook) {
        // Decides by local_id alone whether to overwrite the row as synced or insert it as a new
        // synced row.
        boolean exists = existsNoteBook(noteBook.getCid());
        return exists ? markNoteBookSynced(noteBook) : insertSyncedNoteBook(noteBook);
    }

    /**
     * Local save: an existing local_id goes through updateNoteBook with its change check, and a
     * new one through insertNoteBook with its generated id and sort.
     */
    public boolean saveNoteBook(NoteBook noteBook) {
        boolean exists = existsNoteBook(noteBook.getCid());
        return exists ? updateNoteBook(noteBook) : insertNoteBook(noteBook);
    }

    /**
     * 重新关联数据到当前用户。
     */
    public void reassignUserId() {
        // Without a logged-in uid nothing is changed.
        String uid = LoginSession.getInstance(appContext).getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        // Gives rows stored with an empty user_id to the current user.
        String sql = "update note_book2 set user_id=? where user_id=?";
        db.execSQL(sql, new String[] { uid, "" });
    }

    /**
     * Removes one friends group id from each matching folder's comma-separated list and saves it;
     * returns the matched folders, or null if none matched.
     */
    public List<NoteBook> removeFriendsGroupId(String friendsGroupId) {
        SQLiteDatabase db= noteDatabase.getReadDatabase();
        // The pattern requires the id to be followed by a comma inside the stored list.
        Cursor c = db.query("note_book2", 
                null, 
                "user_id=? and friends_groupid like ?",
                new String[] {LoginSession.getInstance(appContext).getUid(), "%" + friendsGroupId + ",%" }, 
                null, null, null);
        List<NoteBook> books = query(c, noteBookMapper);
        if ((books != null) && !books.isEmpty()) {
           for (NoteBook b : books) {
               String fids = b.getFriendsGroupIds();
               if (TextUtils.isEmpty(fids)) {
                   continue;
               }
               // A leading comma is added so the first entry matches too, and is then stripped;
               // for "7,12," with id 12, ",7,12," becomes ",7," and then "7,".
               fids = ("," + fids).replace("," + friendsGroupId + ",", ",").substring(1);
               b.setFriendsGroupIds(fids);
               // Saving goes through updateNoteBook, so each changed folder gets edit_status 1 and
               // a new update time.
               updateNoteBook(b);
           }
           return books;
        }
        return null;
    }

    /**
     * Maps a NoteBook to every writable column; level and subFolderCount are not written.
     */
    private ContentValues toContentValues(NoteBook noteBook) {
        ContentValues values = new ContentValues();
        values.put("name", noteBook.getName());
        values.put("introduce", noteBook.getIntroduce());
        values.put("local_id", noteBook.getCid());
        values.put("version_code", noteBook.getVersion());
        values.put("edit_status", noteBook.getEditStatus());
        values.put("open", noteBook.getOpenedState());
        values.put("friends_groupid", noteBook.getFriendsGroupIds());
        values.put("circle_groupids", noteBook.getCircleGroupIds());
        values.put("group_infos", noteBook.getGroupInfos());
        values.put("stick", noteBook.getTop());
        // The owner is always the current session user, not a value taken from the NoteBook.
        values.put("user_id", LoginSession
                .getInstance(appContext).getUid());
        // Sort is stored as text, which the row mapper parses back with Double.parseDouble.
        values.put("sort", noteBook.getSort() + "");
        values.put("create_time", noteBook.getCreateTime());
        values.put("update_time", noteBook.getUpdateTime());
        values.put("p_cid", noteBook.getPcid());
        return values;
    }

    /**
     * Queries by local_id alone, with no user filter; an empty or null id returns false.
     */
    public boolean existsNoteBook(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query(getTableName(),
                                 null, getLocalIdWhereClause(), new String[] { localId }, null,
                                 null, null);
        return exist(cursor);
    }

    /**
     * Used by the write and existence methods; the read queries name note_book2 directly.
     */
    private String getTableName() {
        return "note_book2";
    }

    /**
     * Selection shared by every lookup, update and delete that works on a single folder.
     */
    private String getLocalIdWhereClause() {
        return "local_id = ?";
    }
}
