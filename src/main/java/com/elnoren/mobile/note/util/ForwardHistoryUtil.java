/*
 * Loads up to 20 forward-history records of type 2 and fills in each record's target object from
 * the JSON stored with it.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.ForwardHistoryManager;
import com.gartetor.common.GsonHelper;

import java.util.List;

public class ForwardHistoryUtil {

	public static List<ForwardHistory> getForwardHistory(Context context) {
		ForwardHistoryManager historyManager = new ForwardHistoryManager();
		List<ForwardHistory> historyList = historyManager.getHistoryByTypes(context,
				new int[] { 2 }, 20);
		if (historyList != null) {
			for (ForwardHistory history : historyList) {
				resolveForwardTarget(history);
			}
		}
		return historyList;
	}

	/**
	 * 根据type类型解析出对应的实体对象
	 */
	private static void resolveForwardTarget(ForwardHistory history) {
		int type = history.getTargetType();
		if (type == 1) {
			Group group = history.getGroup();
			if (group == null) {
				group = GsonHelper.getInstance().fromJson(history.getJson(), Group.class);
				history.setGroup(group);
			}
		} else if (type == 2) {
			NoteBook noteBook = history.getNoteBook();
			if (noteBook == null) {
				noteBook = GsonHelper.getInstance().fromJson(history.getJson(), NoteBook.class);
				history.setNoteBook(noteBook);
			}
		}
	}
}
