/*
 * Implements the scholarship module's ScholarshipApi on top of this app's login session, favorite
 * and download stores, and topic-list screen. User and unit values are read from LoginSession on
 * each call. Favorites go through an RssFavoriteTask that stamps a new favorite version on
 * success. Search and open events for three resource channels launch TopicListActivity with group
 * info built by GroupResourceHelper. The two email methods take a single String, URL-encode it and
 * parse the string made by formatting it into SCHOLARSHIP_URL.
 */
package com.elnoren.mobile.scholarship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.book.download.BookDownloadAssistInfo;
import com.elnoren.mobile.download.db.DownloadAssistDao;
import com.elnoren.mobile.group.GroupResourceHelper;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.login.LoginResponseParser;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.RssFavoriteTask;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.user.dao.UserCache;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.ScholarshipApi;
import com.gartetor.scholarship.document.DocumentResult;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.task.TaskCallback2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ScholarshipBridge implements ScholarshipApi {
	/**
	 * The context every call uses to reach LoginSession, the DAOs and startActivity. It is held
	 * for the bridge's lifetime.
	 */
	private Context context;
	
	public ScholarshipBridge(Context context) {
		this.context = context;
	}
	
	@Override
	public String getUserName() {
		return "";
	}

	@Override
	public String getUserId() {
		return LoginSession.getInstance(context).getUser().getId();
	}

	@Override
	public int getUnitId() {
		// Converts the unit's dxfid to an int. An empty or null value gives -1, and "1024", for
		// example, gives 1024. A non-numeric value makes parseInt throw NumberFormatException to
		// the caller.
		UnitInfo unitInfo = LoginSession.getInstance(context).getUnit();
		if (TextUtils.isEmpty(unitInfo.getDxfid())) {
			return -1;
		} else {
			return Integer.parseInt(unitInfo.getDxfid());
		}
	}

	@Override
	public String getSessionToken() {
		return LoginSession.getInstance(context).getUser().getEmail();
	}

	@Override
	public void addFavorite(RssFavoriteInfo favoriteInfo) {
		String userId = getUserId();
		RssFavoriteDao favoriteDao = RssFavoriteDao.getInstance(context, userId);
		// The boolean argument selects adding; removeFavorite builds the same task with false.
		RssFavoriteTask addFavoriteTask = new RssFavoriteTask(favoriteDao, true);
		addFavoriteTask.setCallback(new TaskCallback2() {

			@Override
			public void onPostExecute(Object result) {
				// A true result records the current time in milliseconds as the favorite version.
				// A false result leaves the stored version unchanged.
				if ((Boolean) result) {
					RssPrefs.setFavoriteVersion(context, System.currentTimeMillis());
				}
			}
			
		});
		addFavoriteTask.execute(new RssFavoriteInfo[]{favoriteInfo});
	}

	@Override
	public void removeFavorite(RssFavoriteInfo favoriteInfo) {
		String userId = getUserId();
		RssFavoriteDao favoriteDao = RssFavoriteDao.getInstance(context, userId);
		RssFavoriteTask removeFavoriteTask = new RssFavoriteTask(favoriteDao, false);
		removeFavoriteTask.setCallback(new TaskCallback2() {

			@Override
			public void onPostExecute(Object result) {
				if ((Boolean) result) {
					RssPrefs.setFavoriteVersion(context, System.currentTimeMillis());
				}
			}
			
		});
		removeFavoriteTask.execute(new RssFavoriteInfo[]{favoriteInfo});
	}

	@Override
	public boolean hasPermission(String url) {
		String userId = getUserId();
		RssFavoriteDao favoriteDao = RssFavoriteDao.getInstance(context, userId);
		// The answer is whether the user's favorite store already holds this url.
		return favoriteDao.exists(url);
	}

	@Override
	public void recordAccess(int unitId, String dxNumber, String ssId, String extraInfo) {
		// The DAO is obtained with the application context. unitId is stored as its decimal
		// string, so 12 becomes "12".
		DownloadAssistDao dao = DownloadAssistDao.getInstance(context.getApplicationContext());
		BookDownloadAssistInfo info = new BookDownloadAssistInfo();
		info.setDxNumber(dxNumber);
		info.setSsId(ssId);
		info.setUnitId(String.valueOf(unitId));
		info.setExtraInfo(extraInfo);
		dao.save(info);
	}

	@Override
	public boolean isAvailable(Object... params) {
		if (params == null) {
			return false;
		}
		
		// Exactly one non-null argument is needed, and it must be a String or the cast throws
		// ClassCastException. Any other count returns false.
		if (params.length == 1) {
			if (params[0] != null) {
				String email = (String) params[0];
				String encodeEmail= email;
				try {
					// Encodes for a query string, so "a b@c" becomes "a+b%40c". If encoding were
					// to fail, the raw email would be used.
					encodeEmail = URLEncoder.encode(email, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				String result = String.format(AppUrls.SCHOLARSHIP_URL, encodeEmail);
				// Available means the login result parsed from the formatted string reports 1.
				return LoginResponseParser.parseLoginResult(result).getResult() == 1;
			}
		}
		return false;
	}

	@Override
	public DocumentResult queryDocument(Object... params) {
		if (params == null) {
			return null;
		}
		
		// Stays null when params is null, has a length other than one, or holds null.
		DocumentResult result = null;
		if (params.length == 1) {
			if (params[0] != null) {
				String email = (String) params[0];
				String encodeEmail = email;
				try {
					encodeEmail = URLEncoder.encode(email, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				String value = String.format(AppUrls.SCHOLARSHIP_URL, encodeEmail);
				result = LoginResponseParser.parseEmailBindResult(value);
				// Any nonzero result sets the unencoded email on the user object from LoginSession
				// and saves that user to UserCache.
				if (result.getResult() != 0) {
					UserInfo userInfo = LoginSession.getInstance(context).getUser();
					userInfo.setEmail(email);
					UserCache.getInstance(context).saveUser(userInfo);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void recordSearch(String enc, String d, int resourceType) {
		// Only the three resource channel constants map to a group type. Any other resourceType
		// opens nothing.
		if (resourceType == ResourceChannelActivity.RESOURCE_QK) {
			openTopicList(enc, GroupResourceHelper.TYPE_QK, d);
		} else if (resourceType == ResourceChannelActivity.RESOURCE_WXK) {
			openTopicList(enc, GroupResourceHelper.TYPE_WXK, d);
		} else if (resourceType == ResourceChannelActivity.RESOURCE_XW) {
			openTopicList(enc, GroupResourceHelper.TYPE_XW, d);
		}
	}

	private void openTopicList(String enc, String type, String d) {
		Intent intent = new Intent(context, TopicListActivity.class);
		Bundle bd = new Bundle();
		String groupInfo = GroupResourceHelper.buildGroupInfo(enc, type, d);
		bd.putString("groupInfo4Res", groupInfo);
		bd.putInt("from", 5);
		intent.putExtras(bd);
		context.startActivity(intent);
	}

	@Override
	public void recordOpen(String enc, String d, String url, int resourceType) {
		if (resourceType == ResourceChannelActivity.RESOURCE_QK) {
			openTopicListWithEntry(enc, d, GroupResourceHelper.TYPE_QK, url);
		} else if (resourceType == ResourceChannelActivity.RESOURCE_WXK) {
			openTopicListWithEntry(enc, d, GroupResourceHelper.TYPE_WXK, url);
		} else if (resourceType == ResourceChannelActivity.RESOURCE_XW) {
			openTopicListWithEntry(enc, d, GroupResourceHelper.TYPE_XW, url);
		}
	}

	/**
	 * Unlike openTopicList, this puts url, not d, into the group info. d goes instead into the
	 * resourceEntry JSON, with enc stored under dxid. The parameter order also differs from
	 * openTopicList.
	 */
	private void openTopicListWithEntry(String enc, String d, String type, String url) {
		Intent intent = new Intent(context, TopicListActivity.class);
		Bundle bd = new Bundle();
		String groupInfo = GroupResourceHelper.buildGroupInfo(enc, type, url);
		bd.putString("groupInfo4Res", groupInfo);
		bd.putInt("from", 5);
		bd.putInt("resourceType", 1);
		JSONObject jsonObject = new JSONObject();
		// A JSONException from put is printed and swallowed, and whatever keys were already added
		// are still sent.
		try {
			jsonObject.put("dxid", enc);
			jsonObject.put("d", d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bd.putString("resourceEntry", jsonObject.toString());
		intent.putExtras(bd);
		context.startActivity(intent);
	}

}
