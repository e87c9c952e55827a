/*
 * Parses the JSON text given at construction instead of downloading: parsePage ignores its url, so
 * load(url) and loadPage(n) both deliver the same single page, and getPageUrl only supplies a null
 * to pass along. The totalPage of 1 makes hasMore false once that page has been delivered.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Play list handed over by a web app (a message's content) as a JSON text instead of a URL: the
 * series JSON list form ({"resultcount":..,"result":[..]}) or just its array of episodes.
 */
public class WebAppListLoader extends PlayListLoader {

    private final String videoListString;

    public WebAppListLoader(String videoListString) {
        this.videoListString = videoListString;
    }

    @Override
    protected PageInfo2 parsePage(String url, List<SSVideoPlayListBean> result) {
        PageInfo2 pageInfo = new PageInfo2();
        // A null text yields an empty list and the PageInfo2 as constructed.
        if (videoListString == null) {
            return pageInfo;
        }
        try {
            String text = videoListString.trim();
            JSONArray videoArray;
            // Trimmed text starting with "[" is the bare episode array; anything else is read as
            // an object whose result array holds the episodes, and a missing result gives an empty
            // list.
            if (text.startsWith("[")) {
                videoArray = new JSONArray(text);
            } else {
                videoArray = new JSONObject(text).optJSONArray("result");
            }
            if (videoArray != null) {
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject video = videoArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (video == null) {
                        continue;
                    }
                    SSVideoPlayListBean bean = new SSVideoPlayListBean();
                    bean.setnCurrentPlay(1);
                    bean.setnCurrentPlayTime(0);
                    bean.setnVideoType(1);
                    bean.setStrM3u8Url(video.optString("m3u8", null));
                    bean.setStrPlayTimes(video.optString("playtimes", null));
                    bean.setStrRemoteCoverUrl(video.optString("coverurl", null));
                    bean.setStrScore(video.optString("score", null));
                    bean.setStrScoreCount(video.optString("scorecount", null));
                    bean.setStrSeriesId(video.optString("seriesid", null));
                    bean.setStrSpeaker(video.optString("owner", null));
                    bean.setStrCateId(video.optString("cateid", null));
                    bean.setStrVideoId(video.optString("id", null));
                    bean.setStrVideoName(video.optString("series", null));
                    bean.setStrVideoFileName(video.optString("title", null));
                    // Prefers url1 and falls back to mp4; optString with a null default leaves
                    // absent fields null.
                    bean.setStrVideoRemoteUrl(video.optString("url1", video.optString("mp4", null)));
                    result.add(bean);
                }
            }
        } catch (Exception e) {
            // Beans added before a parse error stay in result and are counted.
            e.printStackTrace();
        }
        // Counts the beans actually built, so three objects and one number in the array give 3.
        pageInfo.setCount(result.size());
        pageInfo.setTotalPage(1);
        return pageInfo;
    }

    @Override
    protected String getPageUrl(int page) {
        return null;
    }
}
