// Stand-in for the Tencent X5 (TBS) web view SDK: com.tencent.smtt.sdk.WebHistoryItem (wraps android.webkit's).
package com.tencent.smtt.sdk;

public class WebHistoryItem {
    private final android.webkit.WebHistoryItem item;

    WebHistoryItem(android.webkit.WebHistoryItem item) {
        this.item = item;
    }

    public String getUrl() {
        return item.getUrl();
    }

}
