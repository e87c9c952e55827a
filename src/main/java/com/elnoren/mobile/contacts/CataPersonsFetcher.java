package com.elnoren.mobile.contacts;

import com.gartetor.common.GsonHelper;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

/**
 * Fetches a reply whose msg is one object (such as CataPersons, the persons of the departments by
 * category) rather than a list. A failed request or an unreadable reply gives a TMsg with result 0.
 */
public class CataPersonsFetcher {

    public <T> TMsg<T> fetch(String url, Class<T> clazz) {
        if (StringUtils3.isEmpty(url)) {
            return TMsg.generateErrorResult(null, null, "url为空");
        }
        try {
            String response = NetworkUtils2.getContent(url);
            if (StringUtils3.isEmpty(response)) {
                return TMsg.generateErrorResult(null, null, "服务端返回结果为空");
            }
            TMsg<T> result = GsonHelper.getGson().fromJson(response,
                    TypeToken.getParameterized(TMsg.class, clazz).getType());
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TMsg.generateErrorResult(null, null, "数据解析出错");
    }
}
