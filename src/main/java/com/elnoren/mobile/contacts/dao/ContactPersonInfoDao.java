/*
 * Reads and writes the ContactPersonInfo table through one process-wide instance, and keeps
 * ContactCache in step with each successful write and with most single-person lookups. One uid can
 * own several rows that differ by cata; cata 8 rows are placeholders created from a name and
 * picture or from a profile, and the batch writers delete them once full rows arrive. Every read
 * turns cursor rows into ContactPersonInfo objects through the shared mapper, and the grouped
 * queries fold a person's rows into one result with their cata values summed. The batch writers
 * run inside one transaction, which is committed only when every insert has succeeded.
 */
package com.elnoren.mobile.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.contacts.ContactCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.model.PersonInfoHolder;
import com.elnoren.mobile.database.ContactDao;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class ContactPersonInfoDao extends ContactDao {
    private static final String TAG = "ContactPersonInfoDao";

    /**
     * Created lazily by getInstance and never reset, so every caller shares the same database
     * helper.
     */
    private static ContactPersonInfoDao instance;

    private ContactPersonInfoDao(Context context) {
        super(context);
    }

    /**
     * The method is synchronized so that two first calls cannot create two instances. It keeps
     * only the application context, so the singleton never holds on to the Activity or Service
     * that first asked for it.
     */
    public synchronized static ContactPersonInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactPersonInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    public List<ContactPersonInfo> listAll() {
        SQLiteDatabase db = dbHelper.readDatabase();
        // The selection "id is not null" skips rows without an id, such as placeholder rows saved
        // by savePersonBasicInfo, which writes no id column.
        Cursor cursor = db.query("ContactPersonInfo", null, "id is not null ", null, null, null, null);
        return query(cursor, mapper);
    }

    public List<ContactPersonInfo> getPersonsByCata(int cata) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("ContactPersonInfo", null, "cata=?", new String[]{cata + ""}, null, null, null);
        return query(cursor, mapper);
    }

    /**
     * A true flag returns the raw cata 1 rows. A false flag goes through queryGroupedPersons, so a
     * person stored with both cata 2 and cata 4 comes back once, with cata 6.
     */
    public List<ContactPersonInfo> getPersonsByType(boolean isContact) {
        SQLiteDatabase db = dbHelper.readDatabase();
        if (isContact) {
            Cursor cursor = db.query("ContactPersonInfo", null, "cata=?", new String[]{"1"}, null, null, null);
            return query(cursor, mapper);
        } else {
            String selection = "cata=? or cata=?";
            return queryGroupedPersons(selection, new String[]{"2", "4"});
        }


    }

    public List<ContactPersonInfo> getPersonsByCataAndDept(String cata, String dept) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("ContactPersonInfo", null, "cata=? and dept_id=?", new String[]{cata, dept}, null, null, null);
        return query(cursor, mapper);
    }

    /**
     * Counts rows, not grouped persons, so for the false flag a uid that has both a cata 2 row and
     * a cata 4 row adds two to the total. The count query yields one row, so the loop returns on
     * its first pass and closes the cursor there; the 0 fallback is reached only if no row comes
     * back.
     */
    public int countPersons(boolean isContact) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = null;
        if (isContact) {
            String sql = "select count(1) from ContactPersonInfo where cata=?";
            cursor = db.rawQuery(sql, new String[]{"1"});
        } else {
            String sql = "select count(1) from ContactPersonInfo where cata=? or cata=?";
            cursor = db.rawQuery(sql, new String[]{"2", "4"});
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            }
            cursor.close();
        }
        return 0;
    }

    /**
     * The cata<8 condition drops the cata 8 placeholder rows and any higher value, then merges the
     * remaining rows of each person.
     */
    public List<ContactPersonInfo> getNonDeletedPersons() {
        return queryGroupedPersons("cata<8", null);
    }


    // Rows sharing the same person columns are merged; their cata values are summed.
    public List<ContactPersonInfo> queryGroupedPersons(String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.readDatabase();
        String[] columns = new String[]{
                "uid", "name",
                "id", "puid",
                "nick", "phone",
                "email", "fullpinyin",
                "pic", "simplepinyin",
                "sex", "status",
                "dept", "schoolname"
        };
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]).append(",");
        }
        // The summed value is aliased back to "cata", so the mapper reads it under the same column
        // name as a plain row.
        sql.append("sum(").append("cata").append(") as ").append("cata").append(" from ").append("ContactPersonInfo");
        sql.append(" where ").append(selection);
        sql.append(" group by ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(columns[i]);
            if (i < columns.length - 1) {
                sql.append(",");
            }
        }
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
        return query(cursor, mapper);
    }

    /**
     * The cache is checked first, and only a miss reads the table; whatever get returns from the
     * cursor is handed to cachePerson, including a null result when no row matches.
     */
    public ContactPersonInfo getPersonByUid(String uid) {
        ContactPersonInfo person = ContactCache.getInstance().getPerson(uid);
        if (person == null) {
            SQLiteDatabase db = dbHelper.readDatabase();
            Cursor cursor = db.query("ContactPersonInfo", null, "uid=?", new String[]{uid}, null, null, null);
            person = get(cursor, mapper);
            ContactCache.getInstance().cachePerson(person);
        }
        return person;
    }

    /**
     * Builds an SQL IN list by hand, because the uid count varies and no placeholders are used.
     * Single quotes inside a uid are doubled, so a uid of o'b becomes 'o''b'. A null element
     * becomes the literal text 'null' through String.valueOf. A null or empty list returns a new
     * empty list without touching the database.
     */
    public List<ContactPersonInfo> getPersonsByUids(List<String> uidList) {
        if (uidList == null || uidList.isEmpty()) return new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < uidList.size(); i++) {
            String uid = uidList.get(i);
            sb.append("'").append(String.valueOf(uid).replace("'", "''")).append("'");
            if (i < (uidList.size() - 1)) {
                sb.append(",");
            }
        }
        sb.append(")");
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("ContactPersonInfo", null, "uid in " + sb.toString(), null, null, null, null);
        return query(cursor, mapper);
    }

    /**
     * The caller's list is changed in place: it is trimmed to the uids that still need loading,
     * and that same list object is then read by the background task. The caller must not change it
     * until the callback runs, and a null list throws at once. When nothing is left to load, the
     * method returns and the callback is never invoked.
     */
    public void loadPersonsAsync(List<String> uidList, final TaskCallback callback, Executor taskExecutor) {
        // The loop walks backwards so that remove(i) shifts only entries that have already been
        // visited. For example, with [a, b, c] where b is cached, removing index 1 leaves a at
        // index 0 to be checked next.
        for (int i = uidList.size() - 1; i >= 0; i--) {
            String uid = uidList.get(i);
            // A uid is dropped if the cache already holds the person or isFresh reports it. Every
            // other uid is passed to cacheUid before the background work starts.
            if (ContactCache.getInstance().getPerson(uid) != null || ContactCache.getInstance().isFresh(uid)) {
                uidList.remove(i);
            } else {
                ContactCache.getInstance().cacheUid(uid);
            }
        }


        if (uidList.isEmpty()) {
            return;
        }


        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                return loadPersons(voids);
            }

            @Override
            protected void onPostExecute(String s) {
                notifyResult(s);
            }

            protected void notifyResult(String s) {
                if (callback != null) {
                    callback.onPostExecute(s);
                }
            }

            // Runs on the executor thread. It loads every remaining uid in a single IN query,
            // caches each row found, and then calls ContactCache.remove for every requested uid,
            // whether or not a row came back for it. It always returns null, so the callback's
            // onPostExecute, which AsyncTask runs on the main thread, receives null.
            protected String loadPersons(Void... voids) {
                long st = System.currentTimeMillis();
                List<ContactPersonInfo> personList = getPersonsByUids(uidList);
                for (ContactPersonInfo info : personList) {
                    ContactCache.getInstance().cachePerson(info);
                }
                for (String uid : uidList) {
                    ContactCache.getInstance().remove(uid);
                }
                long et = System.currentTimeMillis();
                Log.d(TAG, "loadPersonListByUidsForConversation:" + (et - st) + ";   listSize:" + uidList.size() + ";" + personList.size());
                return null;
            }

        }.executeOnExecutor(taskExecutor);
    }

    public List<ContactPersonInfo> getPersonsByName(String name) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("ContactPersonInfo", null, "name=?", new String[]{name}, null, null, null);
        return query(cursor, mapper);
    }

    /**
     * The cache is searched by name before the table is read. On a miss, the row that get picks
     * from all rows with that exact name is the one cached and returned.
     */
    public ContactPersonInfo getPersonByName(String name) {
        ContactPersonInfo info = ContactCache.getInstance().findByName(name);
        if (info == null) {
            SQLiteDatabase db = dbHelper.readDatabase();
            Cursor cursor = db.query("ContactPersonInfo", null, "name=?", new String[]{name}, null, null, null);
            info = get(cursor, mapper);
            ContactCache.getInstance().cachePerson(info);
        }
        return info;
    }

    public ContactPersonInfo getPersonByPuid(String puid) {
        ContactPersonInfo info = ContactCache.getInstance().findByPuid(puid);
        if (info == null) {
            SQLiteDatabase db = dbHelper.readDatabase();
            Cursor cursor = db.query("ContactPersonInfo", null,
                    "puid=?", new String[]{puid}, null, null, null);
            info = get(cursor, mapper);
            ContactCache.getInstance().cachePerson(info);
        }
        return info;
    }

    /**
     * Reads through the read database even when it is called from inside the write transactions
     * below, and returns the row that get takes from the cursor, or whatever get yields when
     * nothing matches.
     */
    public ContactPersonInfo getPersonByUidAndCata(String uid, int cata) {
        SQLiteDatabase db = dbHelper.readDatabase();
        Cursor cursor = db.query("ContactPersonInfo", null,
                "uid=? and cata=?",
                new String[]{uid, cata + ""}, null, null, null);
        return get(cursor, mapper);
    }

    /**
     * An empty or null keyword returns null, not an empty list. Spaces become % wildcards and the
     * whole keyword is wrapped in %, so "li ming" becomes "%li%ming%" and matches "li xiao ming".
     * fullpinyin has its spaces stripped before the LIKE, so a query typed without spaces still
     * matches. The same pattern fills all seven placeholders, and the search uses grouped persons
     * that exclude cata 8 and above.
     */
    public List<ContactPersonInfo> searchPersons(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        keyword = keyword.replace(" ", "%");
        keyword = "%" + keyword + "%";
        String selection = "cata<8 and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or phone like ? or email like ?  or alias like ?  or schoolname like ?)";
        return queryGroupedPersons(selection, new String[]{keyword, keyword, keyword, keyword, keyword, keyword, keyword});
    }

    /**
     * Uses the same wildcard rules as searchPersons, but limits the rows to cata 1 when the flag
     * is true and to cata 2 or 4 otherwise, before grouping.
     */
    public List<ContactPersonInfo> searchPersonsByType(String keyword, boolean isContact) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        keyword = keyword.replace(" ", "%");
        keyword = "%" + keyword + "%";
        String selection;
        if (isContact) {
            selection = "cata =1 and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or phone like ? or email like ?  or alias like ?  or schoolname like ?)";
        } else {
            selection = "(cata =2 or cata =4) and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or phone like ? or email like ?  or alias like ?  or schoolname like ?)";
        }
        return queryGroupedPersons(selection, new String[]{keyword, keyword, keyword, keyword, keyword, keyword, keyword});
    }

    /**
     * Has no cata condition, so cata 8 placeholder rows can appear in the results, merged with any
     * other rows of the same person.
     */
    public List<ContactPersonInfo> searchAllPersons(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        keyword = keyword.replace(" ", "%");
        keyword = "%" + keyword + "%";
        String selection = "name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or phone like ? or email like ?  or alias like ?  or schoolname like ?";
        return queryGroupedPersons(selection, new String[]{keyword, keyword, keyword, keyword, keyword, keyword, keyword});
    }

    /**
     * The cache is updated whether or not the insert succeeds. SQLiteDatabase.insert returns -1 on
     * failure, and that fails the greater-than-zero test.
     */
    public boolean insertPerson(ContactPersonInfo info) {
        long ret = 0;
        SQLiteDatabase db = dbHelper.writeDatabase();
        ret = db.insert("ContactPersonInfo", null, toContentValues(info));
        ContactCache.getInstance().cachePerson(info);
        return ret > 0;

    }

    /**
     * A null or empty list returns false. Entries that are null or have an empty uid are skipped
     * without affecting the result.
     */
    public boolean saveOrUpdatePersons(List<ContactPersonInfo> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        boolean ret = true;
        SQLiteDatabase db = dbHelper.writeDatabase();
        db.beginTransaction();
        ContentValues values;
        for (ContactPersonInfo info : data) {
            if (info == null || TextUtils.isEmpty(info.getUid())) {
                continue;
            }
            values = toContentValues(info);
            // The cata 8 placeholder row of this uid is removed before the lookup, so the uid is
            // left with only its real rows.
            db.delete("ContactPersonInfo", "uid=? and cata =8", new String[]{info.getUid()});
            ContactPersonInfo old = getPersonByUidAndCata(info.getUid(), info.getCata());
            // An existing row with the same uid and cata keeps its stored status and cata. Only
            // that one row is rewritten, matched by the old cata, and its outcome does not change
            // ret. When there is no such row, a new one is inserted, and a failed insert ends the
            // loop.
            if (old != null) {
                info.setStatus(old.getStatus());
                info.setCata(old.getCata());
                ContactCache.getInstance().cachePerson(info);
                db.update("ContactPersonInfo", toContentValues(info), "uid=? and cata=?", new String[]{info.getUid(), old.getCata() + ""});
            } else {
                long rowId = db.insert("ContactPersonInfo", null, values);
                ret = rowId > 0;
            }

            if (!ret) {
                break;
            }
        }
        // When an insert fails, setTransactionSuccessful is skipped, so endTransaction rolls back
        // every delete, update and insert made in this call.
        if (ret) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return ret;
    }

    /**
     * Works like saveOrUpdatePersons, except that it first deletes the uid's row whose cata equals
     * the cata argument; that argument is concatenated into the SQL and must be numeric text. For
     * example, with cata "2" and an incoming cata 2, the existing 2 row is deleted, the lookup
     * then finds nothing, and a fresh row is inserted. With an incoming cata 4, an existing 4 row
     * is found and routed through updatePerson instead.
     */
    public boolean replacePersonsWithCata(List<ContactPersonInfo> data, String cata) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        boolean ret = true;
        SQLiteDatabase db = dbHelper.writeDatabase();
        db.beginTransaction();
        ContentValues values;
        for (ContactPersonInfo info : data) {
            if (info == null || TextUtils.isEmpty(info.getUid())) {
                continue;
            }
            values = toContentValues(info);
            db.delete("ContactPersonInfo", "uid=? and cata =" + cata, new String[]{info.getUid()});
            ContactPersonInfo old = getPersonByUidAndCata(info.getUid(), info.getCata());
            if (old != null) {
                info.setStatus(old.getStatus());
                info.setCata(old.getCata());
                // updatePerson matches on uid alone, so every row of this uid receives these
                // values, including this cata.
                updatePerson(info);
            } else {
                long rowId = db.insert("ContactPersonInfo", null, values);
                ret = rowId > 0;
            }

            if (!ret) {
                break;
            }
        }

        if (ret) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return ret;
    }

    /**
     * A null or empty list returns false. Each uid is added to the cleanup list before its insert,
     * so when an insert fails and ends the loop, the failing uid is listed as well.
     */
    public boolean insertContactsOrFriends(List<ContactPersonInfo> data) {
        long t1 = System.currentTimeMillis();

        if (data == null || data.isEmpty()) {
            return false;
        }
        boolean ret = true;
        long result = 0;
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = dbHelper.writeDatabase();
        db.beginTransaction();
        ContentValues values;
        for (int i = 0; i < data.size(); i++) {
            ContactPersonInfo info = data.get(i);
            if (info == null || TextUtils.isEmpty(info.getUid())) {
                continue;
            }
            // Double quotes inside a uid are doubled before the uid is wrapped in double quotes
            // for the IN list that follows.
            sb.append("\"").append(info.getUid().replace("\"", "\"\"")).append("\"");
            if (i < data.size()-1) {
                sb.append(",");
            }
            values = toContentValues(info);
            result = db.insert("ContactPersonInfo", null, values);
            ret = result > 0;
            if (!ret) {
                break;
            }
        }
        if (sb.length() > 0) {
            // A trailing comma appears when the last entries were skipped. For example, [A, B,
            // null] builds "A","B", and the final comma is trimmed before the parentheses are
            // added.
            if(sb.substring(sb.length()-1,sb.length()).equals(",")){
                sb.deleteCharAt(sb.length()-1);
            }
            sb.insert(0,"(");
            sb.append(")");
            // Remove the placeholder rows (cata 8) of the persons just inserted
            db.delete("ContactPersonInfo", "cata =8 and uid in " + sb.toString(), null);

        }
        // Only a run in which every insert succeeded is committed, and the placeholder delete
        // above is committed or rolled back together with the inserts.
        if (ret) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();

        long t2 = System.currentTimeMillis();
        // The logged size is the input size, which includes any skipped entries.
        Log.d(TAG, "insertAllContactOrFriends:size=" + data.size() + " ; time=" + (t2 - t1));

        return ret;
    }


    public boolean deleteFriend(String uid) {
        return dbHelper.writeDatabase().delete("ContactPersonInfo", "uid=? and cata=2", new String[]{uid}) > 0;
    }

    /**
     * The cache is updated before the write and does not depend on its outcome. The update matches
     * on uid alone and toContentValues carries cata, so every row of that uid ends up with the
     * same values, cata included. It returns false when no row has the uid.
     */
    public boolean updatePerson(ContactPersonInfo person) {
        ContactCache.getInstance().cachePerson(person);
        int row = dbHelper.writeDatabase().update("ContactPersonInfo", toContentValues(person), "uid=?", new String[]{person.getUid()});
        return row > 0;
    }

    /**
     * Whether the person exists is judged by getPersonByUid, which looks in the cache before the
     * table. A cached person therefore always goes to updatePerson, and a null person returns
     * false without touching the database.
     */
    public boolean savePerson(ContactPersonInfo person) {
        if (person == null) return false;
        ContactPersonInfo old = getPersonByUid(person.getUid());
        if (old != null) {
            return updatePerson(person);
        } else {
            return insertPerson(person);
        }
    }


    /**
     * When the uid already has rows, only name and pic are overwritten, on all of them. Otherwise
     * a new row is inserted with cata 8, which marks it as a placeholder that the batch writers
     * and cata<8 queries treat as such.
     */
    public boolean savePersonBasicInfo(String name, String uid, String pic) {
        boolean success;
        SQLiteDatabase db = dbHelper.writeDatabase();
        Cursor cursor = db.query("ContactPersonInfo", null, "uid=?", new String[]{uid}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", name);
        values.put("pic", pic);
        if (count > 0) {
            int row = db.update("ContactPersonInfo", values, "uid=?", new String[]{uid});
            success = row > 0;
        } else {
            values.put("cata", 8);
            success = db.insert("ContactPersonInfo", null, values) > 0;
        }
        return success;
    }

    /**
     * An empty uid returns false. Existing rows are updated with cata left out, because -1 is not
     * positive, so their cata stays as it was; a new row gets cata 8.
     */
    public boolean saveUserProfile(UserProfile profile) {
        if (TextUtils.isEmpty(profile.getUid())) {
            return false;
        }
        boolean success;
        SQLiteDatabase db = dbHelper.writeDatabase();
        Cursor query = db.query("ContactPersonInfo", null, "uid=?", new String[]{profile.getUid()}, null, null, null);
        int count = query.getCount();
        query.close();
        if (count > 0) {
            int row = db.update("ContactPersonInfo", profileToContentValues(profile, -1), "uid=?", new String[]{profile.getUid()});
            success = row > 0;
        } else {
            success = db.insert("ContactPersonInfo", null, profileToContentValues(profile, 8)) > 0;
        }
        // After a successful write, the stored row is read back, so the cache and the
        // PersonInfoHolder posted on the default EventBus carry every stored column, not only the
        // profile fields.
        if (success) {
            query = db.query("ContactPersonInfo", null, "uid=?", new String[]{profile.getUid()}, null, null, null);
            ContactPersonInfo info = get(query, mapper);
            ContactCache.getInstance().cachePerson(info);
            EventBus.getDefault().post(new PersonInfoHolder(info));
        }
        return success;
    }

    /**
     * Empties the whole table and removes the two stored preference keys at the same time. It
     * always returns true.
     */
    public boolean clearAll() {
        dbHelper.writeDatabase().delete("ContactPersonInfo", null, null);
        PreferenceUtil.remove(dbHelper.getAppContext(), "sp_key_friend_md5");
        PreferenceUtil.remove(dbHelper.getAppContext(), "sp_key_dept_md5");
        return true;
    }

    /**
     * Always returns true, whatever the number of rows deleted, and so do the other delete methods
     * below.
     */
    public boolean deleteByCata(int cata) {
        dbHelper.writeDatabase().delete("ContactPersonInfo", "cata =?", new String[]{cata + ""});
        return true;
    }


    public boolean deleteContactsAndFriends() {
        dbHelper.writeDatabase().delete("ContactPersonInfo", "cata =1 or cata =2 or cata =4", null);
        return true;
    }

    public boolean deleteContacts() {
        dbHelper.writeDatabase().delete("ContactPersonInfo",
                "cata =1", null);
        return true;
    }

    public boolean deleteFriends() {


        dbHelper.writeDatabase().delete("ContactPersonInfo",
                "cata =2 or cata =4", null);


        return true;
    }

    /**
     * Writes the alias to every row of the uid. Only when at least one row changed is a row read
     * back and cached.
     */
    public boolean updateAlias(String uid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = dbHelper.writeDatabase();
        boolean success = db.update("ContactPersonInfo", values, "uid=?", new String[]{uid}) > 0;
        if (success) {
            Cursor query = db.query("ContactPersonInfo", null, "uid=?", new String[]{uid}, null, null, null);
            ContactPersonInfo info = get(query, mapper);
            ContactCache.getInstance().cachePerson(info);
        }
        return success;
    }

    public boolean updatePic(String uid, String pic) {
        ContentValues values = new ContentValues();
        values.put("pic", pic);
        SQLiteDatabase db = dbHelper.writeDatabase();
        boolean success = db.update("ContactPersonInfo", values, "uid=?", new String[]{uid}) > 0;
        if (success) {
            Cursor query = db.query("ContactPersonInfo", null, "uid=?", new String[]{uid}, null, null, null);
            ContactCache.getInstance().cachePerson(get(query, mapper));
        }
        return success;
    }

    /**
     * A cached person with a non-empty alias answers directly. Otherwise every row of the uid is
     * scanned, and the first row with a non-empty alias is cached and its alias returned. For
     * example, rows with aliases "" and "x" return "x". When no row has an alias, the last row
     * scanned is cached and the method returns null.
     */
    public String getAliasByUid(String uid) {
        ContactPersonInfo info = ContactCache.getInstance().getPerson(uid);
        if (info != null && !TextUtils.isEmpty(info.getAlias())) {
            return info.getAlias();
        } else {
            info = null;
        }
        if (info == null) {
            SQLiteDatabase db = dbHelper.readDatabase();
            Cursor cursor = db.query("ContactPersonInfo", null, "uid=?", new String[]{uid}, null, null, null);
            List<ContactPersonInfo> list = query(cursor, mapper);
            if (list != null) {
                for (ContactPersonInfo p : list) {
                    if (!TextUtils.isEmpty(p.getAlias())) {
                        ContactCache.getInstance().cachePerson(p);
                        return p.getAlias();
                    }
                    info = p;
                }
            }
            if (info != null) {
                ContactCache.getInstance().cachePerson(info);
            }
        }

        return null;
    }

    /**
     * The alias is written to both the ContactPersonInfo and PersonInGroup tables, but success
     * reflects only the ContactPersonInfo update, and the cache is refreshed only in that case.
     */
    public boolean updateAliasByPuid(String puid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = dbHelper.writeDatabase();
        boolean success = db.update("ContactPersonInfo", values, "puid=?", new String[]{puid}) > 0;
        db.update("PersonInGroup", values, "puid=?", new String[]{puid});

        if (success) {
            Cursor query = db.query("ContactPersonInfo", null, "puid=?", new String[]{puid}, null, null, null);
            ContactPersonInfo info = get(query, mapper);
            ContactCache.getInstance().cachePerson(info);
        }

        return success;
    }

    /**
     * An empty puid returns null. PersonInGroup rows are searched before ContactPersonInfo rows,
     * each read through the same mapper, and the first non-empty alias found in either table is
     * cached and returned. When neither table has an alias, the last row seen across both tables
     * is cached and null is returned.
     */
    public String getAliasByPuid(String puid) {
        if(TextUtils.isEmpty(puid)){
            return null;
        }
        ContactPersonInfo info = ContactCache.getInstance().findByPuid(puid);
        if (info != null && !TextUtils.isEmpty(info.getAlias())) {
            return info.getAlias();
        } else {
            info = null;
        }

        if (info == null) {
            SQLiteDatabase db = dbHelper.readDatabase();
            Cursor cursor = db.query("PersonInGroup", null, "puid=?", new String[]{puid}, null, null, null);
            List<ContactPersonInfo> list = query(cursor, mapper);
            if (list != null) {
                for (ContactPersonInfo p : list) {
                    if (!TextUtils.isEmpty(p.getAlias())) {
                        ContactCache.getInstance().cachePerson(p);
                        return p.getAlias();
                    }
                    info = p;
                }
            }

            Cursor query = db.query("ContactPersonInfo", null, "puid=?", new String[]{puid}, null, null, null);
            list = query(query, mapper);
            if (list != null) {
                for (ContactPersonInfo p : list) {
                    if (!TextUtils.isEmpty(p.getAlias())) {
                        ContactCache.getInstance().cachePerson(p);
                        return p.getAlias();
                    }
                    info = p;
                }
            }


            if (info != null) {
                ContactCache.getInstance().cachePerson(info);
            }
        }

        return null;
    }


    /**
     * Writes the same 25 columns that the mapper reads, so a person saved and read back keeps
     * every field. Callers that need a different cata must set it on the object first.
     */
    private ContentValues toContentValues(ContactPersonInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("uid", info.getUid());
        values.put("puid", info.getPuid());
        values.put("fid", info.getFid());
        values.put("dxfid", info.getDxfid());
        values.put("ppfid", info.getPpfid());
        values.put("name", info.getName());
        values.put("nick", info.getNick());
        values.put("cata", info.getCata());
        values.put("phone", info.getPhone());
        values.put("email", info.getEmail());
        values.put("fullpinyin", info.getFullpinyin());
        values.put("simplepinyin", info.getSimplepinyin());
        values.put("dept", info.getDept());
        values.put("dept_id", info.getDeptID());
        values.put("rights", info.getRights());
        values.put("pic", info.getPic());
        values.put("type", info.getType());
        values.put("sex", info.getSex());
        values.put("status", info.getStatus());
        values.put("schoolname", info.getSchoolname());
        values.put("topsign", info.getTopsign());
        values.put("insertTime", info.getInsertTime());
        values.put("attentionTime", info.getAttentionTime());
        values.put("alias", info.getAlias());
        return values;
    }

    /**
     * Only the profile's fields are written, so an update leaves columns such as id, alias or
     * status untouched. cata is added only when it is positive, and callers pass -1 to keep the
     * stored value on update.
     */
    private ContentValues profileToContentValues(UserProfile profile, int cata) {
        ContentValues values = new ContentValues();
        values.put("uid", profile.getUid());
        values.put("puid", profile.getPuid());
        values.put("fid", profile.getFid());
        values.put("name", profile.getName());
        values.put("nick", profile.getNick());
        if (cata > 0) {
            values.put("cata", cata);
        }
        values.put("phone", profile.getPhone());
        values.put("email", profile.getEmail());
        values.put("dept", profile.getDept());
        values.put("rights", profile.getRights());
        values.put("pic", profile.getPic());
        values.put("sex", profile.getSex());
        values.put("schoolname", profile.getSchoolname());
        return values;
    }


    /**
     * A stateless, shared mapper that every query here uses, including the PersonInGroup lookup.
     * It reads each column by name through the AbstractRowMapper getters, with names that match
     * toContentValues.
     */
    public static final RowMapper<ContactPersonInfo> mapper = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
            return toPerson(cursor);
        }

        public ContactPersonInfo toPerson(Cursor cursor) throws SQLiteException {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setId(getInt(cursor, "id"));
            info.setUid(getString(cursor, "uid"));
            info.setPuid(getString(cursor, "puid"));
            info.setFid(getString(cursor, "fid"));
            info.setDxfid(getString(cursor, "dxfid"));
            info.setPpfid(getString(cursor, "ppfid"));
            info.setName(getString(cursor, "name"));
            info.setNick(getString(cursor, "nick"));
            info.setCata(getInt(cursor, "cata"));
            info.setPhone(getString(cursor, "phone"));
            info.setEmail(getString(cursor, "email"));
            info.setFullpinyin(getString(cursor, "fullpinyin"));
            info.setSimplepinyin(getString(cursor, "simplepinyin"));
            info.setDept(getString(cursor, "dept"));
            info.setDeptID(getString(cursor, "dept_id"));
            info.setRights(getString(cursor, "rights"));
            info.setPic(getString(cursor, "pic"));
            info.setType(getInt(cursor, "type"));
            info.setSex(getInt(cursor, "sex"));
            info.setStatus(getInt(cursor, "status"));
            info.setSchoolname(getString(cursor, "schoolname"));
            info.setTopsign(getInt(cursor, "topsign"));
            info.setInsertTime(getLong(cursor, "insertTime"));
            info.setAttentionTime(getLong(cursor, "attentionTime"));
            info.setAlias(getString(cursor, "alias"));

            return info;
        }

    };

}
