/*
 * Copies tables from the database of DatabaseManager into the per-feature databases on a
 * background AsyncTask, showing progress text as rows are copied. Note images go to the
 * NoteDatabaseManager database, department and person tables to the ContactDatabaseManager
 * database, and the chat group table to the ChatDatabaseManager database. Each target table is
 * emptied and refilled inside one transaction by moveTable. After every move returns, the
 * SUCCESS_KEY preference is set to true and MainTabActivity is opened in place of this screen.
 */
package com.elnoren.mobile.main.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.TableDefinition;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.contacts.dao.ContactDepartmentTable;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoTable;
import com.elnoren.mobile.chat.dao.ChatGroupTable;
import com.elnoren.mobile.database.ChatDatabaseManager;
import com.elnoren.mobile.database.ContactDatabaseManager;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.database.NoteDatabaseManager;
import com.elnoren.mobile.note.db.NoteImgsTable;
import com.elnoren.mobile.util.PreferenceUtil;

import java.util.concurrent.Executor;

public class DbDataMoveActivity extends LegacyFragmentActivity {
	public final static String SUCCESS_KEY = "SP_DB_DATA_MOVE_SUCCESS";
	/**
	 * Shared by every instance, so the migration runs on the executor from ChatExecutors rather
	 * than AsyncTask's default one.
	 */
	private static Executor executor = ChatExecutors.getExecutor();
	
	private TextView progressText;
	private DatabaseManager oldDbHelper;
	private ChatDatabaseManager contactsDbHelper;
	private ContactDatabaseManager newDbHelper;
	private NoteDatabaseManager noteDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db_data_move);
		
		progressText = (TextView) ViewUtils.findView(this, R.id.tvProgress);
		oldDbHelper = DatabaseManager.getInstance(this);
		contactsDbHelper = ChatDatabaseManager.getInstance(this);
		newDbHelper = ContactDatabaseManager.getInstance(this);
		noteDbHelper = NoteDatabaseManager.getInstance(this);
		migrateData();
	}
	
	private void migrateData() {
		AsyncTask<Void, String, String> datamigrationTask = new AsyncTask<Void, String, String>() {
			
			@Override
            protected String doInBackground(Void... voids) {
				// The source stays open across every moveTable call and is closed only after the
				// last one; closing it earlier would break the later copies.
				SQLiteDatabase fromDatabase = oldDbHelper.getReadableDatabaseSafely();
				
				SQLiteDatabase noteDatabase = noteDbHelper.getWritableDatabaseSafely();
				
				moveTable(fromDatabase, noteDatabase, new NoteImgsTable(), "正在优化笔记图片数据...");
				// Each target database is closed as soon as its own tables are copied.
				noteDatabase.close();
				
				{
					SQLiteDatabase newDatabase = newDbHelper.getWritableDatabaseSafely();
					
					moveTable(fromDatabase, newDatabase, new ContactDepartmentTable(), "正在优化通讯录部门数据...");
					moveTable(fromDatabase, newDatabase, new ContactPersonInfoTable(), "正在优化通讯录人员数据...");
					newDatabase.close();
				}
				
				{
					SQLiteDatabase newDatabase = contactsDbHelper.getWritableDatabaseSafely();
					
					moveTable(fromDatabase, newDatabase, new ChatGroupTable(), "正在聊天群人员数据...");
					newDatabase.close();
				}
				
				fromDatabase.close();
                return null;
            }

            private void moveTable(SQLiteDatabase fromDatabase, SQLiteDatabase toDatabase, TableDefinition table, String progressPrefix) {
				String tableName = table.getTableName();
				// Column names come from the source table, so the target must have columns with
				// the same names.
				String[] columns = DbTableHelper.getColumnNames(fromDatabase, tableName);
				Cursor cursor = fromDatabase.query(tableName, null,null,null,null,null,null);
				int total = cursor.getCount();
				toDatabase.beginTransaction();
				// The target table is emptied first, inside the transaction, so a rerun replaces
				// its rows rather than adding duplicates.
				toDatabase.delete(tableName, null, null);
				int tick = 0;
				while (cursor.moveToNext()) {
					ContentValues values = new ContentValues();
					for (String column : columns) {
						// Every cell is read with getString and stored as a string, so the target
						// column's SQLite type affinity decides the stored type.
						values.put(column, cursor.getString(cursor.getColumnIndex(column)));
					}

					toDatabase.insert(tableName, null, values);
					++tick;
					// Progress is published every ten rows: with 25 rows the text shows "10/25"
					// and "20/25", and a table under ten rows shows no count at all.
					if(tick % 10 == 0) {
						publishProgress(progressPrefix + " " + tick + "/" + total);
					}
				}
				
				cursor.close();
				toDatabase.setTransactionSuccessful();
				toDatabase.endTransaction();
				
			}

			@Override
			protected void onProgressUpdate(String... values) {
				// Runs on the UI thread, so the TextView can be updated directly with the latest
				// message.
				progressText.setText(values[0]);
			}
			
			@Override
            protected void onPostExecute(String s) {
				progressText.setText("所有数据优化完成!");
				// Written only after doInBackground has returned from all four table moves.
				PreferenceUtil.putValue(DbDataMoveActivity.this, SUCCESS_KEY, true);
				Intent intent = new Intent(DbDataMoveActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
            }
		};
		
		datamigrationTask.executeOnExecutor(executor);
	}
}
