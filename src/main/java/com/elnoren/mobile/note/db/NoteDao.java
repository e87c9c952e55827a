/*
 * Reads and writes notes in the note2 table, turning rows into Note objects through two row
 * mappers and Notes into ContentValues through buildValues. Most queries filter on the uid from
 * LoginSession, and several list and search queries exclude edit statuses 2 and 5. Single-note
 * writes outside saveAll run under the instance lock; updateNote, insertNote and the two pending
 * variants also copy the note into note_his, trimming old history first. saveAll writes many notes
 * and their images in one transaction through the forced variants, which skip the lock and
 * history.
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
import com.elnoren.mobile.database.BaseNoteDao;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteSorter;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonHelper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class NoteDao extends BaseNoteDao {

    /**
     * Used by getByCid. Unlike noteMapper, it also parses the attachment column into Attachment
     * objects when it holds a non-empty value other than the text "null".
     */
    public static final RowMapper<Note> noteWithAttachmentsMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return fromCursor(cursor);
        }

        public Note fromCursor(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));
            // sort is stored as text. A null or non-numeric value makes parseDouble throw, and the
            // empty catch leaves the sort at 0.
            double sortDefault = 0;
            try {
                sortDefault = Double.parseDouble(getString(cursor,
                        "sort"));
            } catch (Exception e) {
            }
            note.setSort(sortDefault);
            String attachents = getString(cursor, "attachment");
            // Only the literal text "null" is dropped; any other value, including null or empty,
            // is kept as the raw attachment string.
            if (!"null".equals(attachents)) {
                note.setAttachments(attachents);
            }
            if (!TextUtils.isEmpty(attachents) && !"null".equals(attachents)) {
                note.setAttachment(Attachment.getAttachmentsFromJson(attachents));
            }
            return note;
        }
    };

    /**
     * Maps the same columns as noteWithAttachmentsMapper but keeps the attachment column only as
     * its raw string and never parses it. Most list and search methods use this mapper.
     */
    public static final RowMapper<Note> noteMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return fromCursor(cursor);
        }
        public Note fromCursor(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));
            double sort = 0d;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {

            }
            note.setSort(sort);
            String attachents = getString(cursor, "attachment");
            // The text "null" is cleared to a real null, so callers never see it as an attachment
            // string.
            if (!"null".equals(attachents)) {
                note.setAttachments(attachents);
            } else {
                note.setAttachments(null);
            }
            return note;
        }
    };
    private static NoteDao instance;
    private Context context;
    private NoteImageDao imageDao;
    private NoteSorter noteStore;

    private NoteDao(Context context) {
        super(context);
        this.context = context;
        noteStore = new NoteSorter(context);
        imageDao = NoteImageDao.getInstance(context);
    }

    /**
     * Created lazily under the class lock and kept for the process. It stores the application
     * context rather than the caller's context.
     */
    public synchronized static NoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDao(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Returns every note of the current user, whatever its edit status, newest update first, with
     * no re-sort.
     */
    public List<Note> listAll() {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        Cursor cursor = db.query("note2", null, "user_id =?",
                new String[]{LoginSession.getInstance(context).getUid()}, null, null,
                "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Counts the current user's notes except those in edit status 5. An aggregate with no grouping
     * yields one row, so count takes that row's value.
     */
    public int countNotes() {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        String selection = "select count(1) from note2 where user_id =? and edit_status != ?";
        Cursor cursor = db.rawQuery(selection, new String[]{LoginSession.getInstance(context).getUid(), "5"});
        int count = 0;
        if(cursor!= null && cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * Returns the current user's notes whose edit status is neither 2 nor 5, newest update first.
     */
    public List<Note> listPending() {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        final String condition = "user_id =? and edit_status != ? and edit_status != ?";
        String[] conditionValues = new String[]{LoginSession.getInstance(context).getUid(), "2", "5"};
        Cursor cursor = db.query("note2", null, condition,
                conditionValues, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Returns notes with no notebook (notebook_local_id NULL or empty) that are not in status 2 or
     * 5. Collections.sort then reorders them by Note's own ordering; that sort is stable, so notes
     * it ranks equal keep the update_time desc order.
     */
    public List<Note> listLocal() {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist =  query(
                db.query("note2", null,
                        "(notebook_local_id is null or notebook_local_id='' )and edit_status != ? and edit_status != ? and user_id =?",
                        new String[]{"2", "5", LoginSession.getInstance(context).getUid()}, null,
                        null, "update_time desc"), noteMapper);
        Collections.sort(notelist);
        return notelist;
    }

    /**
     * An empty or null notebookCid falls back to listLocal. This query has no user_id condition,
     * so it matches the notebook id across users.
     */
    public List<Note> listByNotebook(String notebookCid) {
        if (TextUtils.isEmpty(notebookCid)) {
            return listLocal();
        }
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist =  query(
                db.query("note2", null, "notebook_local_id =?  and edit_status != ? and edit_status != ?",
                        new String[]{notebookCid, "2", "5"}, null,
                        null, "update_time desc"), noteMapper);
        Collections.sort(notelist);
        return notelist;
    }

    //根据type+status 获取笔记列表
    public List<Note> listByStatusAndType(int status, int type){
        // Same filter as listByStatus narrowed to one type, then reordered by Collections.sort.
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist = query(db.query("note2", null,
                "edit_status = ? and user_id =? and type =?", new String[]{status+"",LoginSession.getInstance(context).getUid(),type+""}, null, null, "update_time desc"), noteMapper);
        Collections.sort(notelist);
        return notelist;
    }

    //根据status获取笔记列表
    public List<Note> listByStatus(int status){
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist = query(db.query("note2", null,
                "edit_status = ? and user_id =?", new String[]{status+"",LoginSession.getInstance(context).getUid()}, null, null, "update_time desc"), noteMapper);
        Collections.sort(notelist);
        return notelist;
    }
    /**
     * Loads and maps every matching row only to return the list size; unlike countNotes, it does
     * no SQL count.
     */
    public int countByStatus(int status) {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist  = query(db.query("note2", null,
                "edit_status = ? and user_id =?", new String[]{status+"",LoginSession.getInstance(context).getUid()}, null, null, "update_time desc"), noteMapper);
        return notelist.size() ;
    }
    /**
     * Returns the rows with that local_id for this user and status, as a list rather than a single
     * Note.
     */
    public List<Note> listByStatusAndCid(int status,String cid){
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist = query(db.query("note2", null,
                "edit_status = ? and user_id =? and local_id =?", new String[]{status+"",LoginSession.getInstance(context).getUid(),cid}, null, null, "update_time desc"), noteMapper);
        Collections.sort(notelist);
        return notelist;
    }


    /**
     * Returns the current user's notes whose edit status is neither 0 nor 5, reordered by
     * Collections.sort like listLocal.
     */
    public List<Note> listUnfinished() {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist = query(db.query("note2", null,
                "edit_status != ? and edit_status != ? and user_id =?",
                new String[]{"0", "5", LoginSession.getInstance(context).getUid()}, null, null, "update_time desc"), noteMapper);
        Collections.sort(notelist);
        return notelist;
    }

    /**
     * Builds one placeholder per id and binds the uid last. For ids a, b, c the clause is local_id
     * in (?,?,?) and user_id =? with args [a, b, c, uid]. Results keep update_time desc, with no
     * re-sort.
     */
    public List<Note> listByCids(List<String> cids) {
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        StringBuilder cidsString = new StringBuilder();
        String[] args = new String[cids.size() + 1];
        for (int i = 0; i < cids.size(); i++) {
            cidsString.append("?");
            args[i] = String.valueOf(cids.get(i));
            if (i < (cids.size() - 1)) {
                cidsString.append(",");
            }
        }
        args[cids.size()] = LoginSession.getInstance(context).getUid();

        String querySql = "local_id in (" + cidsString.toString() + ") and user_id =?";
        return query(db.query("note2", null, querySql,
                args, null, null, "update_time desc"), noteMapper);
    }

    /**
     * Wraps the keyword in % for a substring match on title or content; any % or _ inside the
     * keyword also act as LIKE wildcards. Statuses 2 and 5 are excluded.
     */
    public List<Note> searchNotes(String keyword) {
        keyword = "%" + keyword + "%";
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist = query(
                db.query("note2",
                        null,
                        "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?",
                        new String[]{keyword, keyword, "2", "5", LoginSession.getInstance(context).getUid()}, null, null,
                        "update_time desc"), noteMapper);
        return notelist;
    }

    /**
     * Runs the same substring search, but only among notes in edit status 5.
     */
    public List<Note> searchDeleted(String keyword) {
        keyword = "%" + keyword + "%";
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        List<Note> notelist = query(
                db.query("note2",
                        null,
                        "(title like ? or content like ? ) and edit_status = ? and user_id =?",
                        new String[]{keyword, keyword, "5", LoginSession.getInstance(context).getUid()}, null, null,
                        "update_time desc"), noteMapper);
        return notelist;
    }

    /**
     * A null uid becomes the empty string so the bind array holds no null. Rows stored with an
     * empty user_id then match, which is the value fixUserId rewrites.
     */
    public Note getByCid(String cid) {
        SQLiteDatabase database = noteDatabase.getReadableDatabase();
        String uid = LoginSession.getInstance(context).getUid();
        if (uid == null) {
            uid = "";
        }
        return get(
                database.query("note2", null, getKeyWhere()
                                + "and user_id =?", new String[]{cid, uid},
                        null, null, null),
                noteWithAttachmentsMapper);
    }

    /**
     * A note already in status 5 loses its row. Any other note is set to status 2, and only its
     * edit_status column is written, through updateEditStatus.
     */
    public boolean removeOrUpdate(Note note) {
        if (note.getEditStatus() == 5) {
            return delete(note);
        } else {
            note.setEditStatus(2);
            return updateEditStatus(note);
        }
    }

    /**
     * Deletes by local_id alone, whatever the user_id; returns true when at least one row was
     * removed.
     */
    public boolean delete(Note note) {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getReadableDatabase();
            return db.delete("note2", getKeyWhere(), new String[]{note.getCid()}) > 0;
        }
    }

    /**
     * Same as updateNote with no thread id, so the history row gets a null thread_info.
     */
    public boolean update(Note note, boolean hasUpdated) {
        return updateNote(note, hasUpdated, null);
    }

    public boolean updateNote(Note newNote, boolean hasUpdated,String threadId) {
        synchronized (this) {
            // Returns false when no row exists for this cid and user, so this path never inserts.
            Note oldNote = getByCid(newNote.getCid());
            if (oldNote == null) {
                return false;
            }
            final boolean newNoteIsDeleted = newNote.getEditStatus() == 5;
            final boolean oldNoteIsDeleted = oldNote.getEditStatus() == 5;
            // 恢复已删除的笔记时总是更新
            if (!(!newNoteIsDeleted && oldNoteIsDeleted) && newNote.equals(oldNote)) {
                // Reached when Note.equals finds the notes equal and this is not a move out of
                // status 5. Nothing is written and no history is added.
                return false;
            }
            SQLiteDatabase db = noteDatabase.getWritableDatabase();
            // Status 0 becomes 1 when hasUpdated is true and 4 otherwise; other statuses are
            // written unchanged.
            if (newNote.getEditStatus() == 0) {
                newNote.setEditStatus(hasUpdated ? 1 : 4);
            }
            newNote.setUpdateTime(System.currentTimeMillis());
            // A copy holding only id, version, status, notebook and times is serialized and sent
            // to ErrorReporter as a Throwable. Each update thus leaves a trace without the note's
            // title or content.
            Note tempNote = new Note();
            tempNote.setCid(newNote.getCid());
            tempNote.setVersion(newNote.getVersion());
            tempNote.setEditStatus(newNote.getEditStatus());
            tempNote.setNotebookCid(newNote.getNotebookCid());
            tempNote.setCreateTime(newNote.getCreateTime());
            tempNote.setUpdateTime(newNote.getUpdateTime());
            String noteString = GsonHelper.getInstance().toJson(tempNote);
            ErrorReporter.getInstance().report(new Throwable("updateNote:note:"+noteString));

            // includeVersionCode is false, so the stored version_code stays as it was; with
            // hasUpdated false, content, title and attachment also keep their stored values.
            // History is inserted before the update runs.
            ContentValues values = buildValues(newNote, false, hasUpdated);
            archiveHistory(db, newNote,threadId);
            return db.update("note2", values, getKeyWhere(),
                    new String[]{newNote.getCid()}) > 0;
        }
    }

    /**
     * Used by saveNote for an existing row: sets status 0 and writes every field, version_code
     * included, with a history row. It skips the equality check that updateNote does.
     */
    private boolean updateAsPending(Note note) {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWritableDatabase();
            note.setEditStatus(0);
            ContentValues values = valuesOf(note, true);
            archiveHistory(db, note, null);
            return db.update("note2", values, getKeyWhere(), new String[]{note.getCid()}) > 0;
        }
    }

    /**
     * Writes the same values as updateAsPending, but on the caller's db, with no lock and no
     * history, so it can run inside saveAll's transaction.
     */
    private boolean updateForced(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        note.setEditStatus(0);
        ContentValues values = valuesOf(note, true);
        return db.update("note2", values, getKeyWhere(), new String[]{note.getCid()}) > 0;
    }

    /**
     * Reports the same metadata snapshot as updateNote, then writes only edit_status; no history
     * row is added.
     */
    public boolean updateEditStatus(Note note) {
        synchronized (this) {
            Note tempNote = new Note();
            tempNote.setCid(note.getCid());
            tempNote.setVersion(note.getVersion());
            tempNote.setEditStatus(note.getEditStatus());
            tempNote.setNotebookCid(note.getNotebookCid());
            tempNote.setCreateTime(note.getCreateTime());
            tempNote.setUpdateTime(note.getUpdateTime());
            String noteString = GsonHelper.getInstance().toJson(tempNote);
            ErrorReporter.getInstance().report(new Throwable("updateEditStatus:note:"+noteString));
            SQLiteDatabase db = noteDatabase.getWritableDatabase();
            ContentValues values = statusValues(note);
            return db.update("note2", values, getKeyWhere(),
                    new String[]{note.getCid()}) > 0;
        }
    }

    /**
     * Fills in what a new note lacks: a random UUID when cid is empty, a create time when it is 0
     * or less, and an update time of now. Status becomes 3 unless it is 5. version_code is not
     * written to note2, but archiveHistory still records it in note_his.
     */
    private boolean insertNote(Note note,String threadId) {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWritableDatabase();
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setUpdateTime(System.currentTimeMillis());
            if (note.getEditStatus() != 5) {
                note.setEditStatus(3);
            }

            ContentValues values = valuesOf(note, false);
            archiveHistory(db, note,threadId);
            return db.insert("note2", null, values) > 0;
        }
    }

    /**
     * Keeps the given cid and update time. Only a missing create time is filled in; status is set
     * to 0 and version_code is included.
     */
    private boolean insertAsPending(Note note) {
        synchronized (this) {
            SQLiteDatabase db = noteDatabase.getWritableDatabase();
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setEditStatus(0);
            ContentValues values = valuesOf(note, true);
            archiveHistory(db, note, null);
            return db.insert("note2", null, values) > 0;
        }
    }

    /**
     * Transactional twin of insertAsPending: same values, written on the caller's db with no lock
     * and no history.
     */
    private boolean insertForced(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (note.getCreateTime() <= 0) {
            note.setCreateTime(System.currentTimeMillis());
        }
        note.setEditStatus(0);
        ContentValues values = valuesOf(note, true);
        return db.insert("note2", null, values) > 0;
    }

    public boolean save(Note note) {
        return saveWithThread(note,null);
    }
    /**
     * The exists check and the write run under the instance lock, so two concurrent calls for a
     * new id insert only once.
     */
    public boolean saveWithThread(Note note,String threadId){
        synchronized (this) {
            if (exists(note.getCid())) {
                return updateNote(note, true, threadId);
            } else {
                return insertNote(note, threadId);
            }
        }
    }
    /**
     * Guest sessions write nothing and get false. Otherwise an existing cid is overwritten and a
     * new one inserted, both as status 0 with version_code, under the instance lock.
     */
    public boolean saveNote(Note note) {
        if (LoginSession.getInstance(context).isGuest()) {
            return false;
        }
        synchronized (this) {
            if (exists(note.getCid())) {
                return updateAsPending(note);
            } else {
                return insertAsPending(note);
            }
        }
    }

    /**
     * Guest sessions get false with nothing written. Each note is updated or inserted on the same
     * db, and its images are saved after its row.
     */
    public boolean saveAll(List<Note> notes) {
        if (LoginSession.getInstance(context).isGuest()) {
            return false;
        }
        SQLiteDatabase db = noteDatabase.getWritableDatabase();
        db.beginTransaction();
        boolean ret = true;
        try {
        for (Note note : notes) {
            // Once ret is false, the && stops before updateForced or insertForced, so later notes
            // are not written and ret stays false. Images are saved only for notes whose row was
            // written.
            if (existsIn(note.getCid(), db) ? (ret && updateForced(note, db)) : (ret && insertForced(note, db))) {
                ret = ret && saveImages(note, db);
            } else {
                ret = false;
            }
        }
        // The transaction is marked successful whatever ret holds, so rows written before a failed
        // write are committed. If a write throws, this line is skipped and endTransaction in
        // finally commits nothing.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * A null note counts as success with nothing written, while a null db is a failure. Images are
     * saved in order until one fails, after which && skips the rest.
     */
    public boolean saveImages(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (note == null) {
            return true;
        }
        List<NoteImage> imgs = note.getImgs();
        boolean ret = true;
        if (imgs != null) {
            for (NoteImage noteImage : imgs) {
                ret = ret && saveImage(noteImage, db);
            }
        }
        return ret;
    }

    /**
     * Images without a code are skipped as success. A code not yet stored is saved with a local
     * path derived from its URL by CachePaths. A known code with a new URL is saved keeping the
     * old local path. An unchanged URL writes nothing.
     */
    private boolean saveImage(NoteImage newNoteImage, SQLiteDatabase db) {
        if (newNoteImage != null && !TextUtils.isEmpty(newNoteImage.getCode())) {
            NoteImage oldNoteImage = imageDao.getNoteImageByCodeInDb(newNoteImage.getCode(), db);
            boolean ret = true;
            if (oldNoteImage == null) {
                newNoteImage.setLocalPath(CachePaths.getImagePath(newNoteImage.getImgUrl()));
                ret = imageDao.saveNoteImageInDb(newNoteImage, db);
            } else if (!newNoteImage.getImgUrl().equals(oldNoteImage.getImgUrl())) {
                newNoteImage.setLocalPath(oldNoteImage.getLocalPath());
                ret = imageDao.saveNoteImageInDb(newNoteImage, db);
            }
            return ret;
        }
        return true;
    }

    /**
     * Assigns rows stored with an empty user_id to the current user. Rows whose user_id is NULL do
     * not match = and are left alone. Does nothing when there is no uid.
     */
    public void fixUserId() {
        String uid = LoginSession.getInstance(context).getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = noteDatabase.getWritableDatabase();
        db.execSQL("update note2 set user_id=? where user_id= ?", new String[]{uid, ""});
    }

    private ContentValues valuesOf(Note note, boolean includeVersionCode) {
        return buildValues(note, includeVersionCode, true);
    }

    /**
     * Notebook, id, status, stick, type, user, times and sort are always written, with sort as the
     * text of the double (2.5 becomes "2.5"). user_id is always the current session's uid, not a
     * field of the note.
     */
    private ContentValues buildValues(Note note, boolean includeVersionCode, boolean hasUpdated) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", note.getNotebookCid());
        // With hasUpdated false, content, title and attachment are omitted, so an update leaves
        // those columns unchanged.
        if (hasUpdated) {
            values.put("content", note.getContent());
            values.put("title", note.getTitle());
            // When version codes are included and the raw attachment string is non-empty, that
            // string is stored as is. Otherwise the parsed attachment list is serialized with
            // Gson, and a null result is stored as an empty string.
            if (includeVersionCode && !TextUtils.isEmpty(note.getAttachments())) {
                values.put("attachment", note.getAttachments());
            } else {
                String json = GsonHelper.getInstance().toJson(note.getAttachment());
                values.put("attachment", (json == null) ? "" : json);
            }
        }
        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", LoginSession.getInstance(context).getUid());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        values.put("sort", String.valueOf(note.getSort()));
        if (includeVersionCode) {
            values.put("version_code", note.getVersion());
        }

        return values;
    }

    private ContentValues statusValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("edit_status", note.getEditStatus());
        return values;
    }

    /**
     * Looks up the cid across all users, not just the current one. An empty or null cid returns
     * false with no query.
     */
    public boolean exists(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        SQLiteDatabase db = noteDatabase.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getKeyWhere(),
                new String[]{cid},  null, null, null);
        return exist(cursor);
    }

    /**
     * Same check on a given database, so saveAll can run it inside its transaction.
     */
    public boolean existsIn(String cid, SQLiteDatabase sqLiteDatabase) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        Cursor cursor = sqLiteDatabase.query(getTableName(), null, getKeyWhere(),
                new String[]{cid},  null, null, null);
        return exist(cursor);
    }

    public void onClosed() {

    }
    //记录笔记历史
    private boolean archiveHistory(SQLiteDatabase db, Note note, String id) {
        // Trims before inserting, so writing a history row may first drop old ones.
        trimHistory(db);

        // Built with hasUpdated true, so history always holds content, title and attachment.
        // version_code and the current time are then added or overwritten, and thread_info holds
        // the id, which may be null.
        ContentValues cv = valuesOf(note, false);
        cv.put("version_code", note.getVersion());
        cv.put("update_time", System.currentTimeMillis());
        cv.put("thread_info", id);
        return db.insert("note_his", null, cv) > 0;
    }
    //删除笔记历史：最早记录超过12天时，删除10天前的记录
    private void trimHistory(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select min(update_time) from note_his", null);
        long min = 0;
        if (cursor.moveToNext()) {
            min = cursor.getLong(0);
        }
        cursor.close();
        // A minimum of 0 or less stops here without deleting anything.
        if (min <= 0) {
            return;
        }
        // 12 days is 1,036,800,000 ms and 10 days is 864,000,000 ms. Once the oldest row is over
        // 12 days old, every row older than 10 days is deleted, so after a trim the oldest row
        // left is at most 10 days old.
        if (min < System.currentTimeMillis() - 12L * 24 * 60 * 60 * 1000) {
            db.delete("note_his", "update_time<" + (System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000),
                    null);
        }
    }

    private String getTableName() {
        return "note2";
    }

    /**
     * Key clause used by every lookup, update and delete by local_id.
     */
    private String getKeyWhere() {
        return "local_id = ?";
    }

}
