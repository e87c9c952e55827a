/*
 * Stores and reads a reader's highlights and annotations in the bookNote table of the database
 * returned by UserDataDbHelper.getDatabase(). Each row marks a span of text by book id, file id,
 * begin and end content ids and begin and end offsets, and also holds type, color, note text and
 * two timestamps. insertNote first deletes any row with the same book, file, content ids and
 * offsets, so saving the same span again replaces it, while insertNoteFields always adds a new
 * row. queryNotes builds the list for one file of a book in the notes field and returns it.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.document.BookNote;
import com.elnoren.util.UserDataDbHelper;

import java.util.ArrayList;

/**
 * 书笔记的数据库操作
 * 
 */
public class BookNoteDao {

	private Context context;
	/**
	 * Holds the list from the latest queryNotes call and is reset to null at the start of each
	 * call, so a caller's earlier result is never cleared in place.
	 */
	private ArrayList<BookNote> notes;

	public BookNoteDao(Context context) {
		this.context = context;
	}

	/**
	 * 保存划线/笔记和批注到数据库
	 * 
	 * @param bookId
	 *            书籍id
	 * @param fileId
	 *            文章id
	 * @param bContentId
	 *            文章起始id
	 * @param eContentId
	 *            文章结束id
	 * @param bOffset
	 *            起始偏移量
	 * @param eOffset
	 *            结束偏移量
	 * @param note
	 *            批注
	 * @param type
	 *            类型
	 * @param color
	 *            颜色
	 */
	public long insertNoteFields(String bookId, int fileId, int bContentId, int eContentId, int bOffset, int eOffset,
			String note, int type, int color) {

		// time and date each take the current epoch milliseconds from a separate call, so the two
		// values can differ by a millisecond.
		ContentValues values = new ContentValues();
		values.put("bookID", bookId);
		values.put("fileID", fileId);
		values.put("bcontentID", bContentId);
		values.put("econtentID", eContentId);
		values.put("boffset", bOffset);
		values.put("eoffset", eOffset);
		values.put("type", type);
		values.put("color", color);
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", note);
		SQLiteDatabase db = UserDataDbHelper.getDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is handed back unchanged.
		long i = db.insert("bookNote", null, values);
		Log.d("bookNoteManager", "insert success");
		return i;
	}

	/**
	 * 保存划线/笔记和批注到数据库
	 * 
	 * @param note
	 *            要保存的笔记
	 */
	public long insertNote(BookNote note) {
		ContentValues values = new ContentValues();
		values.put("bookID", note.getBookId());
		values.put("fileID", note.getFileId());
		values.put("bcontentID", note.getbContentId());
		values.put("econtentID", note.geteContentId());
		values.put("boffset", note.getbOffset());
		values.put("eoffset", note.geteOffset());
		values.put("type", note.getType());
		values.put("color", note.getColor());
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", note.getNote());
		SQLiteDatabase db = UserDataDbHelper.getDatabase();
		
		// Removing a row with the same book, file, content ids and offsets before inserting keeps
		// one row per span, so editing a note's text or color replaces the old row.
		deleteNote(note);
		long i = db.insert("bookNote", null, values);
		Log.d("bookNoteManager", "insert success");
		return i;
	}

	/**
	 * 根据书籍ID和章节ID查询本章划线笔记
	 * 
	 * @param bookId
	 *            ：书籍ID
	 * @param fileId
	 *            :章节ID
	 */
	public ArrayList<BookNote> queryNotes(String bookId, int fileId) {
		StringBuilder query = new StringBuilder("select * from bookNote ");
		query.append("where bookID= ? ");
		// The int fileId is written into the SQL as a quoted literal, while bookId is bound to the
		// ? placeholder.
		query.append("and fileID = '").append(fileId).append("'");

		notes = null;
		Cursor cursor = null;
		SQLiteDatabase db = UserDataDbHelper.getDatabase();
		if (db != null) {
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(bookId) });
			// The list is rebuilt only when rows are found; with no rows null is returned.
			if (cursor != null && cursor.getCount() > 0) {
				notes = new ArrayList<BookNote>();
				while (cursor.moveToNext()) {
					BookNote note = new BookNote();
					// Columns are looked up by name, so the order of columns in the table does not
					// matter here.
					String strId = cursor.getString(cursor.getColumnIndex("bookID"));
					int iFileId = cursor.getInt(cursor.getColumnIndex("fileID"));
					int iBcontentId = cursor.getInt(cursor.getColumnIndex("bcontentID"));
					int iEcontentId = cursor.getInt(cursor.getColumnIndex("econtentID"));
					int iBoff = cursor.getInt(cursor.getColumnIndex("boffset"));
					int iEoff = cursor.getInt(cursor.getColumnIndex("eoffset"));
					int iType = cursor.getInt(cursor.getColumnIndex("type"));
					String str = cursor.getString(cursor.getColumnIndex("note"));
					int iColor = cursor.getInt(cursor.getColumnIndex("color"));
					long lDate = cursor.getLong(cursor.getColumnIndex("date"));
					long lTime = cursor.getLong(cursor.getColumnIndex("time"));
					note.setBookId(strId);
					note.setFileId(iFileId);
					note.setbContentId(iBcontentId);
					note.seteContentId(iEcontentId);
					note.setbOffset(iBoff);
					note.seteOffset(iEoff);
					note.setDate(lDate);
					note.setTime(lTime);
					note.setNote(str);
					note.setColor(iColor);
					note.setType(iType);
					notes.add(note);
				}
			}
			if (cursor != null)
				cursor.close();
		}
		return notes;
	}

	/**
	 * The argument is not read: the method deletes every bookNote row and then closes the database
	 * that UserDataDbHelper handed out.
	 */
	private void clearNotes(BookNote note) {

		SQLiteDatabase db = UserDataDbHelper.getDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("delete from bookNote", null);
			if (cursor != null)
				cursor.close();
			db.close();
		}
	}

	/**
	 * 删除数据库中的笔记
	 * 
	 * @param note
	 */
	private int deleteNote(BookNote note) {
		// The where clause repeats the match insertNote relies on: book id, file id, both content
		// ids and both offsets must all be equal, while type, color and note text are ignored.
		StringBuilder builder = new StringBuilder(" where ");
		builder.append("bookId").append(" = ? and ");
		builder.append("fileId").append(" = '").append(note.getFileId()).append("' and ");
		builder.append("bcontentID").append(" = '").append(note.getbContentId()).append("' and ");
		builder.append("econtentID").append(" = '").append(note.geteContentId()).append("' and ");
		builder.append("boffset").append(" = '").append(note.getbOffset()).append("' and ");
		builder.append("eoffset").append(" = '").append(note.geteOffset()).append("'");

		String sqlSelect = "delete from bookNote" + builder.toString();
		Cursor cursor = null;
		SQLiteDatabase db = UserDataDbHelper.getDatabase();
		if (db != null) {
			cursor = db.rawQuery(sqlSelect, new String[] { String.valueOf(note.getBookId()) });
			if (cursor != null) {
				// The result is the row count of the cursor that rawQuery returns for the delete
				// statement, or 0 when no database is available.
				int count = cursor.getCount();
				cursor.close();
				return count;
			}
		}
		return 0;

	}

}
