package com.elnoren.fanya.common.api;

import com.elnoren.fanya.common.ServerConfig;

/**
 * Addresses of the course chapter editing calls (on the current api host of ServerConfig).
 */
public class FanyaUrls {

    /**
     * 保存章节的新顺序 (POST courseid 和章节顺序)
     */
    public static String getSortChaptersUrl() {
        return ServerConfig.apiUrl + "gas/knowledge/sort";
    }
}
