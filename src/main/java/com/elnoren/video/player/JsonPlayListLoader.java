/*
 * Builds a playlist from a JSON response. It fetches the URL as text, stores resultcount as the
 * total-page value of the returned PageInfo2, and turns each object in the result array into an
 * SSVideoPlayListBean appended to the caller's list.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo2;
import com.elnoren.video.support.NetworkUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPlayListLoader extends PlayListLoader {

    @Override
    protected PageInfo2 parsePage(String url, List<SSVideoPlayListBean> result) {
        PageInfo2 pageInfo = new PageInfo2();
        // Preset to zero so a failed download, or a parse error before resultcount is read, yields
        // a total of 0.
        pageInfo.setTotalPage(0);
        String json = NetworkUtils2.httpGetString(url);
        if (json == null) {
            return pageInfo;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws when resultcount is missing or not numeric, which ends the parse with
            // the total still 0.
            int totalCount = jsonObject.getInt("resultcount");
            pageInfo.setTotalPage(totalCount);
            JSONArray videoArray = jsonObject.getJSONArray("result");
            if (videoArray != null) {
                for (int i = 0; i < videoArray.length(); i++) {
                    // optJSONObject yields null for entries that are not objects, so those are
                    // skipped instead of stopping the loop.
                    JSONObject video = videoArray.optJSONObject(i);
                    if (video != null) {
                        SSVideoPlayListBean bean = new SSVideoPlayListBean();
                        // Every bean starts at item 1, time 0 and type 1, whatever the response
                        // says.
                        bean.setnCurrentPlay(1);
                        bean.setnCurrentPlayTime(0);
                        bean.setnVideoType(1);
                        // Each getString throws on a missing key; that stops the remaining
                        // entries, but beans already added stay in result and the total is kept.
                        bean.setStrM3u8Url(video.getString("m3u8"));
                        bean.setStrPlayTimes(video.getString("playtimes"));
                        bean.setStrRemoteCoverUrl(video.getString("coverurl"));
                        bean.setStrScore(video.getString("score"));
                        bean.setStrScoreCount(video.getString("scorecount"));
                        bean.setStrSeriesId(video.getString("seriesid"));
                        bean.setStrSpeaker(video.getString("owner"));
                        bean.setStrCateId(video.getString("cateid"));
                        bean.setStrVideoId(video.getString("id"));
                        bean.setStrVideoName(video.getString("series"));
                        bean.setStrVideoFileName(video.getString("title"));
                        bean.setStrVideoRemoteUrl(video.getString("url1"));
                        result.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageInfo;
    }

    @Override
    protected String getPageUrl(int pageNo) {
        return null;
    }

}
