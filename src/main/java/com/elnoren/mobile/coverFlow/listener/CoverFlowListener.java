package com.elnoren.mobile.coverFlow.listener;

/**
 * Hears a cover-flow screen: a refresh request, and new data for the shown covers.
 */
public interface CoverFlowListener {

    void onRefresh();

    void onUpdate(Object updateData);
}
