/*
 * Fetches JSON from the server through NetworkUtils2 and turns it into entry lists, paging info,
 * message text, activity fields and an HTML reward listing. Every public method reads the
 * top-level "result" code, where 0 marks an error response, and most then read the "msg" object.
 * Results come back both as return values and by filling a list, buffer or map the caller passes
 * in, so that argument must not be null. Network failures, missing keys and JSON errors end in 0,
 * null or an empty result rather than an exception.
 */
package com.elnoren.mobile.bestbeautiful;

import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.util.Logger2;
import com.gartetor.util.NetworkUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestLibsParser {
	/**
	 * 处理分页数据
	 * @param pageInfo
	 * @param info
	 */
	private static void fillPageInfo(PageInfo2 pageInfo,JSONObject info){
		// optInt yields 0 for a missing or non-numeric key, so absent paging fields read as zero.
		pageInfo.setCount(info.optInt("allCount"));
		pageInfo.setCurrentPage(info.optInt("page"));
		pageInfo.setNumPerPage(info.optInt("pageSize"));
		pageInfo.setTotalPage(info.optInt("pageCount"));
	}
	/**
	 * 解析最美作品数据
	 * @param pageUrl
	 * @param infoList
	 * @return
	 */
	public static PageInfo2 parseBestLibsPage(String pageUrl, List<Map<String, BestLibsInfo>> infoList) {
		// pageInfo stays null until the paging block runs, so a JSONException before it makes the
		// method return null, while any entries already added to infoList remain there.
		PageInfo2 pageInfo = null;
		String result = NetworkUtils2.getContent(pageUrl);
		if (result == null) {
			return null;
		}
		try {
			JSONObject resultInfo = new JSONObject(result);
			// result = 0表示错误
			if (resultInfo.optInt("result") == 0) {
				// An error response comes back as an empty PageInfo2 with totalPage 0 and no
				// entries, distinct from the null returned for a failed download.
				pageInfo = new PageInfo2();
				pageInfo.setTotalPage(0);
				return pageInfo;
			}
			// getJSONObject and getJSONArray throw when the key is missing, which lands in the
			// catch below.
			JSONObject msg = resultInfo.getJSONObject("msg");
			JSONArray array = msg.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject infosMap = array.optJSONObject(i);
				if(infosMap != null) {
					BestLibsInfo bo = new BestLibsInfo();
					// Each entry gets its own map holding the single key "bestLibsInfo", the same
					// shape parseBestLibsList produces.
					Map<String, BestLibsInfo> map = new HashMap<String, BestLibsInfo>();
					bo.setId(infosMap.optInt("id"));
					bo.setContent(infosMap.optString("content"));
					bo.setUserName(infosMap.optString("displayName"));
					bo.setGoodSize(infosMap.optInt("goodSize"));
					bo.setImageUrl((infosMap.optString("image")));
					bo.setInsertTime(infosMap.optLong("insertTime"));
					bo.setNumber((infosMap.optString("number")));
					bo.setPhone(infosMap.optString("phone"));
					bo.setSchoolId(infosMap.optInt("schoolId"));
					bo.setSchoolName(infosMap.optString("schoolName"));
					bo.setIsCheck(infosMap.optInt("isCheck"));
					bo.setCheckMsg(infosMap.optString("checkMsg"));
					bo.setOrders(infosMap.optString("orders"));
					map.put("bestLibsInfo", bo);
					infoList.add(map);
				}
			}
			// 分页信息
			pageInfo = new PageInfo2();
			pageInfo.setCount(msg.optInt("allCount"));
			pageInfo.setCurrentPage(msg.optInt("page"));
			pageInfo.setTotalPage(msg.optInt("pageCount"));
			pageInfo.setNumPerPage(msg.optInt("pageSize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 解析错误消息.msg成功消息， errorMsg 错误消息
	 * @param url
	 * @return
	 */
	public static String parseErrorMessage(String url) {
		// The return encodes the outcome: a fixed connection-failure text when nothing was
		// downloaded, the server's errorMsg for result 0, the msg text prefixed with "$" for
		// result 1, and null for any other code or unparsable JSON; e.g. {"result":1,"msg":"ok"}
		// gives "$ok".
		String msg = null;
		String result = NetworkUtils2.getContent(url);
		if (result == null) {
			msg = "连接服务器失败";
			return msg;
		}
		try {
			JSONObject resultInfo = new JSONObject(result);
			int errorcode = resultInfo.optInt("result");
			if (errorcode == 0) {
				msg = resultInfo.optString("errorMsg");
			} else if (errorcode == 1) {
				msg = "$" + resultInfo.optString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * 解析奖励信息
	 * @param url
	 * @param rewards
	 * @return 
	 */
	public static int parseRewards(String url, StringBuffer rewards) {
		// Returns 0 on a failed download, an error code, a status other than 2, an empty reward
		// list or a JSON error. It returns 2 after filling rewards with HTML, and returns any
		// other result code unchanged.
		String result = NetworkUtils2.getContent(url);
		if(result == null){
			return 0;
		}
		JSONObject resultInfo;
		try {
			resultInfo = new JSONObject(result);
			int resultCode = resultInfo.optInt("result");
			if(resultCode == 0){
				return resultCode;
			}
			else if (resultCode == 1) {
				//得到结果信息对象
				JSONObject msg = resultInfo.getJSONObject("msg");
				int status = msg.optInt("status");
				// Only status 2 produces a listing.
				if(status != 2){
					return 0;
				}
				JSONArray rewardsArray= msg.getJSONArray("rewards");
				if(rewardsArray == null || rewardsArray.length()<=0){
					return 0;
				}
				// First pass: find the longest school and display names over all users of all
				// rewards, so the second pass can pad every column to the same width.
				int maxSchoolNameLength = 0;
				int maxUserNameLength = 0;
				//最大长度初始化为0
				for (int i = 0 ;i < rewardsArray.length(); i++) {
					//得到每个奖项对象
					JSONObject reward = rewardsArray.optJSONObject(i);
					if(reward == null){
						continue;
					}
					JSONArray users = reward.optJSONArray("users");
					if(users == null){
						continue;
					}
					for (int j = 0; j < users.length(); j++) {
						JSONObject user = users.optJSONObject(j);
						if(user == null){
							continue;
						}
						if(user.optString("displayName").length() > maxUserNameLength){
							maxUserNameLength = user.optString("displayName").length();
						}
						if(user.optString("schoolName").length() > maxSchoolNameLength){
							maxSchoolNameLength = user.optString("schoolName").length();
						}
					}
				}
				Log.d("jdoe", "schoolName : " + maxSchoolNameLength + "-----------");
				Log.d("jdoe", "userName : " + maxUserNameLength + "------------");
				// Second pass: each reward becomes a bold red heading followed by one grey line
				// per user with school name, display name and phone.
				for (int i = 0 ;i < rewardsArray.length(); i++) {
					JSONObject reward = rewardsArray.optJSONObject(i);
					if(reward == null){
						continue;
					}
					rewards.append("<font color='#af1f1f'><b>");
					rewards.append(reward.optString("name"));
					rewards.append("</b></font><br/>");
					JSONArray users = reward.optJSONArray("users");
					if(users == null){
						continue;
					}
					for (int j = 0; j < users.length(); j++) {
						JSONObject user = users.optJSONObject(j);
						if(user == null){
							continue;
						}
						rewards.append("<font color='#666666'>");
						String schoolName = user.optString("schoolName");
						rewards.append(schoolName);
						if(schoolName.length() <= maxSchoolNameLength){
							// Padding is max + 2 − length full-width spaces, so the longest name
							// gets two and shorter ones more; e.g. with a longest school name of 6
							// characters, a 4-character name gets 4 spaces.
							for (int k = 0; k < maxSchoolNameLength + 2 - schoolName.length(); k++) {
								rewards.append("　");
							}
						}
						String displayName = user.optString("displayName");
						rewards.append(displayName);
						if(displayName.length() <= maxUserNameLength){
							for (int k = 0; k < maxUserNameLength + 2 - displayName.length(); k++) {
								rewards.append("　");
							}
						}
						String phone = user.optString("phone");
						rewards.append(phone);
						rewards.append("</font>");
						// Line breaks go only between users and paragraph tags only between
						// rewards, so the text ends without a trailing separator.
						if(j < users.length() - 1){
							rewards.append("<br/>");
						}
						//一个奖项的人信息
					}
					if(i<rewardsArray.length() - 1){
						rewards.append("<p>");
					}
					//填充所有奖项对象
				}
				return status;
			}
			return resultCode;
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * 根据接口获取最美图书馆列表
	 * 所需信息不多，不分装
	 * @param json
	 * @return 总人数
	 */
	public static int parseBestLibsList(String json, List<Map<String, BestLibsInfo>> bestLibsList) {
		// Takes already-downloaded JSON text, not a URL. Returns allCount, or 0 for null input, an
		// error code, or a JSON error before allCount is read.
		if (json == null) {
			return 0;
		}
		int allCount = 0;
		try {
			JSONObject user = new JSONObject(json);
			int code = user.optInt("result");
			if(code == 0){
				return 0;
			}
			JSONObject msg = user.getJSONObject("msg");
			allCount = msg.optInt("allCount");
			JSONArray array = msg.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on a non-object element, which ends the loop with the
				// entries parsed so far kept in bestLibsList.
				JSONObject infos = array.getJSONObject(i);
				if(infos != null) {
					// Entries built here leave isCheck, checkMsg and orders unset, unlike those
					// from parseBestLibsPage.
					BestLibsInfo bo = new BestLibsInfo();
					Map<String, BestLibsInfo> map = new HashMap<String, BestLibsInfo>();
					bo.setId(infos.optInt("id"));
					bo.setContent(infos.optString("content"));
					bo.setUserName(infos.optString("displayName"));
					bo.setGoodSize(infos.optInt("goodSize"));
					bo.setImageUrl((infos.optString("image")));
					bo.setInsertTime(infos.optLong("insertTime"));
					bo.setNumber((infos.optString("number")));
					bo.setPhone(infos.optString("phone"));
					bo.setSchoolId(infos.optInt("schoolId"));
					bo.setSchoolName(infos.optString("schoolName"));
					map.put("bestLibsInfo", bo);
					bestLibsList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allCount;
	}
	/**
	 * 解析活动信息
	 * @param json
	 * @param map
	 * @return
	 */
	public static int parseActivityInfo(String json, HashMap<String, StringBuffer> map) {
		// The json parameter is used as the URL to fetch; an empty download returns 0.
		String UrlResult = NetworkUtils2.getContent(json);
		if(StringUtil.isEmpty(UrlResult)){
			return 0;
		}
		JSONObject resultMap;
		try {
			resultMap = new JSONObject(UrlResult);
			int result = resultMap.optInt("result");
			// For result 0 the server's errorMsg is stored under "errorMsg" and the method still
			// returns 0, so the message is found only in the map.
			if(result == 0){
				map.put("errorMsg", new StringBuffer(resultMap.optString("errorMsg")));
			}
			else if(result == 1){
				// optJSONObject returns null rather than throwing, hence the explicit check.
				JSONObject msg = resultMap.optJSONObject("msg");
				if(msg == null){
					Logger2.debug("asmith", "msg is null");
					return 0;
				}
				map.put("des", new StringBuffer(msg.optString("des")));
				map.put("endTime", new StringBuffer(msg.optString("endTime")));
				map.put("image", new StringBuffer(msg.optString("image")));
				map.put("reward", new StringBuffer(msg.optString("reward")));
				map.put("startTime", new StringBuffer(msg.optString("startTime")));
				// 1 is returned only here, after all five fields are stored as StringBuffers.
				return 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}
}
