package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDanmakuParser extends master.flame.danmaku.danmaku.a.a_2 {

    private Context context;

    public LiveDanmakuParser(Context context) {
        this.context = context;
    }

    /**
     * Only a loader of the JSON-array kind is parsed; any other source gives an empty list.
     */
    @Override
    protected master.flame.danmaku.danmaku.model.m a() {
        if (b != null && b instanceof master.flame.danmaku.danmaku.a.a.b) {
            master.flame.danmaku.danmaku.a.a.b loader = (master.flame.danmaku.danmaku.a.a.b) b;
            return parseDanmakus(loader.c());
        }
        return new master.flame.danmaku.danmaku.model.android.e();
    }

    /**
     * Entries that fail to parse are skipped one by one, so one bad item never drops the rest of
     * the list.
     */
    private master.flame.danmaku.danmaku.model.android.e parseDanmakus(JSONArray danmakuJsonArray) {
        master.flame.danmaku.danmaku.model.android.e danmakuList = new master.flame.danmaku.danmaku.model.android.e();
        // A null or empty array yields an empty list rather than null.
        if (danmakuJsonArray == null || danmakuJsonArray.length() == 0) {
            return danmakuList;
        }
        int count = danmakuJsonArray.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject danmakuJson = danmakuJsonArray.getJSONObject(i);
                if (danmakuJson == null) {
                    continue;
                }
                // A missing "time" or "message" key throws and skips only that entry.
                long time = danmakuJson.getLong("time");
                String messageJson = danmakuJson.getString("message");
                // The factory may return null, in which case the entry is dropped silently.
                master.flame.danmaku.danmaku.model.d danmaku = this.i.t.a(1, this.i);
                if (danmaku != null) {
                    danmaku.d(time);
                    danmaku.m = SmileUtils.getSmiledText(context, messageJson);
                    // Text size is 16 converted to pixels for the screen density, so it looks the
                    // same across devices.
                    danmaku.v = DisplayUtils.toPixelSize(context, 16.0F);
                    danmaku.q = Color.parseColor("#E5E5E5");
                    danmaku.a(c);
                    danmaku.R = this.i.r;
                    danmakuList.a(danmaku);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakuList;
    }
}
