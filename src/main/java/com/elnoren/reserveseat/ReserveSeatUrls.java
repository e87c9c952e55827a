/*
 * Builds request URLs for the seat-reservation endpoints under BASE_URL. Endpoints that take
 * parameters append a query string, built by ActivityUtils.buildQueryString from parallel key and
 * value arrays, to a path that ends in "?". The two parameterless endpoints return the bare path.
 * Numeric arguments become decimal strings by concatenation with "".
 */
package com.elnoren.reserveseat;

import com.gartetor.util.ActivityUtils;

public class ReserveSeatUrls {

    public static final String BASE_URL = "http://seat.example/";

    //快捷选座
    public static String quickSelectSeat(int lid, int hours) {
        String url = BASE_URL + "apis/library/quickSelectSeat?";
        // For example, quickSelectSeat(3, 2) passes the keys {lid, hours} and the values {"3",
        // "2"}.
        return buildUrl(url, new String[]{"lid", "hours"}, new String[]{lid + "", hours + ""});
    }

    //学生预约情况列表
    public static String getMyAppointmentList(int page) {
        String url = BASE_URL + "apis/library/myAppointmentList?";
        return buildUrl(url, new String[]{"page"}, new String[]{page + ""});
    }

    //取消预约
    public static String cancelAppointment(int aid) {
        String url = BASE_URL + "apis/library/cancelAppointment?";
        return buildUrl(url, new String[]{"aid"}, new String[]{aid + ""});
    }

    //提前离开
    public static String earlyLeave(int aid) {
        String url = BASE_URL + "apis/library/earlyLeave?";
        return buildUrl(url, new String[]{"aid"}, new String[]{aid + ""});
    }

    //图书馆的预约信息
    public static String getLibraryAppointmentInfo(int lid, long stime, long etime) {
        String url = BASE_URL + "apis/library/getLibraryAppointmentInfo?";
        // The long times are turned into decimal strings as given, in whatever unit the caller
        // uses.
        return buildUrl(url, new String[]{"lid", "stime", "etime"}, new String[]{lid + "", stime + "", etime + ""});
    }

    //自习室座位信息
    public static String getLibraryRoomSeatInfo(int rid, long stime, long etime) {
        String url = BASE_URL + "apis/library/getLibraryRoomSeatInfo?";
        return buildUrl(url, new String[]{"rid", "stime", "etime"}, new String[]{rid + "", stime + "", etime + ""});
    }

    //选座
    public static String selectSeat(int sid, long stime, long etime) {
        String url = BASE_URL + "apis/library/selectSeat?";
        return buildUrl(url, new String[]{"sid", "stime", "etime"}, new String[]{sid + "", stime + "", etime + ""});
    }

    //签到
    public static String sign(String signCode) {
        String url = BASE_URL + "apis/library/sign?";
        // The sign code goes into the values array unchanged, and the query key here is lower-case
        // signcode.
        return buildUrl(url, new String[]{"signcode"}, new String[]{signCode});
    }

    /**
     * Keys and values are paired by position, and every caller in this class passes two arrays of
     * equal length.
     */
    private static String buildUrl(String url, String[] keys, String[] values) {
        return url + ActivityUtils.buildQueryString(keys, values);
    }

    //我的学习情况
    public static String getMyLearningInfo() {
        // There is no trailing "?" here because this endpoint takes no query parameters.
        return BASE_URL + "apis/library/myLearningInfo";
    }

    //校区图书馆信息
    public static String getCampusLibraryInfo() {
        return BASE_URL + "apis/library/getCampusLibraryInfo";
    }

    public static String getCourseUrl() {
        // This returns a fixed address on a different host from BASE_URL and is not built with
        // buildUrl.
        return "https://course.example/mobile/mooc/tocourse/200326427";
    }

}
