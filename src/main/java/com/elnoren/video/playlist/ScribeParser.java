/*
 * Fetches JSON text through NetworkUtils2 and turns its entries into SSVideoPlayListBean objects.
 * parseVideoList reads a top-level array into the caller's list; the audio parsers read an object
 * whose audioItemList holds the entries, and the paged variant also copies its pageInfo counters
 * into a PageInfo2. Entries that are not JSON objects are skipped, and missing string fields
 * become empty strings through optString.
 */
package com.elnoren.video.playlist;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo2;
import com.elnoren.video.support.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScribeParser {
	
	/**
	 * Appends to the caller's list. Returns 0 when the fetch gave no text or the JSON failed to
	 * parse, and 1 otherwise.
	 */
	public static int parseVideoList(String strUrl,
			List<SSVideoPlayListBean> videoPlayList) {
		String jsonStr = NetworkUtils2.httpGetString(strUrl);
		if (jsonStr == null) {
			return 0;
		}

		try {
			// Only this constructor can throw JSONException, since the loop uses opt methods, so a
			// 0 from malformed JSON leaves the caller's list unchanged.
			JSONArray jsonArray = new JSONArray(jsonStr);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject videoObj = jsonArray
							.optJSONObject(i);
					if (null != videoObj) {
						SSVideoPlayListBean videoBean = new SSVideoPlayListBean();
						videoBean.setStrSeriesId(videoObj
								.optString("videoDxid"));
						videoBean.setStrVideoId(videoObj.optString("dxid"));
						videoBean.setStrVideoRemoteUrl(videoObj
								.optString("movAddre"));
						videoBean.setStrM3u8Url(videoObj
								.optString("m3u8Addre"));
						// Type 1 is set here and in parseAudioList but not in the paged parser.
						videoBean.setnVideoType(1);
						videoPlayList.add(videoBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * Returns null when the fetch gave no text or the JSON is malformed, but an empty list when it
	 * has no audioItemList.
	 */
	public static List<SSVideoPlayListBean> parseAudioList(String strUrl) {
		String jsonStr = NetworkUtils2.httpGetString(strUrl);
		if (jsonStr == null) {
			return null;
		}
		List<SSVideoPlayListBean> videoPlayList = new ArrayList<SSVideoPlayListBean>();
		try {
			// The top level must be an object; a bare array throws and yields null.
			JSONObject audioListJsonObj = new JSONObject(jsonStr);
			JSONArray jsonArray = audioListJsonObj
					.optJSONArray("audioItemList");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject audioObj = jsonArray.optJSONObject(i);
					if (null != audioObj) {
						SSVideoPlayListBean videoBean = new SSVideoPlayListBean();
						videoBean
								.setStrSeriesId(audioObj.optString("audioDxid"));
						videoBean.setStrVideoId(audioObj.optString("dxid"));
						videoBean.setStrVideoRemoteUrl(audioObj
								.optString("audioAddr"));
						videoBean.setnVideoType(1);
						videoPlayList.add(videoBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return videoPlayList;
	}

	// 分页解析音频列表
	public static PageInfo2 parseAudioListWithPageInfo(String strUrl, List<SSVideoPlayListBean> videoPlayList) {
		// Created before the fetch, so a null fetch returns this unfilled object while malformed
		// JSON returns null; callers must handle both.
		PageInfo2 pageInfo = new PageInfo2();
		String jsonStr = NetworkUtils2.httpGetString(strUrl);
		if (jsonStr == null) {
			return pageInfo;
		}
		try {
			JSONObject audioListJsonObj = new JSONObject(jsonStr);
			JSONArray jsonArray = audioListJsonObj.optJSONArray("audioItemList");
			JSONObject pageinfoObj = audioListJsonObj.optJSONObject("pageInfo");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject audioObj = jsonArray.optJSONObject(i);
					if (null != audioObj) {
						SSVideoPlayListBean videoBean = new SSVideoPlayListBean();
						videoBean.setStrSeriesId(audioObj.optString("audioDxid"));
						videoBean.setStrVideoId(audioObj.optString("dxid"));
						videoBean.setStrVideoRemoteUrl(audioObj.optString("audioAddr"));
						// The item number becomes the name, so item 7 gives "7" and a missing item
						// gives "0".
						videoBean.setStrVideoName(audioObj.optInt("item") + "");
						videoPlayList.add(videoBean);
					}
				}
			}
			// Entries are appended even when pageInfo is absent, leaving the counters as
			// constructed.
			if (pageinfoObj != null) {
				pageInfo.setTotalPage(pageinfoObj.optInt("pages"));
				pageInfo.setCount(pageinfoObj.optInt("count"));
				pageInfo.setCurrentPage(pageinfoObj.optInt("cpage"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the object parse throws here, so the caller's list is unchanged when null is
			// returned.
			return null;
		}
		return pageInfo;
	}
	
}
