package com.elnoren.video.player;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo2;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a play list page by page on a worker thread and hands each page to the listener on the
 * main thread. A subclass builds the URL of a page (getPageUrl) and fetches and parses it
 * (parsePage); load(url) reads a list whose URL is given as it is.
 */
public abstract class PlayListLoader {

    public interface Listener {
        void onPlayListLoaded(List<SSVideoPlayListBean> list, VideoSeriesInfo seriesInfo,
                int totalCount, int currentPage);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private int currentPage;
    private int totalPage;

    protected abstract String getPageUrl(int page);

    protected abstract PageInfo2 parsePage(String url, List<SSVideoPlayListBean> result);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the list at url as page 1.
     */
    public void load(String url) {
        fetch(url, 1);
    }

    public void loadPage(int page) {
        fetch(getPageUrl(page), page);
    }

    /**
     * True while the last page read is not the last page of the list.
     */
    public boolean hasMore() {
        return currentPage < totalPage;
    }

    private void fetch(final String url, final int page) {
        new Thread() {
            @Override
            public void run() {
                final List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
                final PageInfo2 pageInfo = parsePage(url, list);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = page;
                        totalPage = pageInfo != null ? pageInfo.getTotalPage() : 0;
                        int totalCount = pageInfo != null && pageInfo.getCount() > 0
                                ? pageInfo.getCount() : list.size();
                        if (listener != null) {
                            listener.onPlayListLoaded(list, null, totalCount, page);
                        }
                    }
                });
            }
        }.start();
    }
}
