/*
 * Logs in by requesting a login URL and turning the JSON reply into a LoginResult. loginAs builds
 * the URL from the unit, the user and the status, and parseLoginResponse fetches it with retries
 * and then fills the result from the body. A result of 1 yields newly built UserInfo and UnitInfo
 * objects. Any other code yields an error code and detail, plus a URL and toolbar type for code
 * -5. The retry budget lives on the parser and is spent across calls, not reset per login.
 */
package com.elnoren.mobile.login;

import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.ControlInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.NetworkUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser {
	
	/**
	 * Extra attempts still allowed; each attempt, successful or not, lowers it by one until it
	 * reaches zero.
	 */
	private int retryCount;

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public LoginResult loginAs(UnitInfo unitInfo, UserInfo userInfo, int status) {
		// A missing unit or user returns null instead of a LoginResult.
		if (unitInfo == null || userInfo == null) {
			return null;
		}
		String url = ApiUrls.getLoginUrl(unitInfo, userInfo, status);
		return parseLoginResponse(url);
	}	
	
	public LoginResult parseLoginResponse(String url) {
		LoginResult result = new LoginResult();
		String json = fetchResponse(url, result);
		fillResult(json, result);
		return result;
	}
	
	// Retries recursively on failure while retries remain
	private String fetchResponse(String url, LoginResult result) {
		String json = null;
		try {
			Map<String, String> resultMap = NetworkUtils2.getResponseMap(url, true);
			if (resultMap != null) {
				json = resultMap.get("response");
				String errorCode = resultMap.get("status");
				// An empty body counts as failure, and the status entry becomes the error code; a
				// missing or non-numeric status throws into the catch and counts as a failed
				// attempt.
				if (TextUtils.isEmpty(json)) {
					int errorCodeInt = Integer.valueOf(errorCode);
					result.setErrorCode(errorCodeInt);
				}
			}
			if (retryCount > 0) {
				retryCount--;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setException(e);
			// Example with retryCount 2 and a request that always throws: attempts run at counts
			// 2, 1 and 0, so there are three tries, then null is returned.
			if (retryCount > 0) {
				retryCount--;
				return fetchResponse(url, result);
			}
		}
		return json;
	}
	
	private void fillResult(String json, LoginResult result) {
		// After a failed fetch the result keeps only what fetchResponse set, and resultCode stays
		// at its default.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			result.setResultCode(jsonObject.optInt("result"));
			// A missing result key reads as 0 and takes the error branch.
			if (result.getResultCode() == 1) {
				JSONObject msgObject = jsonObject.optJSONObject("msg");
				if (msgObject != null) {
					UserInfo userInfo = new UserInfo();
					userInfo.setCxId(msgObject.optString("cxid"));
					userInfo.setId(msgObject.optString("uid"));
					userInfo.setPuid(msgObject.optString("puid"));
					userInfo.setEmail(msgObject.optString("email"));
					userInfo.setPhone(msgObject.optString("phone"));
					userInfo.setRealName(msgObject.optString("name"));//名字
					userInfo.setRoleId(msgObject.optString("roleid"));
					userInfo.setNickName(msgObject.optString("nick"));
					userInfo.setDepartment(msgObject.optString("dept"));
					userInfo.setSex(msgObject.optInt("sex"));
					userInfo.setAvatarUrl(msgObject.optString("pic"));
					userInfo.setAccountType(msgObject.optInt("loginId"));
					userInfo.setUnitId(msgObject.optString("fid"));
					userInfo.setBoundAccount(msgObject.optInt("boundaccount"));
					userInfo.setRights(msgObject.optInt("rights"));
					userInfo.setType(msgObject.optInt("type"));
					userInfo.setJsonString(msgObject.toString());
					// maintype picks the login name: 1 uses the email, and any other value,
					// including a missing key read as 0, uses the phone.
					int mainType = msgObject.optInt("maintype");
					userInfo.setMainType(mainType);
					if (mainType == 1) {
						userInfo.setName(msgObject.optString("email"));
					} else {
						userInfo.setName(msgObject.optString("phone"));
					}
					//邀请码信息
					userInfo.setInvitecode(msgObject.optString("invitecode"));
					// These four calls store the matching JSON object as text; a missing one is
					// stored as an empty string.
					userInfo.setCodeInfo(msgObject.optString("codeInfo"));
					userInfo.setUnitConfig(msgObject.optString("unitConfig"));
					userInfo.setCodeInfos(msgObject.optString("codeInfos"));
					userInfo.setUnitConfigInfo(msgObject.optString("unitConfigInfo"));
					userInfo.setuName(msgObject.optString("uname"));
					//是否是新用户
					userInfo.setIsNewUser(msgObject.optInt("isNewUser", 0));
					//当前用户是否需要输入邀请码
					userInfo.setNeedInputCode(msgObject.optInt("needInputCode",0));
					//当前用户是否需要填写个人信息
					userInfo.setNeedIntruction(msgObject.optInt("needIntruction",0));
					userInfo.setCopyRight(msgObject.optInt("copyRight"));
					JSONObject controlInfoObj = msgObject.optJSONObject("controlinfo");
					if (controlInfoObj != null) {
						ControlInfo controlInfo = new ControlInfo();
						controlInfo.setSelected(controlInfoObj.optInt("selected"));
						controlInfo.setInitializedRole(controlInfoObj.optInt("initializedRole"));
						userInfo.setControlinfo(controlInfo);
					}
					// The unit id comes from the same fid key that was stored as the user's unit
					// id.
					UnitInfo unitInfo = new UnitInfo();
					unitInfo.setDxfid(msgObject.optString("dxfid"));
					unitInfo.setId(msgObject.optString("fid"));
					unitInfo.setName(msgObject.optString("schoolname"));
					unitInfo.setHomepageTitle(msgObject.optString("homepageTitle"));
					// Set only when msg is an object; a result of 1 without msg leaves both unset.
					result.setUserInfo(userInfo);
					result.setUnitInfo(unitInfo);
				}
			} else {
				int errorCode = jsonObject.optInt("errorCode");
				result.setErrorCode(errorCode);
				result.setErrorDetail(jsonObject.optString("errorMsg"));
				// A -5 reply carries a URL, stored as the message, and a toolbar type that
				// defaults to 2 when absent.
				if (errorCode == -5) {
					JSONObject msgObject = jsonObject.optJSONObject("msg");
					if (msgObject != null) {
						result.setMessage(msgObject.optString("url"));
						result.setStatus(msgObject.optInt("toolbarType", 2));
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; fields set before the failure stay on the result.
			e.printStackTrace();
		}
	}
}
