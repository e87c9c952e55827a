package com.elnoren.video.remote;

import com.elnoren.video.database.SSVideoCategoryBean;
import com.elnoren.video.support.NetworkUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for video category data: the JSON at url gives the total (count) and the
 * categories (result, each with cateid and catename). load returns 0 when read, -1 when no url
 * was set, 1 when the download failed, 2 when the answer was empty and 3 when it could not be
 * parsed.
 */
public class RemoteSearchQuery {
	private String url;
	private int count;
	private final List<SSVideoCategoryBean> items = new ArrayList<SSVideoCategoryBean>();

	public void setUrl(String url) {
		this.url = url;
	}

	public int load() {
		if (url == null) {
			return -1;
		}
		String body = NetworkUtils2.httpGetString(url);
		if (body == null) {
			return 1;
		}
		body = body.trim();
		if (body.length() == 0) {
			return 2;
		}
		try {
			JSONArray array;
			if (body.startsWith("[")) {
				array = new JSONArray(body);
			} else {
				JSONObject obj = new JSONObject(body);
				array = obj.optJSONArray("result");
				count = obj.optInt("count", array != null ? array.length() : 0);
			}
			items.clear();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item == null) {
						continue;
					}
					SSVideoCategoryBean bean = new SSVideoCategoryBean();
					bean.setStrCateId(item.optString("cateid"));
					bean.setStrCateName(item.optString("catename"));
					items.add(bean);
				}
				if (body.startsWith("[")) {
					count = items.size();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 3;
		}
		return 0;
	}

	public List<SSVideoCategoryBean> getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}
}
