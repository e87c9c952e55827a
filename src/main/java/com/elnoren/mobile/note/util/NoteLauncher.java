/*
 * Opens the note editor after fetching the server's notebook for a given type. launchEditor starts
 * a DataLoaderTask, and its callback saves the returned notebook locally and starts
 * CreateNoteActivity with it and the caller's options. A static sharing flag drops further
 * launches until the callback runs. When no notebook comes back, a cid stored in preferences
 * chooses a fallback.
 */
package com.elnoren.mobile.note.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.task.DataLoaderTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TData;

import java.util.ArrayList;

public class NoteLauncher {
	
	private Context context;
	private NoteBookDao noteDao;
	private DataLoaderTask<NoteBook> task;
	
	public NoteLauncher(Context context) {
		this.context = context;
		this.noteDao = NoteBookDao.getInstance(context);
	}
	
	/**
	 * Set before the load and cleared only in the loader callback's onPostExecute, so launches
	 * made while a load is pending are dropped.
	 */
	private static boolean sharing = false;
	
	private static void startCreateActivity(Context context, NoteBook noteBook, String releateId, 
			ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic,
			boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
			ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode, String title) {
		Intent intent = new Intent(context, CreateNoteActivity.class);
		if (listAttachment != null) {
			intent.putExtra("listAttachment", listAttachment);
		}
		// The fallback "-1" yields a placeholder NoteBook with cid "-1"; any other stored cid is
		// read from the database; an empty stored value leaves the notebook null.
		if (noteBook == null) {
            String persist_nb_cid = PreferenceUtil.getString3(context, "sp_new_dynamic_note_book", "");
            if (!TextUtils.isEmpty(persist_nb_cid)) {
                if ("-1".equals(persist_nb_cid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(context).getNoteBookByCid(persist_nb_cid);
                }
            }
        }
		intent.putExtra("noteBook", noteBook);
		intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
		intent.putExtra("releateId", releateId);
		intent.putExtra("canChangeFolder", canChangeFolder);
		intent.putExtra("isSaveDraft", isSaveDraft);
		intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
		intent.putExtra("isReadNoteDraft", isReadNoteDraft);
		intent.putExtra("needReturnData", needReturnData);
		if (pictureList != null) {
			intent.putExtra("pictureList", pictureList);
		}
		if (!StringUtils3.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		// From an Activity the editor starts for a result with requestCode; from any other context
		// it is a plain start.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Uses this instance's context, with needReturnData false and requestCode 0.
	 */
	public void launch(final int type, final String relatedId, final ArrayList<Attachment> attachments,
			final boolean isPersonGroupDynamic, final boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
			final ArrayList<ForwardPictureInfo> pictureList) {
		launchEditor(this.context, type, relatedId, attachments, isPersonGroupDynamic, canChangeFolder,
				isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList , false, 0);
	}
	
	public static void launchEditor(final Context context, final int type, final String relatedId, final ArrayList<Attachment> attachments,
			final boolean isPersonGroupDynamic, final boolean canChangeFolder, final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft,
			final ArrayList<ForwardPictureInfo> pictureList, final boolean needReturnData, final int requestCode) {
		if (sharing) {
			return;
		}
		String url = ApiUrls.getNoteBookByTypeUrl(context, "" + type);
		sharing = true;
		TaskCallback mCallback = new TaskCallback() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute(Object result) {
				// Cleared first so later launches work even when the Activity is finishing or the
				// result is null.
				sharing = false;
				if (ActivityUtils.isFinishing(context)) {
					return;
				}
				if (result == null) {
					return;
				}
				TData noteBookData = (TData) result;
				NoteBook noteBook = null;
				// Only a result of 1 uses the returned notebook; otherwise noteBook stays null and
				// the editor gets the preference fallback.
				if (noteBookData.getResult() == 1) {
					noteBook = (NoteBook) noteBookData.getData();
					if (noteBook != null) {
						NoteBookDao.getInstance(context).saveFromServer(noteBook);
					}
				}
				// Type 8 gets the attach_note title; other types pass an empty title, which
				// startCreateActivity leaves out of the intent.
				if (type == 8) {
					startCreateActivity(context, noteBook, relatedId,
							attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, context.getString(R.string.attach_note));
				} else {
					startCreateActivity(context, noteBook, relatedId,
							attachments, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, "");
				}
			}

			@Override
			public void onUpdateProgress(Object progress) {

			}
		};
		new DataLoaderTask<NoteBook>(context, url, NoteBook.class, mCallback)
				.execute(url);
	}
}
