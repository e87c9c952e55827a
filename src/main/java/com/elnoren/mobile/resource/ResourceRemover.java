/*
 * One worker thread per call parses the parameter, requests the delete URL and reads the reply's
 * result and errorMsg into a Result. On status 1 it deletes the local row from the store that
 * matches the category. Every outcome is posted to the main thread. An empty reply or any
 * exception, including malformed JSON in either the parameter or the reply, ends in onFailure with
 * a message chosen by network state.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * Removes one of the user's resources, given as {"cataid":..., "key":...}: the server is asked to
 * delete it, and on its consent (result 1) the local copy goes too (courses from
 * CourseResourceDao, the rest from ResourceStore) and the resources are loaded again. The
 * callback runs on the main thread: onSuccess with the server's Result (status 1 removed, 0 not),
 * onFailure when the request could not be made.
 */
public class ResourceRemover {

    /**
     * One static main-looper handler is shared by every remove call and by postFailure.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void remove(Activity activity, final String param, final RemoveCallback callback) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(param);
                    // optString yields an empty string for a missing key, so a parameter without
                    // cataid or key is still sent.
                    String cataid = json.optString("cataid");
                    String key = json.optString("key");
                    UserInfo user = LoginSession.getInstance(context).getUser();
                    String body = NetworkUtils2.getContent(ApiUrls.deleteResourceUrl(user.getId(), key, cataid));
                    // An empty body counts as a failed request, not as a refusal with status 0.
                    if (StringUtils3.isEmpty(body)) {
                        postFailure(context, param, callback);
                        return;
                    }
                    JSONObject reply = new JSONObject(body);
                    final Result result = new Result();
                    // A reply without "result" reads as 0: onSuccess is called with status 0 and
                    // nothing local is deleted.
                    result.setStatus(reply.optInt("result"));
                    result.setMessage(reply.optString("errorMsg", null));
                    result.setRawData(body);
                    if (result.getStatus() == 1) {
                        if (StringUtils3.isEqual(cataid, ResourceConverter.CATA_CLAZZ)) {
                            CourseResourceDao.getInstance(context).deleteByKey(user.getId(), cataid, key);
                        } else {
                            ResourceStore.getInstance(context).delete(user.getId(), cataid, key);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getStatus() == 1) {
                                // The reload is queued before the callback runs, and only for a
                                // confirmed deletion.
                                ResourceManager.getInstance().refresh(context);
                            }
                            callback.onSuccess(param, result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(context, param, callback);
                }
            }
        }).start();
    }

    private static void postFailure(final Context context, final String param, final RemoveCallback callback) {
        // The text depends on connectivity when the failure happens: data error when online, no
        // network otherwise.
        final String message = context.getString(NetworkUtils2.isNetworkAvailable(context)
                ? R.string.exception_data_get_error : R.string.message_no_network);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(param, message);
            }
        });
    }

    public interface RemoveCallback {
        void onSuccess(String param, Result result);

        void onFailure(String param, String errorMessage);
    }
}
