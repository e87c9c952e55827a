/*
 * Search-history screen that adds one entry, tvHotDynamic. Tapping it opens
 * ShareDynamicSearchFragment with order 1. The layout id comes from getLayoutId, and the rest of
 * the screen's behaviour is inherited.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2;

public class SearchDynamicFragment extends SearchHistoryFragment2 {
    private TextView hotDynamicView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The view from super.onCreateView must contain R.id.tvHotDynamic, or the
        // setOnClickListener call below throws NullPointerException.
        hotDynamicView = (TextView) v.findViewById(R.id.tvHotDynamic);
        hotDynamicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("order", 1);
                // This fragment instance only supplies its class for the Intent. The same bundle
                // goes into its arguments and into the intent extras, so whatever startFragment
                // opens finds order in the extras.
                ShareDynamicSearchFragment shareDynamicSearchFragment = new ShareDynamicSearchFragment();
                shareDynamicSearchFragment.setArguments(bundle);

                Intent intent = new Intent(getActivity(), shareDynamicSearchFragment.getClass());
                intent.putExtras(bundle);

                startFragment(intent);
            }
        });
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_dynamic;
    }
}
