package com.elnoren.mobile.webapp.ui;

/**
 * 通用网页界面：打开链接、广告、推送和 useClientTool 为 2 的应用，与 WebAppViewerActivity 相同地
 * 从 "webViewerParams" 读取参数。
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
