/*
 * Stores share details that a page sends into this screen's own viewer params, replacing what was
 * there.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppJsonParser;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

/**
 * 页面交来本页的分享信息（url、imgUrl、type、content、title），记在本页参数里。
 */
@ApiInfo(name = "CLIENT_POST_DATAINFO")
public class PostDataInfoExecutor extends BaseJsProtocalExecutor {

    public PostDataInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        WebViewerParams info = WebAppJsonParser.parseShareParams(data);
        // Unparseable share data, or a screen without viewer params, leaves everything unchanged.
        if (info == null || viewerParams == null) {
            return;
        }
        // Only url, imgUrl, content and title are copied; any other parsed field is dropped.
        viewerParams.setUrl(info.getUrl());
        viewerParams.setImgUrl(info.getImgUrl());
        viewerParams.setContent(info.getContent());
        viewerParams.setTitle(info.getTitle());
    }
}
