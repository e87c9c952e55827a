/*
 * Opens the friend validation screen for the CLIENT_OPERATE_FRIEND call and reports the outcome to
 * the page. openValidate stores friendid and puid and starts ValidateFriendActivity for a result.
 * onActivityResult builds a reply with the friend id, a result flag and a status derived from the
 * stored relationship, loading the friend list first when it is not yet loaded. Both paths send
 * the reply through sendToJs under this protocol name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPERATE_FRIEND")
public class OperateFriendAction extends BaseJsProtocalExecutor {

	protected ContactManager contactsManager;
	private static final int REQUEST_VALIDATE_FRIEND = 0x9083;

	/**
	 * Kept from openValidate so that onActivityResult can name the same friend in its reply.
	 */
	private String friendId;
	private String puid;

	public OperateFriendAction(Activity activity, WebClient webClient) {
		super(activity, webClient);
		contactsManager = ContactManager.getInstance(activity);
	}

	@Override
	public void handleCall(String jsonData) {
		openValidate(jsonData);
	}

	public void openValidate(String jsonData) {
		try {
			JSONObject jObject = new JSONObject(jsonData);

			friendId = jObject.optString("friendid");
			puid = jObject.optString("puid");
			// An operate value of 1 opens the screen in accepted mode; any other value, or a
			// missing key, does not.
			boolean accepted = jObject.optInt("operate") == 1;
			ValidateFriendActivity.startByIdAndPid(activity, REQUEST_VALIDATE_FRIEND, friendId, puid, accepted);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VALIDATE_FRIEND) {
			// RESULT_OK maps to a result of 1, and any other code maps to 0.
			int result = resultCode == Activity.RESULT_OK ? 1 : 0;
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("friendid", friendId);
				jsonData.put("result", result);

				// Without a friend id, the reply carries status 0.
				if (!TextUtils.isEmpty(friendId)) {
					if (!ContactManager.isFriendsLoaded()) {
						// Friend list not loaded yet: load it before reading the relationship
						final int success = result;
						contactsManager.loadFriends(new TaskCallback() {
							@Override
							public void onPreExecute() {
							}

							@Override
							public void onPostExecute(Object object) {
								TDataList tDataList = (TDataList) object;
								try {
									JSONObject jsonData = new JSONObject();
									jsonData.put("friendid", friendId);
									jsonData.put("result", success == 1 ? 1 : 0);

									int status = 0;
									// A failed load keeps status at 0.
									if (tDataList.getResult() == 1) {
										int relationShip = contactsManager.getRelationship(friendId);
										// Relationship 1 becomes 2 and 2 becomes 3 before the
										// check. Status is therefore 2 for a stored relationship
										// of 2 or 3, and 1 for anything else; for example, 1 gives
										// 1.
										if (relationShip == 1) {
											relationShip = 2;
										} else if (relationShip == 2) {
											relationShip = 3;
										}
										status = (relationShip == 3) ? 2 : 1;
									}
									jsonData.put("status", status);

									webClient.sendToJs(protocolName, jsonData.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onUpdateProgress(Object object) {
							}
						});
					} else {
						int status;
						// This applies the same mapping as the load callback, using the friend
						// list that is already loaded.
						int relationShip = contactsManager.getRelationship(friendId);

						if (relationShip == 1) {
							relationShip = 2;
						} else if (relationShip == 2) {
							relationShip = 3;
						}
						status = (relationShip == 3) ? 2 : 1;
						jsonData.put("status", status);
						webClient.sendToJs(protocolName, jsonData.toString());

					}

				} else {
					jsonData.put("status", 0);
					webClient.sendToJs(protocolName, jsonData.toString());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
