/*
 * Stores the attendees of a meeting (account, mute flag, role) in the table defined by
 * MeetingUserColumns and reads them back as maps keyed by account. The constructor opens one
 * writable connection through MeetingDBHelper, and every method uses it. After closeDB runs from
 * finalize, each method finds mDb null and returns 0 or an empty map. syncAllUserInfos replaces
 * the whole table with a new member list and keeps each known member's stored mute flag and role.
 */
package com.calvodor.multiVoice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.impl.RKCloudMeetingUserBeanImpl;
import com.calvodor.foundation.common.util.RKCloudLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingDao {
	private static final String TAG = "MeetingDao";

	private SQLiteDatabase mDb;
	private MeetingDBHelper mDbHelper;
	private Context mContext;

	public MeetingDao(Context context) {
		super();
		mDbHelper = new MeetingDBHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		this.mContext = context;
	}
	
	/**
	 * Both fields are set to null after closing, so later calls take the early-return path.
	 */
	private void closeDB() {
		if (this.mDb != null) {
			mDb.close();
			mDb = null;
		}
		
		if (this.mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * finalize时，关闭数据库连接
	 */
	@Override
	protected void finalize() throws Throwable {
		RKCloudLog.d(TAG, "-----------------start finalize---------------------------");
		closeDB();
		super.finalize();
		RKCloudLog.d(TAG, "-----------------end finalize---------------------------");
	}

	/**
	 * Returns the number of rows deleted, or 0 when the database is closed or the delete throws.
	 */
	public long clearAllDatas() {
		long result = 0;
		if (null == mDb) {
			return result;
		}

		try {
			result = mDb.delete(MeetingUserColumns.TABLE_NAME, null, null);
		} catch (Exception e) {
			RKCloudLog.w(TAG, "clearAllDatas--exception info:" + e.getMessage());
			result = 0;
		}
		return result;
	}

	/**
	 * 删除单个用户信息
	 */
	public long delUser(String account) {
		// The match goes through the NOCASE primary key, so "Bob" also deletes "bob". Returns the
		// number of rows deleted, which is 0 if none matched.
		long result = 0;
		if (null == mDb) {
			return result;
		}

		try {
			result = mDb.delete(MeetingUserColumns.TABLE_NAME, String.format("%s=?", MeetingUserColumns.ACCOUNT),
					new String[] { account});
		} catch (Exception e) {
			RKCloudLog.w(TAG, "clearAllDatas--exception info:" + e.getMessage());
			result = 0;
		}
		return result;
	}

	/**
	 * add meeting user
	 */
	public long addUser(RKCloudMeetingUserBeanImpl userBean) {
		// Inserts one row from the bean's account, its mute flag stored as 1 or 0, and its role.
		long result = 0;
		if (null == mDb) {
			return result;
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put(MeetingUserColumns.ACCOUNT, userBean.getAttendeeAccount());
		contentValues.put(MeetingUserColumns.IS_MUTE, userBean.isMute() ? 1 : 0);
		contentValues.put(MeetingUserColumns.ROLE, userBean.role);
		

		try {
			// SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, for
			// example for an account already stored. Callers can therefore get -1 as well as a row
			// id, and 0 if an exception is dropped here.
			result = mDb.insert(MeetingUserColumns.TABLE_NAME, null, contentValues);
		} catch (Exception ex) {
		}
		return result;
	}

	/***
	 * 更新用户信息
	 */
	public long updateUser(String userAccount, ContentValues contentValues) {
		// contentValues holds only the columns to change. Returns the number of rows updated,
		// which is 0 for an unknown account or a failure.
		long result = 0;
		if (null == mDb) {
			return result;
		}

		try {
			result = mDb.update(MeetingUserColumns.TABLE_NAME, contentValues, String.format("%s=?", MeetingUserColumns.ACCOUNT), new String[] { userAccount });
			RKCloudLog.d(TAG, "updateUser--result:" + result);
		} catch (Exception e) {
			RKCloudLog.w(TAG, "updateUser--exception info:" + e.getMessage());
			result = 0;
		}
		return result;
	}

	/***
	 * 同步本地数据库和成员
	 */
	public long syncAllUserInfos(List<RKCloudMeetingUserBeanImpl> userBeans) {
		long result = 0;
		if (null == mDb) {
			return result;
		}

		// Old mute flags and roles are read before the delete, because the table is empty
		// afterwards.
		Map<String, RKCloudMeetingUserBeanImpl> oldUsers = queryAllUsers();

		mDb.beginTransaction();

		try {
			// If any insert throws, the transaction rolls back, the old rows remain and the
			// count is reset to 0.
			mDb.delete(MeetingUserColumns.TABLE_NAME, null, null);

			for (RKCloudMeetingUserBeanImpl userBean : userBeans) {
				// This lookup is an exact-case HashMap match, while the table compares accounts
				// without regard to case. A matching old entry overwrites the caller's bean, so
				// the passed-in objects come back holding the stored mute flag and role.
				RKCloudMeetingUserBeanImpl tempUserBean = oldUsers.get(userBean.getAttendeeAccount());
				if (null != tempUserBean)
				{
					userBean.setMute(tempUserBean.isMute());
					userBean.role = tempUserBean.role;
				}

				ContentValues contentValues = new ContentValues();
				contentValues.put(MeetingUserColumns.ACCOUNT, userBean.getAttendeeAccount());
				contentValues.put(MeetingUserColumns.IS_MUTE, userBean.isMute() ? 1 : 0);
				contentValues.put(MeetingUserColumns.ROLE, userBean.role);

				// Only inserts that return a row id above 0 are counted. A duplicate account in
				// the list gets -1 and is skipped without ending the transaction. Example:
				// accounts a, b, a give a result of 2 and two rows.
				long count = mDb.insert(MeetingUserColumns.TABLE_NAME, null, contentValues);
				if (count > 0) {
					result++;
				}
			}

			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			RKCloudLog.w(TAG, "sync all user infos--exception info:" + e.getMessage());
			result = 0;
		} finally {
			mDb.endTransaction();
		}
		RKCloudLog.d(TAG, "sync all user infos--count:" + result);
		return result;
	}

	/**
	 * 获取所有的用户
	 */
	public Map<String, RKCloudMeetingUserBeanImpl> queryAllUsers() {
		// Never returns null. The map is empty when the database is closed, the table is empty or
		// the query fails before any row is read. If reading fails partway, the rows already read
		// are kept.
		Map<String, RKCloudMeetingUserBeanImpl> infos = null;
		Cursor c = null;

		if (null == mDb) {
			return new HashMap<String, RKCloudMeetingUserBeanImpl>();
		}

		try {
			c = mDb.query(MeetingUserColumns.TABLE_NAME, null, null,
					null, null, null, null);
			if (null != c && c.getCount() > 0) {
				infos = new HashMap<String, RKCloudMeetingUserBeanImpl>(c.getCount());
				Map<String, Integer> tempPositionMap = new HashMap<String, Integer>();

				c.moveToFirst();
				boolean isFirst = true;
				while (!c.isAfterLast()) {

					// 只执行一次
					if (isFirst) {
						tempPositionMap.put(MeetingUserColumns.ACCOUNT, c.getColumnIndex(MeetingUserColumns.ACCOUNT));
						tempPositionMap.put(MeetingUserColumns.IS_MUTE, c.getColumnIndex(MeetingUserColumns.IS_MUTE));
						tempPositionMap.put(MeetingUserColumns.ROLE, c.getColumnIndex(MeetingUserColumns.ROLE));
						isFirst = false;
					}

					RKCloudMeetingUserBeanImpl rkcloudMeetingUsersImpl = new RKCloudMeetingUserBeanImpl();
					rkcloudMeetingUsersImpl.setAttendeeAccount(c.getString(tempPositionMap.get(MeetingUserColumns.ACCOUNT)));
					rkcloudMeetingUsersImpl.setMute((1 == c.getInt(tempPositionMap.get(MeetingUserColumns.IS_MUTE))));
					rkcloudMeetingUsersImpl.role = c.getInt(tempPositionMap.get(MeetingUserColumns.ROLE));

					infos.put(rkcloudMeetingUsersImpl.getAttendeeAccount(), rkcloudMeetingUsersImpl);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "queryAllUsers--exception info:" + e.getMessage());
		} finally {
			if (null != c) {
				c.close();
			}
		}

		if (null == infos) {
			infos = new HashMap<String, RKCloudMeetingUserBeanImpl>();
		}
		return infos;
	}
	
	/**
	 * Works like queryAllUsers, but reads only account and mute. Each bean's role keeps the value
	 * a new RKCloudMeetingUserBeanImpl starts with, and the map values are typed as
	 * RKCloudMeetingUserBean.
	 */
	public Map<String, RKCloudMeetingUserBean> queryAllUserBeans() {
		Map<String, RKCloudMeetingUserBean> infos = null;
		Cursor c = null;

		if (null == mDb) {
			return new HashMap<String, RKCloudMeetingUserBean>();
		}

		try {
			c = mDb.query(MeetingUserColumns.TABLE_NAME, null, null,
					null, null, null, null);
			if (null != c && c.getCount() > 0) {
				infos = new HashMap<String, RKCloudMeetingUserBean>(c.getCount());
				Map<String, Integer> tempPositionMap = new HashMap<String, Integer>();

				c.moveToFirst();
				boolean isFirst = true;
				while (!c.isAfterLast()) {

					// 只执行一次
					if (isFirst) {
						tempPositionMap.put(MeetingUserColumns.ACCOUNT, c.getColumnIndex(MeetingUserColumns.ACCOUNT));
						tempPositionMap.put(MeetingUserColumns.IS_MUTE, c.getColumnIndex(MeetingUserColumns.IS_MUTE));
						isFirst = false;
					}

					RKCloudMeetingUserBeanImpl userBean = new RKCloudMeetingUserBeanImpl();
					userBean.setAttendeeAccount(c.getString(tempPositionMap.get(MeetingUserColumns.ACCOUNT)));
					userBean.setMute((1 == c.getInt(tempPositionMap.get(MeetingUserColumns.IS_MUTE))));

					infos.put(userBean.getAttendeeAccount(), userBean);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "queryAllUsers--exception info:" + e.getMessage());
		} finally {
			if (null != c) {
				c.close();
			}
		}

		if (null == infos) {
			infos = new HashMap<String, RKCloudMeetingUserBean>();
		}
		return infos;
	}
}
