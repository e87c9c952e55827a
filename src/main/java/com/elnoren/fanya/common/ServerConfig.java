/*
 * Holds the base URLs the app calls as mutable statics, plus the cookie-style domain and the
 * selected Site. Every URL starts from ApiUrls.getServer() when the class loads. setUrls, or each
 * single setter, replaces one URL with a server-given value plus a trailing slash. An empty value
 * restores the default from getServer(). yzUrl is final and is never replaced.
 */
package com.elnoren.fanya.common;

import com.elnoren.fanya.common.model.Site;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.StringUtils3;

public class ServerConfig {

    // Every host comes from the app's one server setting; the passport is served under /passport/.
    public static String moocUrl = ApiUrls.getServer() + "/";

    public static String apiUrl = ApiUrls.getServer() + "/";

    public static String courseUrl = ApiUrls.getServer() + "/";

    public static String passportUrl = ApiUrls.getServer() + "/passport/";

    public static String statUrl = ApiUrls.getServer() + "/";

    public static String ptrUrl = ApiUrls.getServer() + "/";

    public static String appUrl = ApiUrls.getServer() + "/";

    public static String mobileLearnUrl = ApiUrls.getServer() + "/";

    public static String domain = ApiUrls.getServer().substring(ApiUrls.getServer().indexOf(".") + 1);
    public static final String yzUrl = ApiUrls.getServer() + "/";

    public static Site site;

    /**
     * Each argument goes to one setter; the payOrder value becomes ptrUrl.
     */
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
            courseUrl = ApiUrls.getServer() + "/";
        }
    }

    public static void setAppUrl(String appUrlOrign) {
        if (!StringUtils3.isEmpty(appUrlOrign)) {
            appUrl = appUrlOrign + "/";
        } else {
            appUrl = ApiUrls.getServer() + "/";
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
            // An empty value calls this method again with the default server, so domain is reset
            // as well as apiUrl.
            setApiUrl(ApiUrls.getServer());
        }
    }

    public static void setPassportUrl(String passportUrlOrign) {
        if (!StringUtils3.isEmpty(passportUrlOrign)) {
            passportUrl = passportUrlOrign + "/";
        } else {
            passportUrl = ApiUrls.getServer() + "/passport/";
        }
    }

    public static void setPtrUrl(String payOrderUrlOrign) {
        if (!StringUtils3.isEmpty(payOrderUrlOrign)) {
            ptrUrl = payOrderUrlOrign + "/";
        } else {
            ptrUrl = ApiUrls.getServer() + "/";
        }
    }

    public static void setStatUrl(String statUrlOrign) {
        if (!StringUtils3.isEmpty(statUrlOrign)) {
            statUrl = statUrlOrign + "/";
        } else {
            statUrl = ApiUrls.getServer() + "/";
        }
    }

}
