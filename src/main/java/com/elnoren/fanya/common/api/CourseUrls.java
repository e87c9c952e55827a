package com.elnoren.fanya.common.api;

import com.elnoren.fanya.common.ServerConfig;

/**
 * Addresses of the course resources a teacher adds (on the current api host of ServerConfig).
 */
public class CourseUrls {

    /**
     * 向课程资料添加文件 (POST courseid, rootid, 所选文件)
     */
    public static String getAddDataUrl() {
        return ServerConfig.apiUrl + "gas/coursedata/add";
    }
}
