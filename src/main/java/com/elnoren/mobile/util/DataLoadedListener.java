package com.elnoren.mobile.util;

/**
 * Implemented by an activity that wants to hear when its banner fragment has loaded its data.
 */
public interface DataLoadedListener {

    void onDataLoaded();
}
