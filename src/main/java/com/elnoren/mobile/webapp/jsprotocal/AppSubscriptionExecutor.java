/*
 * Answers a web page's question of whether an app is subscribed. The JSON call names the app by
 * "appid", or by "appurl" when that is absent. The same object goes back to the page with a
 * "status" field added: 1 when subscribed, 0 otherwise. checkStatus parses the call and picks the
 * key. isSubscribed scans every site database the RSS cache lists, looking for a match under the
 * logged-in user's id and unit id. triggerJs sends the reply under this executor's protocol name.
 * Empty or unparsable input, or a call with neither key, gets no reply.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.app.cache.AppDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.dao.RssCacheManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class AppSubscriptionExecutor extends BaseJsProtocalExecutor {

    public AppSubscriptionExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        checkStatus(jsonParams);
    }

    public void checkStatus(String jsonParams) {
        if (StringUtils3.isEmpty(jsonParams)) return;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String appId = jsonObject.optString("appid");
        boolean subscription;
        // "appid" wins when both keys are present; "appurl" is read only when "appid" is missing
        // or empty.
        if (!StringUtils3.isEmpty(appId)) {
            subscription = isSubscribed(appId, true);
        } else {
            String appUrl = jsonObject.optString("appurl");
            if (StringUtils3.isEmpty(appUrl)) return;
            subscription = isSubscribed(appUrl, false);
        }

        try {
            // put overwrites any "status" the page sent, so the reply echoes every input field
            // plus the answer, e.g. {"appid":"x"} returns as {"appid":"x","status":1}.
            jsonObject.put("status", subscription ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        triggerJs(this.getProtocolName(), jsonObject.toString());
    }

    /**
     * param is an app id when appId is true and a URL otherwise; returns true at the first
     * database with a match, and false when there are no site databases or none matches.
     */
    public boolean isSubscribed(String param, boolean appId) {
        List<String> dbs = RssCacheManager.getInstance(activity).getSiteIds();
        if (dbs == null || dbs.isEmpty()) return false;

        UserInfo userInfo = LoginSession.getInstance(getActivity()).getUser();
        for (String dbName : dbs) {
            AppDao appDao = AppDao.getInstance(getActivity(), dbName);
            boolean exist = appId ? appDao.existsByAppId(param, userInfo.getId(), userInfo.getUnitId()) : appDao.existsByUrl(param, userInfo.getId(), userInfo.getUnitId());
            if (exist) return true;
        }

        return false;
    }
}
