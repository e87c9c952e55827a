package com.elnoren.mobile.forward;

import java.util.List;

/**
 * Splits the forward options between the forward screen's row and its 更多 list: the row shows the
 * first three of the user's order, so filterOptions keeps those and removes the rest, which
 * ForwardOptionSortActivity then lists.
 */
public class ForwardOptionFilter {

    private static final int PANEL_SIZE = 3;

    public static void filterOptions(List<ForwardOption> options) {
        while (options.size() > PANEL_SIZE) {
            options.remove(options.size() - 1);
        }
    }
}
