package com.elnoren.mobile;

/**
 * Addresses of the content services (newspapers, RSS, open courses, micro videos, ...). Like
 * ApiUrls they start with the one server setting, ApiUrls.getServer(); the fields are read when
 * this class is first used, so the setting must be in place before the app starts. Fields with
 * %s / %d are String.format patterns, filled by the callers in the order named in the comment.
 */
public class AppUrls {

    private static final String BASE = ApiUrls.getServer() + "/apps";

    /** Newspaper page JSON: dxNumber (dxid), cid (page id). */
    public static final String NEWSPAPER_JSON_URL = BASE + "/newspaper/json?dxid=%s&cid=%s";

    /** Hot newspapers. */
    public static final String NP_HOT_URL = BASE + "/newspaper/hot";

    /** All newspapers. */
    public static final String NP_ALL_URL = BASE + "/newspaper/all";

    /** Book detail: dxNumber, extra info, unit id. */
    public static final String BOOK_DETAIL_URL = BASE + "/book/detail?dxid=%s&extra=%s&fid=%s";

    /** Scholarship account binding: the encoded email. */
    public static final String SCHOLARSHIP_URL = BASE + "/scholarship/bind?email=%s";

    /** Prefix of RSS channel logos; the logo path is appended. */
    public static final String rss_Logo_Url = BASE + "/rss/logo/";

    /** RSS catalogues that can be subscribed. */
    public static final String rss_cata_subscribe = BASE + "/rss/catas";

    /** RSS site settings: site id. */
    public static final String URL_SITE_SETTINGS = BASE + "/rss/siteSettings?siteId=%s";

    /** Favourites kept on the server. */
    public static final String FAVORITE_LIST_URL = BASE + "/rss/favorites";

    /** Videos of a series: series id. */
    public static final String VIDEO_LIST_URL = BASE + "/opencourse/videos?seriesId=%s";

    /** Open course categories: page, page size. */
    public static final String OPEN_COURSE_CATEGORY_URL = BASE + "/opencourse/categories?page=%d&pageSize=%d";

    /** Recommended open courses: page, page size. */
    public static final String RECOMMEND_LIST_URL = BASE + "/opencourse/recommend?page=%d&pageSize=%d";

    /** Hot micro videos: page, page size. */
    public static final String MICRO_VIDEO_HOT_URL = BASE + "/microvideo/hot?page=%d&pageSize=%d";

    /** Micro video banner: page, page size. */
    public static final String MICRO_VIDEO_BANNER_URL = BASE + "/microvideo/banner?page=%d&pageSize=%d";

    /** Micro video list: page, page size. */
    public static final String MICRO_VIDEO_LIST_URL = BASE + "/microvideo/list?page=%d&pageSize=%d";

    /** Submission of a "best beautiful" entry (multipart POST). */
    public static final String BEST_SUBMIT_URL = BASE + "/best/submit";

    /** File upload (multipart POST). */
    public static final String UPLOAD_URL = BASE + "/upload";

    public static String getCourseMarketUrl() {
        return BASE + "/course/market";
    }

    public static String getLiveMissionUrl(String courseId, String clazzId, String puid, int status) {
        return ApiUrls.url("/apps/course/liveMission", "courseId", courseId, "clazzId", clazzId, "puid", puid, "status", status);
    }
}
