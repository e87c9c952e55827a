package com.gartetor.bookstore.util;

import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.Document2;
import com.gartetor.document.DocumentInfo;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the book store's lists. Answers have the app API's form: {"result":1,"msg":[...]}, where
 * a result other than 1 is a failure.
 */
public class BookStoreUtils {

    private BookStoreUtils() {
    }

    /**
     * Adds the books of one result page to list (entries with the keys BookInfo.getObjectByJson
     * reads). Returns null when the request failed.
     */
    public static DocumentInfo loadBookList(String url, List<BookInfo> list) {
        try {
            String body = NetworkUtils2.getContent(url);
            if (body == null) {
                return null;
            }
            JSONObject reply = new JSONObject(body);
            if (reply.optInt("result") != 1) {
                return null;
            }
            JSONArray array = reply.optJSONArray("msg");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    if (jo != null) {
                        list.add(BookInfo.getObjectByJson(jo.toString()));
                    }
                }
            }
            return new DocumentInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The RSS catalogs at url, read as the subscription market reads them (NPDataParser); empty
     * when the request failed.
     */
    public static List<RssCataInfo> loadRssCatalogs(String url) {
        List<RssCataInfo> list = new ArrayList<RssCataInfo>();
        NPDataParser.parseCataInfos(url, list);
        return list;
    }

    /**
     * Adds one Document2 to list for each entry of the answer's msg. False when the request failed.
     */
    public static boolean loadDocumentList(String url, List<Document2> list) {
        JSONObject reply = loadReply(url);
        if (reply == null) {
            return false;
        }
        JSONArray array = reply.optJSONArray("msg");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    list.add(new Document2());
                }
            }
        }
        return true;
    }

    /**
     * Whether the document at url could be loaded.
     */
    public static boolean loadDocument(String url, Document2 document) {
        return loadReply(url) != null;
    }

    /** The answer at url when its result is 1, else null. */
    private static JSONObject loadReply(String url) {
        try {
            String body = NetworkUtils2.getContent(url);
            if (body == null) {
                return null;
            }
            JSONObject reply = new JSONObject(body);
            return reply.optInt("result") == 1 ? reply : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
