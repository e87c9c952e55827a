/*
 * Shows the topic search layout; instances come from newInstance with caller-supplied arguments,
 * and the host activity is kept from onAttach.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;

public class TopicSearchFragment extends LegacyFragment {

    private Activity hostActivity;

    /**
     * Arguments are stored with setArguments so they survive the framework recreating the fragment
     * through the empty constructor.
     */
    public static TopicSearchFragment newInstance(Bundle args) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TopicSearchFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching; the framework adds the returned view.
        View view = inflater.inflate(R.layout.fragment_topic_search, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

    }
}
