package com.elnoren.mobile.resource;

import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

/**
 * GETs a resource list from urls[0], {"result":1, "msg":[resource, ...]}, and hands it to the
 * callback as a TMsgList of Resource; a failed request or reply gives result 0. Resources the
 * reply sends without an owner or unit get those of the user.
 */
public class FolderResourceTask extends MyAsyncTask<String, Void, TMsgList<Resource>> {

    private final UserInfo user;

    public FolderResourceTask(UserInfo user) {
        this.user = user;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsgList<Resource> doInBackground(String... urls) {
        TMsgList<Resource> result = null;
        try {
            String json = NetworkUtils2.getContent(urls[0]);
            if (!StringUtils3.isEmpty(json)) {
                result = GsonHelper.getInstance().fromJson(json, new TypeToken<TMsgList<Resource>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new TMsgList<>();
            result.setResult(0);
            return result;
        }
        if (result.getMsg() != null && user != null) {
            for (Resource resource : result.getMsg()) {
                if (StringUtils3.isEmpty(resource.getOwner())) {
                    resource.setOwner(user.getId());
                }
                if (StringUtils3.isEmpty(resource.getUnitId())) {
                    resource.setUnitId(user.getUnitId());
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(TMsgList<Resource> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
