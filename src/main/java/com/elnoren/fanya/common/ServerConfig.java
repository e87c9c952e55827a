package com.elnoren.fanya.common;

import com.elnoren.fanya.common.model.Site;
import com.gartetor.util.StringUtils3;

public class ServerConfig {

    // Every host comes from the app's one server setting; the passport is served under /passport/.
    public static String moocUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String apiUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String courseUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String passportUrl = com.elnoren.mobile.ApiUrls.getServer() + "/passport/";

    public static String statUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String ptrUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String appUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String mobileLearnUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

    public static String domain = com.elnoren.mobile.ApiUrls.getServer().substring(com.elnoren.mobile.ApiUrls.getServer().indexOf(".") + 1);
    public static final String yzUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";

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
            courseUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";
        }
    }

    public static void setAppUrl(String appUrlOrign) {
        if (!StringUtils3.isEmpty(appUrlOrign)) {
            appUrl = appUrlOrign + "/";
        } else {
            appUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";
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
            setApiUrl(com.elnoren.mobile.ApiUrls.getServer());
        }
    }

    public static void setPassportUrl(String passportUrlOrign) {
        if (!StringUtils3.isEmpty(passportUrlOrign)) {
            passportUrl = passportUrlOrign + "/";
        } else {
            passportUrl = com.elnoren.mobile.ApiUrls.getServer() + "/passport/";
        }
    }

    public static void setPtrUrl(String payOrderUrlOrign) {
        if (!StringUtils3.isEmpty(payOrderUrlOrign)) {
            ptrUrl = payOrderUrlOrign + "/";
        } else {
            ptrUrl = com.elnoren.mobile.ApiUrls.getServer() + "/";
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
