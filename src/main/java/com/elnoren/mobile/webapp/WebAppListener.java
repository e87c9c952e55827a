/*
 * Defines a host screen that web page logic can drive and query. The page can set the title,
 * progress, bars, padding, fullscreen and scrolling, and can ask whether the host is loading,
 * added and the current page. Each implementation decides how a call appears on screen.
 */
package com.elnoren.mobile.webapp;

public interface WebAppListener {

    /**
     * 更新进度条
     */
    void setProgress(int progress);

    /**
     * 更新标题
     */
    void setTitle(String title);

    void setStatusBarColor(int color);

    boolean isLoading();

    /**
     * 设置标题栏可见
     */
    void setTitleVisible(boolean visible);

    void setPadding(int padding);

    /**
     * 设置工具栏是否可见
     */
    void setToolbarVisible(boolean visible);

    /**
     * 设置是否全屏
     */
    void setFullscreen(boolean fullscreen);

    /**
     * 设置是否可以滚动
     */
    void setScrollable(boolean scrollable);

    boolean isAdded();

    boolean isCurrentPage();

    /**
     * 页面自定义了标题栏左侧按钮，宿主不再改动它
     */
    void setLeftButtonCustomized(boolean customized);

    /**
     * 页面自定义了返回按钮，宿主不再改动它
     */
    void setBackButtonCustomized(boolean customized);
}
