package com.elnoren.mobile.login;

import com.gartetor.scholarship.document.DocumentResult;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * Asks the account server about the signed-in user's e-mail (is it usable for the scholarship
 * service, binding it) and reads the answer's "result" code. A failed request or an unreadable
 * answer gives result 0.
 */
public class LoginResponseParser {

    /** The server's check of the e-mail in url: result 1 when it can be used. */
    public static DocumentResult parseLoginResult(String url) {
        return fetchResult(url);
    }

    /** Binds the e-mail in url to the account: a non-zero result when the server accepted it. */
    public static DocumentResult parseEmailBindResult(String url) {
        return fetchResult(url);
    }

    private static DocumentResult fetchResult(String url) {
        DocumentResult result = new DocumentResult();
        String response = NetworkUtils2.getContent(url);
        if (StringUtils3.isEmpty(response)) {
            return result;
        }
        try {
            result.setResult(new JSONObject(response).optInt("result"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
