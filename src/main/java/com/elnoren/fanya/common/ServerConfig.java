package com.elnoren.fanya.common;

import com.elnoren.fanya.common.model.Site;
import com.gartetor.util.StringUtils3;

public class ServerConfig {

    public static String moocUrl = "http://mooc.coursehub.example/";

    public static String apiUrl = "http://mooc1-api.coursehub.example/";

    public static String courseUrl = "http://course.learn.coursehub.example/";

    public static String passportUrl = "http://passport2-api.coursehub.example/";

    // Statistics pages and class activity pages come from the app's one server setting.
    public static String statUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String ptrUrl = "http://ptr.learn.coursehub.example/";

    public static String appUrl = "http://app.learn.coursehub.example/";

    public static String mobileLearnUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String domain = "coursehub.example";
    public static final String yzUrl = "http://yz4.coursehub.example/";

    public static Site site;

    public static void setUrls(String arrangeUrl, String appUrlOrign, String apiUrlOrign,
                               String passportUrlOrign, String payOrderUrlOrign, String statUrlOrign) {
        setCourseUrl(arrangeUrl);
        setAppUrl(appUrlOrign);
        setApiUrl(apiUrlOrign);
        setPassportUrl(passportUrlOrign);
        setPtrUrl(payOrderUrlOrign);
        setStatUrl(statUrlOrign);
    }

    public static void setCourseUrl(String arrangeUrl) {
        if (!StringUtils3.isEmpty(arrangeUrl)) {
            courseUrl = arrangeUrl + "/";
        } else {
            courseUrl = "http://course.learn.coursehub.example/";
        }
    }

    public static void setAppUrl(String appUrlOrign) {
        if (!StringUtils3.isEmpty(appUrlOrign)) {
            appUrl = appUrlOrign + "/";
        } else {
            appUrl = "http://app.learn.coursehub.example/";
        }
    }

    public static void setApiUrl(String apiUrlOrign) {
        if (!StringUtils3.isEmpty(apiUrlOrign)) {
            apiUrl = apiUrlOrign + "/";

            // The domain is everything after the first dot of the API url
            int index = apiUrlOrign.indexOf(".");
            if (index > -1) {
                domain = apiUrlOrign.substring(index + 1);
            }
        } else {
            apiUrl = "http://mooc1-api.coursehub.example/";
            domain = "coursehub.example";
        }
    }

    public static void setPassportUrl(String passportUrlOrign) {
        if (!StringUtils3.isEmpty(passportUrlOrign)) {
            passportUrl = passportUrlOrign + "/";
        } else {
            passportUrl = "http://passport2-api.coursehub.example/";
        }
    }

    public static void setPtrUrl(String payOrderUrlOrign) {
        if (!StringUtils3.isEmpty(payOrderUrlOrign)) {
            ptrUrl = payOrderUrlOrign + "/";
        } else {
            ptrUrl = "http://ptr.learn.coursehub.example/";
        }
    }

    public static void setStatUrl(String statUrlOrign) {
        if (!StringUtils3.isEmpty(statUrlOrign)) {
            statUrl = statUrlOrign + "/";
        } else {
            statUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";
        }
    }

}
