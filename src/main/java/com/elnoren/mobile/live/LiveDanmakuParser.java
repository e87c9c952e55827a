/*
 * Turns a JSON array of timed chat messages into danmaku items for the flame danmaku library.
 * parse() only reads a JSONSource; a missing source or any other kind of source yields an empty
 * collection. Each array element must have a "time" and a "message". The message text goes through
 * SmileUtils using the context passed in, and every item gets the same size, color, timer and
 * global flags from the parser's base context.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

public class LiveDanmakuParser extends BaseDanmakuParser {

    private Context context;

    public LiveDanmakuParser(Context context) {
        this.context = context;
    }

    @Override
    protected IDanmakus parse() {
        // The instanceof test on its own already rejects a null source, so both failing cases fall
        // through to the empty result.
        if (mDataSource != null && mDataSource instanceof JSONSource) {
            JSONSource loader = (JSONSource) mDataSource;
            return parseDanmakus(loader.data());
        }
        return new Danmakus();
    }

    private Danmakus parseDanmakus(JSONArray danmakuJsonArray) {
        Danmakus danmakuList = new Danmakus();
        if (danmakuJsonArray == null || danmakuJsonArray.length() == 0) {
            return danmakuList;
        }
        int count = danmakuJsonArray.length();
        for (int i = 0; i < count; i++) {
            // An element that is not an object, or that lacks either key, throws JSONException; it
            // is logged and skipped, so one bad entry does not drop the rest.
            try {
                JSONObject danmakuJson = danmakuJsonArray.getJSONObject(i);
                if (danmakuJson == null) {
                    continue;
                }
                long time = danmakuJson.getLong("time");
                String messageJson = danmakuJson.getString("message");
                // The factory may return null, and in that case the entry is dropped without any
                // log.
                BaseDanmaku danmaku = this.mContext.mDanmakuFactory.createDanmaku(1, this.mContext);
                if (danmaku != null) {
                    danmaku.setTime(time);
                    danmaku.text = SmileUtils.getSmiledText(context, messageJson);
                    // 16 is passed through DisplayUtils for this context, so the text size is set
                    // in pixels rather than as a raw number.
                    danmaku.textSize = DisplayUtils.toPixelSize(context, 16.0F);
                    danmaku.textColor = Color.parseColor("#E5E5E5");
                    danmaku.setTimer(mTimer);
                    danmaku.flags = this.mContext.mGlobalFlagValues;
                    danmakuList.addItem(danmaku);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakuList;
    }
}
