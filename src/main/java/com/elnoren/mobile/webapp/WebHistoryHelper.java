/*
 * Works out back navigation in the WebClient's WebView when some history URLs carry the #INNER
 * marker. getBackStepCount counts the run of marked entries that ends at the current one. goBack
 * jumps back over that run plus one more entry. hasOnlyInnerPages blocks the jump when every entry
 * after the first is marked.
 */
package com.elnoren.mobile.webapp;

import com.gartetor.ui.WebClient;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;

public class WebHistoryHelper {

    public static final String NEXT_FUNC_TAG = "#NEXTFUNC";
    public static final String INNER_TAG = "#INNER";

    private WebClient webClient;

    public WebHistoryHelper(WebClient webClient) {
        this.webClient = webClient;
    }

    //起始页面
    public boolean isAtBeginning() {
        // The step count is never positive, so the first test always holds and the result depends
        // on hasOnlyInnerPages alone.
        return getBackStepCount() - 1 < 0 && !hasOnlyInnerPages();
    }

    //页面回退
    public boolean goBack() {
        if (hasOnlyInnerPages())
            return false;
        // With history A, B, C#INNER, D#INNER and D current, the count is -2, so this moves -3 to
        // A. With A, B and B current, it moves -1 to A.
        int stepCount = getBackStepCount() - 1;
        webClient.goBackOrForward(stepCount);
        // stepCount is always negative here, so every call that navigates returns true.
        return stepCount < 0 ? true : false;
    }

    //计算回退步数
    private int getBackStepCount() {
        // Returns 0 when the list or its current item is missing, or when the current URL is
        // unmarked.
        int step = 0;
        WebBackForwardList backForwardList = webClient.getWebView().copyBackForwardList();
        String curPageUrl = backForwardList != null && backForwardList.getCurrentItem() != null ? backForwardList.getCurrentItem().getUrl() : null;
        if (curPageUrl != null) {
            if (curPageUrl.contains(INNER_TAG)) {
                int index = backForwardList.getCurrentIndex();
                while (index >= 0) {
                    WebHistoryItem historyItem = backForwardList.getItemAtIndex(index);
                    if (historyItem.getUrl().contains(INNER_TAG)) {
                        step -= 1;
                        index -= 1;
                    } else
                        break;
                }
            }
        }
        return step;
    }

    public boolean hasOnlyInnerPages() {
        WebBackForwardList backForwardList = webClient.getWebView().copyBackForwardList();
        // Starts at index 1, so the first entry is never checked, and a current index of 0 gives
        // true. A null URL does not count as an unmarked page.
        int index = 1;
        while (index <= backForwardList.getCurrentIndex()) {
            WebHistoryItem historyItem = backForwardList.getItemAtIndex(index);
            String historyUrl = historyItem.getUrl();
            if (historyUrl != null && !historyUrl.contains(INNER_TAG)) {
                return false;
            }
            index++;
        }
        return true;
    }

}
