/*
 * Callbacks for reader lifecycle, loading state, page selection, touch events and progress
 * updates.
 */
package com.elnoren.reader;

import android.view.MotionEvent;

public interface ReaderListener {

    void onReset();

    void onReady();

    void onLoadingChanged(boolean loading);

    void onFinish();

    void onRelease();

    void onPageSelected(int pageIndex);

    boolean onTouchEvent(MotionEvent event);

    void onProgress(int progress);
}
