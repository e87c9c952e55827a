/*
 * Loads annotation audio items for one dxid page by page. getPageUrl fills the dxid and page
 * number into the request template at 50 items per page, and parsePage lets ScribeParser both fill
 * the list and return the page info.
 */
package com.elnoren.video.player;

import com.elnoren.mobile.ApiUrls;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo2;
import com.elnoren.video.playlist.ScribeParser;

import java.util.List;

/**
 * 获取批注音频列表
 */
public class ScribeAudioPlayListLoader extends PlayListLoader {

    //批注音频列表请求接口
    public static String SCRIBE_URL_FORMAT = ApiUrls.getServer() + "/apis/scribe/getScribeAudioItems?dxid=%s&cpage=%d&pagesize=50";

    private String dxid;

    public ScribeAudioPlayListLoader(String dxid) {
        this.dxid = dxid;
    }

    @Override
    protected PageInfo2 parsePage(String url, List<SSVideoPlayListBean> result) {
        return ScribeParser.parseAudioListWithPageInfo(url, result);
    }

    @Override
    protected String getPageUrl(int page) {
        // For dxid "abc" and page 2 the query ends in dxid=abc&cpage=2&pagesize=50.
        return String.format(SCRIBE_URL_FORMAT, dxid, page);
    }

}
