/*
 * Reads and writes department rows in the contact_department SQLite table through one shared DAO
 * instance. Rows are turned into ContactsDepartmentInfo by column name through ROW_MAPPER, and
 * turned back into rows by toContentValues, using the same eight columns both ways. Each method
 * takes a database handle from the inherited contactDatabase, then passes the cursor to the
 * inherited query, get or exist helpers. The custom column, compared against 1, splits rows into
 * two groups, and the list, search and delete methods filter on each group separately.
 */
package com.elnoren.mobile.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.database.ContactDao;

import java.util.List;

public class DepartmentDao extends ContactDao {
	
	private static DepartmentDao instance;
	
	/**
	 * Shared mapper that reads id, name, level, pid, type, custom, creatorid and usercount by
	 * column name. These names must match the ones written by toContentValues.
	 */
	public static final RowMapper<ContactsDepartmentInfo> ROW_MAPPER = new AbstractRowMapper<ContactsDepartmentInfo>() {
		@Override
		public ContactsDepartmentInfo mapRow(Cursor cursor) throws SQLiteException {
			return toDepartment(cursor);
		}
		public ContactsDepartmentInfo toDepartment(Cursor c) throws SQLiteException {
			ContactsDepartmentInfo department = new ContactsDepartmentInfo();
			department.setId(getString(c, "id"));
			department.setName(getString(c, "name"));
			department.setLevel(getInt(c, "level"));
			department.setPid(getString(c, "pid"));
			department.setType(getInt(c, "type"));
			department.setCustom(getInt(c, "custom"));
			department.setCreatorid(getInt(c, "creatorid"));
			department.setUsercount(getInt(c, "usercount"));
			return department;
		}
	};
	
	private DepartmentDao(Context context){
		super(context);
		// Requests a writable database once, when the singleton is built and before any query
		// runs.
		contactDatabase.getWritableDb();
	}
	
	public static synchronized DepartmentDao getInstance(Context context){
		if(instance == null){
			// Keeps the application context instead of the caller's, so the singleton does not
			// hold on to an Activity.
			instance = new DepartmentDao(context.getApplicationContext());
		}
		return instance;
	}
	
	public List<ContactsDepartmentInfo> listAll(){
		SQLiteDatabase db = contactDatabase.getReadableDb();
		Cursor c = db.query(getTableName(), null, null, null, null, null, null);
		return query(c, ROW_MAPPER);
	}
	
	public List<ContactsDepartmentInfo> listDepartments(boolean custom){
		SQLiteDatabase db = contactDatabase.getReadableDb();
		Cursor c;
		// custom true selects level-1 rows whose custom value is anything but 1. custom false
		// selects level-1 rows whose custom value equals 1.
		if(custom){
			c = db.query(getTableName(), null, "level=? and custom!=?", new String[]{"1","1"}, null, null, null);
		}else{
			c = db.query(getTableName(), null, "level=? and custom=?", new String[]{"1","1"}, null, null, null);
		}
		return query(c, ROW_MAPPER);
	}
	
	public List<ContactsDepartmentInfo> searchByName(String name, boolean custom){
		// Each space becomes a LIKE wildcard, so "ab cd" turns into "%ab%cd%" and matches names
		// with ab followed later by cd. name must be non-null, or replace throws.
		String newName = name.replace(" ", "%");
		String sql = "%"+newName+"%";
		SQLiteDatabase db = contactDatabase.getReadableDb();
		Cursor c;
		// The custom flag filters the same way as in listDepartments, but without the level
		// restriction.
		if(custom){
			c = db.query(getTableName(), null, "name  like ?  and custom!=?", new String[]{sql,"1"}, null, null, null);
		}else{
			c = db.query(getTableName(), null, "name  like ?  and custom=?", new String[]{sql,"1"}, null, null, null);
		}
		return query(c, ROW_MAPPER);
	}
	
	public List<ContactsDepartmentInfo> listByPid(String pid){
		SQLiteDatabase db = contactDatabase.getReadableDb();
		Cursor c = db.query(getTableName(), null, "pid=?", new String[]{pid}, null, null, null);
		return query(c, ROW_MAPPER);
	}
	
	public ContactsDepartmentInfo findById(String id){
		SQLiteDatabase db = contactDatabase.getReadableDb();
		Cursor c = db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
		return get(c, ROW_MAPPER);
	}
	
	public boolean deleteById(String id){
		SQLiteDatabase db = contactDatabase.getReadableDb();
		// True only if at least one row had this id.
		int result = db.delete(getTableName(), getIdWhereClause(), new String[]{id});
		return result > 0;
	}
	
	public boolean deleteAll(){
		SQLiteDatabase db = contactDatabase.getWritableDb();
		// Returns true whether or not any rows existed.
		db.delete(getTableName(), null, null);
		return true;
	}
	
	public boolean deleteNonCustom(){
		SQLiteDatabase db = contactDatabase.getWritableDb();
		db.delete(getTableName(), "custom!=?", new String[]{"1"});
		return true;
	}
	
	public boolean deleteCustom(){
		SQLiteDatabase db = contactDatabase.getWritableDb();
		db.delete(getTableName(), "custom=?", new String[]{"1"});
		return true;
	}
	
	public boolean updateDepartment(ContactsDepartmentInfo department){
		SQLiteDatabase db = contactDatabase.getWritableDb();
		ContentValues cv = toContentValues(department);
		// Writes all eight columns, including id, to the row whose id matches. Returns false if no
		// row has that id.
		int result = db.update(getTableName(), cv, getIdWhereClause(), new String[]{department.getId()});
		return result > 0;
	}
	
	public boolean insertDepartment(ContactsDepartmentInfo department){
		SQLiteDatabase db = contactDatabase.getWritableDb();
		ContentValues cv = toContentValues(department);
		long did = db.insert(getTableName(), null, cv);
		// SQLite insert returns -1 on failure, so only a positive row id counts as success.
		return did > 0L;
	}
	
	public boolean insertAll(List<ContactsDepartmentInfo> departments){
		SQLiteDatabase db = contactDatabase.getWritableDb();
		// All inserts share one transaction. At the first failed insert the loop stops, and
		// endTransaction without setTransactionSuccessful rolls back every row inserted so far. An
		// empty list commits nothing and returns true.
		db.beginTransaction();
		boolean success = true;
		for(ContactsDepartmentInfo department:departments){
			ContentValues cv = toContentValues(department);
			long did = db.insert(getTableName(), null, cv);
			if(did > 0L){
				continue;
			}else{
				success = false;
				break;
			}
		}
		if(success){
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		return success;
	}
	
	public boolean save(ContactsDepartmentInfo department){
		// Chooses update or insert through a separate existence query on id, so the check and the
		// write run as two statements.
		if(exists(department.getId())){
			return updateDepartment(department);
		}else{
			return insertDepartment(department);
		}
	}
	
	/**
	 * Column names here must match the ones read in ROW_MAPPER.
	 */
	private ContentValues toContentValues(ContactsDepartmentInfo department){
		ContentValues cv = new ContentValues();
		cv.put("id", department.getId());
		cv.put("name", department.getName());
		cv.put("level", department.getLevel());
		cv.put("pid", department.getPid());
		cv.put("type", department.getType());
		cv.put("custom", department.getCustom());
		cv.put("creatorid", department.getCreatorid());
		cv.put("usercount", department.getUsercount());
		return cv;
	}
	
	public boolean exists(String id){
		SQLiteDatabase db = contactDatabase.getReadableDb();
		Cursor c = db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
		return exist(c);
	}
	
	private String getTableName(){
		return "contact_department";
	}
	
	private String getIdWhereClause(){
		return "id = ?";
	}
}
