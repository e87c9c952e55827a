package com.gartetor.scholarship.parse;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.util.NetworkUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of a book search by dx number (ScholarshipUrls.bookSearchIphoneUrl or
 * bookDetailUrl): one JSON object with the book's fields under the names of SearchResultInfo, and
 * its reading links "downurl" and "epuburl"; and the answer of a keyword search in a channel
 * (ScholarshipUrls.searchUrl, journalSearchUrl, newsSearchUrl, ...): the found records, with the
 * same fields, in the array "list".
 */
public class SearchResultParser {

    private SearchResultParser() {
    }

    /**
     * Fills info with the book and adds its links to list (nothing is added when the answer is
     * missing or not a book). Returns the raw answer.
     */
    public static String parseSearchResult(String url, List<BookDetailUrlInfo> list, SearchResultInfo info) {
        String json = NetworkUtils2.getContent(url);
        if (json == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.optString("title").length() == 0) {
                return json;
            }
            readInfo(jo, info);

            BookDetailUrlInfo links = new BookDetailUrlInfo();
            links.setDownurl(jo.optString("downurl"));
            links.setEpuburl(jo.optString("epuburl"));
            list.add(links);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the records found to list (nothing when the answer is missing or not JSON).
     */
    public static void parseSearchList(String url, List<SearchResultInfo> list) {
        String json = NetworkUtils2.getContent(url);
        if (json == null) {
            return;
        }
        try {
            JSONArray found = new JSONObject(json).optJSONArray("list");
            for (int i = 0; found != null && i < found.length(); i++) {
                SearchResultInfo info = new SearchResultInfo();
                readInfo(found.getJSONObject(i), info);
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void readInfo(JSONObject jo, SearchResultInfo info) {
        info.setDxid(jo.optString("dxid"));
        info.setSsnum(jo.optString("ssnum"));
        info.setTitle(jo.optString("title"));
        info.setAuthor(jo.optString("author"));
        info.setPublisher(jo.optString("publisher"));
        info.setYear(jo.optString("year"));
        info.setIsbn(jo.optString("isbn"));
        info.setIntroduce(jo.optString("introduce"));
        info.setCoverUrl(jo.optString("coverUrl"));
        info.setImgLink(jo.optString("imgLink"));
        info.setDetailUrl(jo.optString("detailUrl"));
        info.setKname(jo.optString("kname"));
    }
}
