/*
 * Reads and writes reminders in the SQLite table RemindTable, opened through RemindDbHelper. Each
 * method opens its own database handle, runs one query or change, and closes the cursor and handle
 * before returning, so nothing stays open between calls. Rows become RemindBean objects column by
 * column, with noteJsonString and needNoti set after construction where they are read. The insert
 * and several queries scope rows to the account value RemindConstants.tempPath, while lookups by
 * id or create time and getAllUnread ignore the account. Deleting by id also removes the matching
 * rows of imageAttTable.
 */
package com.elnoren.reminder.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reminder.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

public class RemindDao {
    /**
     * Opens the database for every call; one helper is created per DAO.
     */
    private RemindDbHelper dbHelper ;
    private Context context ;


    public RemindDao(Context context)
    {
        dbHelper = new RemindDbHelper(context) ;
        this.context = context ;
    }
    /**
     * A null or empty list does nothing. Each element goes through insert, which opens and closes
     * the database per row, so there is no shared transaction. The ids insert returns are dropped,
     * so the beans in the list keep whatever id they already had.
     */
    public void insertAll(List<RemindBean> list){
        if (list!=null&&list.size()>0)
        {
            for (RemindBean e :list) {
                insert(e) ;
            }
        }
    }
    /**
     * Returns the new row id as an int. SQLiteDatabase.insert returns -1 when the row cannot be
     * written, and that -1 passes through unchanged.
     */
    public int insert(RemindBean remind) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // 添加数据，根据列名（第一个参数）找到该列然后将后面（第二个参数）的值添加进去

        values.put("createTime", remind.getCreatTime());
        values.put("happenTime", remind.getHappenTime());
        values.put("remindTime", remind.getRemindTime());
        values.put("remindContent", remind.getRemindContent());
        values.put("isRead", remind.getIsRead());
        // New reminders always start unflagged, whatever the bean holds; only setRedFlag and
        // clearRedFlags change this column afterwards.
        values.put("redFlag", 0);
        values.put("noteJsonString", remind.getNoteJsonString());
        // The account column is taken from the shared constant rather than the bean.
        // getFirstUnread, searchByContent, countRedFlagged and getByNoteJson filter on the same
        // constant, so they find this row.
        values.put("account", RemindConstants.tempPath);
        values.put("needNoti", remind.getNeedNoti());

        // 参数用途：表名；当插入一行，某一列数据为空时，自动填充为NULL；ContentValues对象
        // 返回主键，即该行的ID
        Long Id = db.insert("RemindTable", null, values);
        db.close();
        // intValue keeps the low 32 bits of the row id; small ids and -1 come back unchanged.
        return new Long(Id).intValue();
    }

    /**
     * Returns only the number of RemindTable rows removed; the image rows deleted below are not
     * counted. The result is 0 when no reminder has that id.
     */
    public int deleteById(int remindId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // 删除条件以及条件中所用到的参数
        String whereClause = "remindId" +" = ?";
        String[] whereArgs = {remindId+""} ;

        int rows = db.delete("RemindTable", whereClause, whereArgs) ;

        // 删除对应ReminderId的所有配图
        String whereClause2 = "reminderId" +" = ?";
        String[] whereArgs2 = {remindId+""} ;
        // The image rows are deleted whether or not a reminder row matched above.
        db.delete("imageAttTable", whereClause2, whereArgs2) ;

        db.close();
        return rows;            // 返回删除的行数
    }

    /**
     * Removes every reminder row with this create time, across all accounts. Rows in imageAttTable
     * are not touched here, unlike deleteById.
     */
    public int deleteByCreateTime(Long createTime){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // 删除条件以及条件中所用到的参数
        String whereClause = "createTime" +" = ?";
        String[] whereArgs = {createTime+""} ;

        int rows = db.delete("RemindTable", whereClause, whereArgs) ;
        
        db.close();
        return rows;            // 返回删除的行数
    }
    /**
     * Rewrites the content columns of the row whose remindId equals the bean's id. redFlag and
     * account are not in the values, so a reminder's flag and account survive edits. Returns the
     * number of rows changed, 0 when the id is not stored.
     */
    public int update(RemindBean remind) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        // 添加数据，根据列名（第一个参数）找到该列然后将后面（第二个参数）的值添加进去

        values.put("createTime", remind.getCreatTime());
        values.put("happenTime", remind.getHappenTime());
        values.put("remindTime", remind.getRemindTime());
        values.put("remindContent", remind.getRemindContent());
        values.put("isRead", remind.getIsRead());
        values.put("noteJsonString", remind.getNoteJsonString());
        values.put("needNoti", remind.getNeedNoti());

        // 更新条件以及条件中所用到的参数
        String whereClause = "remindId"+"=?";
        String[] whereArgs = {remind.getId()+""};

        // 参数用途：表名；新数据；WHERE内容；WHERE中占位符 ？所表示的内容（可选）
        int rows = db.update("RemindTable", values, whereClause, whereArgs);
        db.close();
        return rows;
    }

    /**
     * Returns null when no row has this id. The bean is built with the id passed in, not one read
     * from the cursor, and redFlag and account are not loaded. Because the loop overwrites remind
     * on each row, the last matching row wins if more than one matches.
     */
    public RemindBean getById(int remindId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead",  "noteJsonString"
                 ,  "needNoti"};
        // 查询的列 // WHERE ？=？ // 占位符所表示的数据 // GROUP BY一行，多值为一行 // 每个组的过滤条件
        // // 排列方式
        Cursor cursor = db.query("RemindTable", columns, "remindId"+ "=?",
                new String[] { remindId+""}, null, null, null);
        RemindBean remind = null;

        while(cursor.moveToNext()){
            Long creatTime = cursor.getLong(cursor.getColumnIndex("createTime")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            remind = new RemindBean(remindId,creatTime,happenTime,remindTime,remindeContent,isRead) ;

            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString")) ;
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti")) ;
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

        }
        cursor.close();
        db.close();
        return remind;
    }

    /**
     * Only unread rows of the current account qualify. noteJsonString and needNoti are not
     * selected, so the returned bean lacks them. Returns null when nothing matches.
     */
    public RemindBean getFirstUnread(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead" };
        String selection = "isRead" + "=? and "+ "account"+"=?";
        String[] selectionArgs = {0+"",RemindConstants.tempPath};

        // Sorting by happenTime descending makes the "first" row the one with the latest happen
        // time; for unread rows with happenTime 100 and 200, the one with 200 is returned.
        Cursor cursor = db.query("RemindTable", columns, selection,selectionArgs, null, null, "happenTime"+" desc");
        RemindBean remind = null;

        if (cursor.moveToFirst()){
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId")) ;
            Long creatTime = cursor.getLong(cursor.getColumnIndex("createTime")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            remind = new RemindBean(remindId,creatTime,happenTime,remindTime,remindeContent,isRead) ;
        }
        cursor.close();
        db.close();
        return remind;
    }
    /**
     * Create time serves as a lookup key for RemindHelper. The bean's create time is the argument
     * itself rather than the column. The last matching row wins, and the result is null when none
     * matches; no account filter applies.
     */
    public RemindBean getByCreateTime(Long createTime){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead",  "noteJsonString"
                ,  "needNoti"};

        // 查询的列 // WHERE ？=？ // 占位符所表示的数据 // GROUP BY一行，多值为一行 // 每个组的过滤条件
        // // 排列方式
        Cursor cursor = db.query("RemindTable", columns, "createTime"+ "=?",
                new String[] { createTime+""}, null, null, null);

        RemindBean remind = null;

        while(cursor.moveToNext()){
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            remind = new RemindBean(remindId,createTime,happenTime,remindTime,remindeContent,isRead) ;

            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString")) ;
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti")) ;
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);
        }
        cursor.close();
        db.close();
        return remind;
    }

    /**
     * Filters by the account given here, not the shared constant. No order is requested, so the
     * list follows whatever order SQLite returns. An empty list, never null, comes back when
     * nothing matches.
     */
    public ArrayList<RemindBean> getByAccountAndRead(String account , int isRead) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<RemindBean> list = new ArrayList<RemindBean>() ;


        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead",  "noteJsonString"
                ,  "needNoti"};
        String selection = "account"+"=? and "+ "isRead" + "=?";
        String[] selectionArgs = {account,isRead+""};   // 那个人的已读/未读提醒

        Cursor cursor = db.query("RemindTable", columns, selection,selectionArgs, null, null, null);
        while(cursor.moveToNext()){
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId")) ;

            Long creatTime = cursor.getLong(cursor.getColumnIndex("createTime")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int remind_isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            RemindBean remind = new RemindBean(remindId,creatTime,happenTime,remindTime,remindeContent,remind_isRead) ;
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString")) ;
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti")) ;
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);
            list.add(remind) ;
        }
        cursor.close();
        db.close();
        return list ;
    }

    /**
     * Finds reminders of the current account whose remindContent contains the given text. With
     * SQLite's default LIKE, the match ignores case for ASCII letters, and % or _ inside the text
     * act as wildcards. Returns an empty list when nothing matches.
     */
    public  ArrayList<RemindBean> searchByContent(String content)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<RemindBean> list = new ArrayList<RemindBean>() ;


        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead"  ,  "noteJsonString"
                ,  "needNoti"};
        String selection = "remindContent" +" like ? and "+"account"+"=?";
        // Wraps the text in % on both sides for a substring match: "tea" becomes "%tea%", which
        // matches "green tea at five".
        String[] selectionArgs = {"%"+content+"%",RemindConstants.tempPath};
        // In time order, as the result list gives a day its date only on the first of its rows.
        Cursor cursor = db.query("RemindTable", columns, selection,selectionArgs, null, null, "happenTime");

        while(cursor.moveToNext()){
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId")) ;

            Long creatTime = cursor.getLong(cursor.getColumnIndex("createTime")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int remind_isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            RemindBean remind = new RemindBean(remindId,creatTime,happenTime,remindTime,remindeContent,remind_isRead) ;
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString")) ;
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti")) ;
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

            list.add(remind) ;
        }
        cursor.close();
        db.close();
        return list ;
    }


    /**
     * Changes only the isRead column of one row and returns how many rows were updated, 0 when the
     * id is not stored.
     */
    public int updateReadState(int remindId,int isRead) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();


        ContentValues values = new ContentValues();
        values.put("isRead", isRead);

        // 更新条件以及条件中所用到的参数
        String whereClause = "remindId"+"=?";
        String[] whereArgs = {remindId+""};

        // 参数用途：表名；新数据；WHERE内容；WHERE中占位符 ？所表示的内容（可选）
        int rows = db.update("RemindTable", values, whereClause, whereArgs) ;
        db.close();
        return new Long(rows).intValue() ;
    }

    /**
     * 获取提醒的小红旗标志，查不到时返回1
     */
    public int getRedFlag(int remindId) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"redFlag"} ;

        Cursor cursor = db.query("RemindTable", columns, "remindId" + " = ?",
                new String[] { remindId+""}, null, null, null);
        // This default is kept when no row has the id. The lookup does not filter by account.
        int redflag = 1;
        if (cursor.moveToFirst()){
            redflag = cursor.getInt(cursor.getColumnIndex("redFlag")) ;
        }
        cursor.close();
        db.close();
        return redflag;
    }

    /**
     * 设置提醒的小红旗标识
     */
    public int setRedFlag(int remindId , int redFlag) {
        // Writes only redFlag for one row; a return of 0 means no row has that id.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("redFlag", redFlag);
        String whereClause = "remindId"+"=?";
        String[] whereArgs = {remindId+""};
        int rows = db.update("RemindTable", values, whereClause, whereArgs);
        db.close();
        return new Long(rows).intValue();
    }

    /**
     * Writes only needNoti for one row and returns the updated row count, 0 when the id is not
     * stored.
     */
    public int setNeedNoti(int remindId,int needNoti){
        SQLiteDatabase db = dbHelper.getReadableDatabase() ;
        ContentValues values = new ContentValues();
        values.put("needNoti", needNoti);
        String whereClause = "remindId"+"=?";
        String[] whereArgs = {remindId+""};
        int rows = db.update("RemindTable", values, whereClause, whereArgs);
        db.close();
        return new Long(rows).intValue();
    }
    /**
     * 清空所有提醒的小红旗标识
     */
    public int clearRedFlags() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("redFlag", 0);
        // With no WHERE clause, every row of every account is reset. The returned count is the
        // size of the whole table, not just the rows that were flagged.
        int rows = db.update("RemindTable", values, null, null) ;
        db.close();
        return new Long(rows).intValue() ;
    }

    /**
     * 返回当前账号带小红旗标识的提醒数量
     */
    public int countRedFlagged() {
        // Counts by fetching the matching rows and reading the cursor size. Only rows whose flag
        // is exactly 1 and whose account equals the shared constant are counted.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"redFlag"} ;
        String queryString = "redFlag"+"=? and "+ "account"+"=?";
        String[] queryParams = {"1",RemindConstants.tempPath};
        Cursor cursor = db.query("RemindTable", columns, queryString,
                queryParams, null, null, null);
        int count = cursor.getCount() ;
        cursor.close();
        db.close();
        return count;
    }


    /**
     * 通过笔记json字符串判断提醒是否存在
     */
    public RemindBean getByNoteJson(String noteJson){
        // Matches any reminder of the current account whose stored note JSON contains the given
        // string. When several rows match, the loop keeps the last one the cursor yields. Returns
        // null when none matches.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead",  "noteJsonString"
                ,  "needNoti"};

        String queryString = "noteJsonString"+" like ? and "+ "account"+"=?";
        // The argument becomes a LIKE pattern with % on each side, so % or _ inside it act as
        // wildcards.
        String[] queryParams = {"%"+noteJson+"%",RemindConstants.tempPath};
        Cursor cursor = db.query("RemindTable", columns, queryString,
                queryParams, null, null, null);

        RemindBean remind = null;

        while(cursor.moveToNext()){
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId")) ;
            Long creatTime = cursor.getLong(cursor.getColumnIndex("createTime")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            remind = new RemindBean(remindId,creatTime,happenTime,remindTime,remindeContent,isRead) ;
            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString")) ;
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti")) ;
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);
        }
        cursor.close();
        db.close();
        return remind;
    }

    /**
     * 返回所有未读提醒
     */
    public ArrayList<RemindBean> getAllUnread(){
        // Unlike getFirstUnread, this has no account filter and no ordering. It returns an empty
        // list when every reminder is read.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<RemindBean> list = new ArrayList<RemindBean>() ;

        String[] columns = {"remindId","createTime","happenTime", "remindTime", "remindContent" , "isRead", "noteJsonString"
                ,  "needNoti"};
        String selection = "isRead" + "=?";
        // isRead 0 marks unread, the same value getFirstUnread uses.
        String[] selectionArgs = {0+""};   // 未读提醒

        Cursor cursor = db.query("RemindTable", columns, selection,selectionArgs, null, null, null);
        while(cursor.moveToNext()){
            int remindId = cursor.getInt(cursor.getColumnIndex("remindId")) ;

            Long creatTime = cursor.getLong(cursor.getColumnIndex("createTime")) ;
            Long happenTime = cursor.getLong(cursor.getColumnIndex("happenTime")) ;
            Long remindTime = cursor.getLong(cursor.getColumnIndex("remindTime")) ;
            int remind_isRead = cursor.getInt(cursor.getColumnIndex("isRead")) ;
            String remindeContent = cursor.getString(cursor.getColumnIndex("remindContent")) ;

            RemindBean remind = new RemindBean(remindId,creatTime,happenTime,remindTime,remindeContent,remind_isRead) ;

            String noteJsonString = cursor.getString(cursor.getColumnIndex("noteJsonString")) ;
            int needNoti = cursor.getInt(cursor.getColumnIndex("needNoti")) ;
            remind.setNoteJsonString(noteJsonString);
            remind.setNeedNoti(needNoti);

            list.add(remind) ;
        }
        cursor.close();
        db.close();
        return list ;
    }
}
