package com.elnoren.mobile.forward;

import java.util.List;

/**
 * Splits the forward options between the forward panel and its "more" list: the panel shows a page
 * of eight (as ForwardOptionsPopup pages them), so filterOptions keeps the first eight and removes
 * the rest, which ForwardOptionSortActivity then lists.
 */
public class ForwardOptionFilter {

    private static final int PANEL_PAGE_SIZE = 8;

    public static void filterOptions(List<ForwardOption> options) {
        while (options.size() > PANEL_PAGE_SIZE) {
            options.remove(options.size() - 1);
        }
    }
}
