package com.elnoren.core;

import android.support.v4.app.Fragment;

/**
 * A fragment shown as one page of a pager; its host calls onPageShown when the page comes into
 * view.
 */
public abstract class PageFragment extends Fragment {

    public void onPageShown() {
    }
}
