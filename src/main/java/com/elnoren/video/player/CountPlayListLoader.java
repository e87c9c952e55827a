package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo2;
import com.elnoren.video.playlist.ScribeParser;

import java.util.List;

public class CountPlayListLoader extends PlayListLoader {

    @Override
    protected PageInfo2 parsePage(String url, List<SSVideoPlayListBean> result) {
        // The count returned by parseVideoList is used as the total page value; no URL is built here.
        int count = ScribeParser.parseVideoList(url, result);
        PageInfo2 pi = new PageInfo2();
        pi.setTotalPage(count);
        return pi;
    }

    @Override
    protected String getPageUrl(int pageNo) {
        return null;
    }

}
