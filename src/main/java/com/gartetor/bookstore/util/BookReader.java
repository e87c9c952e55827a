/*
 * A single reader carries state from call to call. setBaseUrl must come before parse for hrefs to
 * be made absolute, openStream returns a stream or null, and parse consumes that stream and
 * replaces items. searchUrl is only ever overwritten, never cleared. It therefore keeps the last
 * search link found by any earlier parse, even after a page without one or a parse with searchable
 * false.
 */
package com.gartetor.bookstore.util;

import android.util.Base64;
import android.util.Xml;

import com.elnoren.util.AppConstants;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads OPDS catalog pages (Atom feeds). openStream fetches a page, sending the OPDS account set
 * for the library (AppConstants.opdsUsername/opdsPassword) if any; parse collects its entries,
 * each with its first link made absolute against the base URL, and, when asked, the feed's
 * search link.
 */
public class BookReader {

    /**
     * When null, every href is kept exactly as written in the feed.
     */
    private String baseUrl;
    private String searchUrl;
    /**
     * Replaced by each parse, so a list got from getItems before a parse stays as it was.
     */
    private List<CatalogItem> items = new ArrayList<CatalogItem>();

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public List<CatalogItem> getItems() {
        return items;
    }

    /**
     * Returns null when the page cannot be fetched.
     */
    public InputStream openStream(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The Authorization header is sent only when both name and password are set.
            if (AppConstants.opdsUsername != null && AppConstants.opdsPassword != null) {
                String account = AppConstants.opdsUsername + ":" + AppConstants.opdsPassword;
                // Basic auth is the Base64 of "name:password" in UTF-8; NO_WRAP keeps line breaks
                // out of the header value.
                conn.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(account.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            // Any status other than 200, such as 401 for a wrong account, gives null after
            // releasing the connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            // The caller owns this stream; parse closes it.
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the items with the entries of this page; the search link is taken only when
     * searchable is true. The stream is closed.
     */
    public void parse(InputStream in, boolean searchable) {
        // Replaced before parsing, so a failed parse leaves only the entries completed before the
        // error.
        items = new ArrayList<CatalogItem>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, names are compared as written, prefix included; an "atom:entry"
            // element would not count as an entry.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            CatalogItem entry = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("entry".equals(name)) {
                        entry = new CatalogItem();
                    } else if ("title".equals(name) && entry != null) {
                        entry.setTitle(parser.nextText().trim());
                    } else if ("link".equals(name)) {
                        String href = parser.getAttributeValue(null, "href");
                        String type = parser.getAttributeValue(null, "type");
                        String rel = parser.getAttributeValue(null, "rel");
                        if (entry != null) {
                            // The first link with an href is kept, whatever its rel or type; later
                            // links of the same entry are ignored.
                            if (entry.getLink() == null && href != null) {
                                CatalogItem.Link link = new CatalogItem.Link();
                                link.setHref(resolve(href));
                                link.setLinktype(type == null ? "" : type);
                                entry.setLink(link);
                            }
                        } else if (searchable && "search".equals(rel) && href != null) {
                            searchUrl = resolve(href);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && entry != null) {
                    items.add(entry);
                    entry = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String resolve(String href) {
        if (baseUrl == null) {
            return href;
        }
        try {
            return new URL(new URL(baseUrl), href).toString();
        } catch (IOException e) {
            return href;
        }
    }
}
