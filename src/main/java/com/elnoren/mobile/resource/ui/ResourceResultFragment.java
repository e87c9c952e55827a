package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.main.ui.MineSearchFragment;

/**
 * The resources found for the keyword of the knowledge search (SearchFragment): the user's own
 * resources whose name holds the keyword. Opening a result submits its keyword to the listener,
 * which keeps it in the search history.
 */
public class ResourceResultFragment extends MineSearchFragment {

    private String keyword;
    private ResourceResultListener resultListener;

    public static ResourceResultFragment newInstance(Bundle args) {
        ResourceResultFragment fragment = new ResourceResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultListener(ResourceResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Searches again for the keyword set last; shown once the fragment is attached.
     */
    public void refresh() {
        if (getActivity() != null) {
            search(keyword);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        search(keyword);
    }

    /**
     * The result list has no pages of its own, so a back press is left to the host.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Leaves the search: the screen holding it is closed.
     */
    public void handleBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (resultListener != null) {
            resultListener.onKeywordSubmitted(keyword);
        }
        super.onListItemClick(l, v, position, id);
    }

    public interface ResourceResultListener {
        void onKeywordSubmitted(String keyword);
    }
}
