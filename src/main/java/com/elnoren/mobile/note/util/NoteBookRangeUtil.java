/*
 * Rebuilds the readable share range of a notebook shared to chosen groups (opened state 2) and
 * saves it. syncShareRange compares the count of friend-group and circle-group ids with the count
 * of comma-separated names in introduce. If the counts differ, buildShareRange looks up each id's
 * name and stores the names as the new introduce. When circle ids exist but no groups are loaded
 * yet, the groups are loaded first, and the build runs in the callback only on success.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.db.NoteBookDao;

import java.util.List;

public class NoteBookRangeUtil {
	
	public static void syncShareRange(final NoteBook noteBook, final Context context) {
		if (noteBook == null || noteBook.getOpenedState() != 2) {
			return;
		}
		
		String gids = null;
        String cids = null;
		String introduce = noteBook.getIntroduce();
        Log.i("NoteBookRangeUseUtil", "introduce==" + introduce);
		int shareRangeCount = 0;
		if (!TextUtils.isEmpty(introduce)) {
			// Example: introduce "A,B" gives 2.
			shareRangeCount = introduce.split(",").length;
		}
		final String[] gidArray;
        final String[] cidArray;
		int count = 0;
		gids = noteBook.getFriendsGroupIds();
		if(!TextUtils.isEmpty(gids)) {
            // Dropping one trailing comma turns a value of just "," into an empty string, which
            // leaves the array null.
            if(gids.endsWith(",")) {
                gids = gids.substring(0, gids.length() - 1);
            }
            Log.i("NoteBookRangeUseUtil", "gids==" + gids);
            if(!TextUtils.isEmpty(gids)) {
                gidArray = gids.split(",");
                count = gidArray.length;
            } else {
                gidArray = null;
            }
		} else {
            gidArray = null;
        }
        cids = noteBook.getCircleGroupIds();
        if(!TextUtils.isEmpty(cids)) {
            if(cids.endsWith(",")) {
                cids = cids.substring(0, cids.length() - 1);
            }
            Log.i("NoteBookRangeUseUtil", "circleIds==" + cids);
            if(!TextUtils.isEmpty(cids)) {
                cidArray = cids.split(",");
                count += cidArray.length;
            } else {
                cidArray = null;
            }
        } else {
            cidArray = null;
        }
		// Example: two friend groups plus one circle against introduce "A,B,C" gives 3 == 3, so
		// nothing is rebuilt; only the counts are compared, not the names.
		if (shareRangeCount == count) {
			return;
		}
        List<Group> groups = GroupManager.getInstance(context).getGroupList();
        if(cidArray != null && groups.isEmpty()) {
            GroupManager.getInstance(context).loadGroups(context, new GroupManager.OnGroupsLoadedListener() {
                @Override
                public void onLoaded(boolean success, String message) {
                    if(success) {
                        buildShareRange(context, gidArray, cidArray, noteBook);
                    }
                }

                @Override
                public void onLoadStart() {

                }
            });
        } else {
            buildShareRange(context, gidArray, cidArray, noteBook);
        }
	}
    /**
     * Ids with no matching group are skipped, so the text may hold fewer names than ids. If no
     * name is found, "" is returned and nothing is saved; otherwise groupInfos is cleared and the
     * notebook is saved.
     */
    public static String buildShareRange(Context context, String[] gidArray, String[] cidArray, NoteBook noteBook) {
        String shareRange = "";
        ContactManager cm = ContactManager.getInstance(context);
        NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
        StringBuilder sbBuilder = new StringBuilder();
        if (gidArray != null) {
            for (String gid : gidArray) {
                if (!TextUtils.isEmpty(gid)) {
                    PersonGroup group = cm.getPersonGroupById(gid);
                    if (group != null) {
                        sbBuilder.append(group.getName()).append(",");
                    }
                }
            }
        }
        if(cidArray != null) {
            for(String cid: cidArray) {
                if (!TextUtils.isEmpty(cid)) {
                    Group group=   GroupManager.getInstance(context).getGroupById(cid);
                    if (group != null) {
                        sbBuilder.append(group.getName()).append(",");
                    }
                }
            }
        }
        if(sbBuilder.length() > 0) {
            // Drops the comma appended after the last name.
            shareRange = sbBuilder.substring(0, sbBuilder.length() - 1);
            //更新数据库表数据
            noteBook.setGroupInfos("");
            noteBook.setIntroduce(shareRange);
            noteBookDao.saveNoteBook(noteBook);
            Log.i("NoteBookRangeUseUtil", "shareRange==" + shareRange);
        }
        return shareRange;
    }
}
