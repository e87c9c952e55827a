/*
 * Turns push payloads into stored messages, notifications and screens. onMessage parses the pushed
 * JSON into a MessageProfile and chooses by typeid. Types 30 and 33 fetch the full message from
 * the server and pass it to notifyMessage, and 100 only checks for an account change. Any other
 * type is stored in the message center and shown as a local notification whose custom content is
 * the raw payload. When that notification is opened, PushManager2 hands the payload back to
 * onNotificationOpen, which parses it again and lets buildIntent pick the screen for its typeid.
 * Stored profiles are tagged with the logged-in user's id.
 */
package com.elnoren.mobile.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityHolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.fanya.ResourceChecker;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.login.AccountChangedEvent;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.branch.BranchConfig;
import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageCenterDao;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.RequestTask;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;
import com.hyphenate.util.EasyUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler implements PushCallback {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onMessage(final Context context, String message) {
        final MessageProfile profile = parseProfile(message);
        if (profile == null) {
            return;
        }
        String id = profile.getId();
        // Payloads with neither an id nor a messageID field stop here.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final ChatManager chatManager = new ChatManager(context);
        if (profile.getTypeid() == 30 || profile.getTypeid() == 33) {
            String url = ApiUrls.getMessageUrl(context, id);
            // The request runs asynchronously and only a result code of 1 leads on. The fetched
            // JSON, not the pushed one, is what gets stored and later opened.
            RequestTask<JSONObject> task = new RequestTask<>(context, url, JSONObject.class, new TaskCallback2() {
                @Override
                public void onPostExecute(Object o) {
                    if (o == null) {
                        return;
                    }
                    TMsg result = (TMsg) o;
                    if (result.getResult() == 1) {
                        JSONObject json = (JSONObject) result.getMsg();
                        notifyMessage(context.getApplicationContext(), json.toString(), profile);
                        chatManager.refresh();
                    }
                }
            });
            // Returning here keeps types 30 and 33 out of the local store until the fetch
            // completes.
            task.execute(new String[0]);
            return;
        }
        if (profile.getTypeid() == 100) {
        	handleAccountMismatch(context, message);
        } else {
            // The raw payload becomes the notification's custom content, which onNotificationOpen
            // parses back when the user taps it.
            MessageCenterDao dao = new MessageCenterDao(context);
            profile.setUid(getUserId(context));
            dao.insertProfile(profile);
            PushManager2.getInstance().showLocalNotification(context, profile.getCataname(), profile.getDescription(), message);
            // Type 31 also refreshes the chat state; buildIntent opens no screen for it.
            if (profile.getTypeid() == 31) {
                chatManager.refresh();
            }
        }
    }

    /**
     * message is the fetched JSON and profile is the pushed one. The stored copy and the
     * notification's click target come from the fetched JSON, and the notification text comes from
     * the pushed profile.
     */
    private void saveAndNotify(Context context, String message, MessageProfile profile) {
        MessageProfile newProfile = parseProfile(message);
        if (newProfile != null) {
            MessageCenterDao dao = new MessageCenterDao(context);
            newProfile.setUid(getUserId(context));
            dao.insertProfile(newProfile);
            String title = context.getString(R.string.this_app_name);
            newProfile.setTitle(title);
            PushManager2.getInstance().showLocalNotification(context, profile.getCataname(), profile.getDescription(), message);
        }
    }

    @Override
    public void onNotificationOpen(Context context, String title, String content, String custom) {
        startMessageActivity(context, title, content, custom);
    }

    /**
     * A payload that fails to parse does nothing. Otherwise all of the app's notifications are
     * cleared, whether or not a screen was found.
     */
    public void startMessageActivity(Context context, String title, String content, String custom) {
        MessageProfile profile = parseProfile(custom);
        if (profile != null) {
            profile.setUid(getUserId(context));
            Intent noticeIntent = buildIntent(context, profile);
            if (noticeIntent != null) {
                if (!(context instanceof Activity)) {
                    // Starting an activity from a non-activity context needs a new task.
                    noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(noticeIntent);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    /**
     * Returns null for empty or malformed JSON, so callers only need a null check.
     */
    private MessageProfile parseProfile(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(message);
            return parseProfileJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The opt getters turn missing fields into empty strings and zeros; e.g.
     * {"messageID":"m1","typeid":32} yields id m1, typeid 32 and cataid 0.
     */
    private MessageProfile parseProfileJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MessageProfile profile = new MessageProfile();
        profile.setId(jsonObject.optString("id"));
        profile.setCataid(jsonObject.optInt("cataid"));
        profile.setTypeid(jsonObject.optInt("typeid"));
        profile.setTypename(jsonObject.optString("typename"));
        profile.setTitle(jsonObject.optString("title"));

        profile.setSender(jsonObject.optString("sender"));
        profile.setSendername(jsonObject.optString("sendername"));
        profile.setSendtime(jsonObject.optLong("sendtime"));
        profile.setEndtime(jsonObject.optLong("endtime"));
        profile.setUpdatetime(jsonObject.optLong("updatetime"));
        profile.setDescription(jsonObject.optString("description"));
        profile.setBody(jsonObject.optString("body"));
        profile.setLogoimg(jsonObject.optString("logoimg"));
        profile.setInvaild(jsonObject.optInt("invaild"));
        profile.setUnread(jsonObject.optInt("unread"));
        // A missing or empty id is filled from messageID.
        if(TextUtils.isEmpty(profile.getId())){
            profile.setId(jsonObject.optString("messageID"));
        }
        profile.setCataname(jsonObject.optString("cataname"));

        // The category copies cataid and cataname from the same JSON object.
        MessageCategory category = new MessageCategory();
        category.setId(profile.getCataid());
        category.setName(jsonObject.optString("cataname"));
        profile.setCategory(category);
        return profile;
    }

    /**
     * Requires a logged-in user; the id tags stored profiles with their owner.
     */
    private String getUserId(Context context) {
        LoginSession session = LoginSession.getInstance(context);
        UserInfo user = session.getUser();
        return user.getId();
    }

    public void startActivities(Context context, Intent[] intents) {
        if (intents != null) {
            for (Intent intent : intents) {
            	context.startActivity(intent);
            }
        }
    }

    /**
     * Maps a profile's typeid to the screen that opens it, and returns null when there is none.
     * Type 30 opens the notice named by the body's noticeId, 31 opens nothing, and 32 opens the
     * group message screen. Type 33 opens a web viewer for the resource in body.content, and any
     * other type opens the loading dialog, which receives the whole profile.
     */
    public static Intent buildIntent(Context context, MessageProfile profile) {
        try {
            JSONObject obj = null;
            if (profile.getTypeid() == 30) {
                // A body that is not valid JSON throws; the exception is caught below and the
                // method returns null.
                obj = new JSONObject(profile.getBody());
                if(obj == null){
                    return null;
                }
                Intent intent = new Intent(context, NoticeBodyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("noticeId", obj.optInt("noticeId"));
                return intent;
            } else if (profile.getTypeid() == 31) {
                // this type opens no screen
            } else if(profile.getTypeid() == 32){
            	Intent intent = new Intent(context, GroupMessageActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putInt("from", 1);
            	intent.putExtra("args", bundle);
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
            }  else if(profile.getTypeid() == 33){
                 
                    try {
                         obj = new JSONObject(profile.getBody());
                        // Any failure here, such as a missing content object, returns null instead
                        // of propagating.
                        JSONObject contentOjb = obj.optJSONObject("content");
                        String resTitle = contentOjb.optString("resTitle");
                        String resUrl = contentOjb.optString("resUrl");
                        String activeId = contentOjb.optString("activeId");                         
                        ResourceChecker checkManager = new ResourceChecker(context);
                        // Runs the resource check for activeId and the current user's puid before
                        // the viewer opens.
                        checkManager.checkLookByName(activeId, LoginSession.getInstance(context).getUser().getPuid());
                                                                      
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle(resTitle);
                        params.setUseClientTool(1);
                        params.setUrl(resUrl);
                        // Unlike the other intents, this one has no new-task flag; startMessageActivity
                        // adds it when its context is not an activity.
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
            			intent.putExtra("webViewerParams", params);
            			return intent;
                       
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } 
                
            } else {
            	Intent intent = new Intent(context, LoadingMessageBodyDlg.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The profile travels as a Serializable extra, and LoadingMessageBodyDlg reads it
                // back under the same key.
                intent.putExtra("pushMessage", profile);
            	return intent;
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        return null;
    }

    /**
     * Redirects an intent aimed at a fragment class to FragmentContainerActivity and passes the
     * fragment's class name in the "fragment" extra. For example, a component XFragment becomes
     * FragmentContainerActivity with fragment=XFragment. An intent without a component throws.
     */
    private static Intent toFragmentIntent(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException(
                    "intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        return intent;
    }

    private void notifyMessage(Context context, final String json,
                               final MessageProfile profile) {
        // Branch mode 1 drops fetched messages entirely: nothing is stored, notified or shown.
        if (BranchConfig.mode == 1) {
            return;
        }
        final Activity activity = ActivityHolder.getInstance().getActivity();
        // In the background, or with no live tracked activity, the message is stored and shown as
        // a notification. In the foreground it is stored and offered in a dialog instead.
        if (!EasyUtils.isAppRunningForeground(context) || activity == null || activity.isFinishing()) {
            saveAndNotify(context, json, profile);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable may run after the activity has started
                    // finishing.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // The fetched JSON is parsed again here; the dialog's text comes from the
                    // pushed profile, while its button opens the fetched one.
                    final MessageProfile parsed = parseProfile(json);
                    if(parsed != null){
                        // Kept in the message center as saveAndNotify keeps it in the background.
                        parsed.setUid(getUserId(activity));
                        new MessageCenterDao(activity).insertProfile(parsed);
                        // A message without a description gets no dialog.
                        if(StringUtils3.isEmpty(profile.getDescription())){
                            return;
                        }
                        CustomerDialog dialog = new CustomerDialog(activity);
                        dialog.setTitle(profile.getCataname()).setMessage(
                        		profile.getDescription()).setCancelButton(
                                R.string.cancel, null).setOkButton(R.string.look_over,
                        		new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										// buildIntent can return null, e.g. for type 31, and then
										// nothing starts.
										Intent intent = buildIntent(activity, parsed);
										if (intent != null) {
											activity.startActivity(intent);
										}
									}
						}).show();
                    }
                }
            });
        }
    }
    
    /**
     * Posts AccountChangedEvent when the payload's body.hddUid differs from the uid held by the
     * application object; a missing body compares as an empty string. The cast requires the
     * application class to be AppFlags, and any exception is only logged. Type 100 messages are
     * neither stored nor notified.
     */
    private void handleAccountMismatch(Context context, String message) {
        try {
            JSONObject json = new JSONObject(message);
            JSONObject body = json.optJSONObject("body");
            String hddUid = body != null ? body.optString("hddUid") : "";
            String accountUid = context != null ? ((AppFlags)context.getApplicationContext()).getHddUid() : "";
            if (!TextUtils.equals(hddUid, accountUid)) {
                EventBus.getDefault().post(new AccountChangedEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
