/*
 * Shows one pager page per card of a knowledge point, each page a CardContentFragment, and chooses
 * which page is current. onCreateView builds the pager and its adapter. onSaveInstanceState stores
 * the current page tag. onActivityCreated restores that tag, or else applies a pending tag or
 * index set beforehand. onResume falls back to the first page when none is current.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.common.widget.FragmentPagerHost;
import com.android.common.widget.FragmentPagerWidget;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.HostedFragment;

import java.util.ArrayList;
import java.util.List;

public class ChapterPagerFragment extends HostedFragment {

    protected FragmentPagerHost pagerHost;

    /**
     * At most one of the pending tag and index is in force, since each setter clears the other.
     * Both are applied in onActivityCreated, so they must be set before it runs.
     */
    private String pendingPagerTag = null;
    private int pendingPagerIndex = -1;

    public static ChapterPagerFragment newInstance() {
        return new ChapterPagerFragment();
    }

    public void setPendingPagerTag(String pendingPagerTag) {
        this.pendingPagerTag = pendingPagerTag;
        this.pendingPagerIndex = -1;
    }

    public void setPendingPagerIndex(int pendingPagerIndex) {
        this.pendingPagerTag = null;
        this.pendingPagerIndex = pendingPagerIndex;
    }

    /**
     * pagerHost exists only after onCreateView, so this and getPagerWidget are valid only from
     * then on.
     */
    public FragmentPagerHost getPagerHost() {
        return pagerHost;
    }

    public FragmentPagerWidget getPagerWidget() {
        return pagerHost.getPagerWidget();
    }

    /**
     * One page a card of the "knowledge" argument (so a screen restored in a new process still has it),
     * in card order; a blank page when it has no cards. The other arguments go to each CardContentFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        Knowledge knowledge = (Knowledge) args.getSerializable("knowledge");
        final List<Card> cards = new ArrayList<>();
        // sortCards runs before the copy, so pages follow the sorted order.
        if (knowledge != null && knowledge.cardList != null) {
            knowledge.sortCards();
            cards.addAll(knowledge.cardList);
        }
        // The loading view sits over the pager in the frame and starts hidden. The same instance
        // is handed to every page.
        FrameLayout view = new FrameLayout(getActivity());
        pagerHost = new FragmentPagerHost(getActivity());
        view.addView(pagerHost);
        final LoadingView loadingView = new LoadingView(getActivity());
        loadingView.setVisibility(View.GONE);
        view.addView(loadingView);
        pagerHost.getPagerWidget().setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Never fewer than one page: zero cards still gives a single blank page.
                return Math.max(cards.size(), 1);
            }

            @Override
            public Fragment getItem(int position) {
                if (cards.isEmpty())
                    return new BlankCardFragment();
                Card card = cards.get(position);
                // Each card learns its position when its page fragment is created.
                card.cardIndex = position;
                return new CardContentFragment(card, args.getString("clazzId"), args.getString("courseId"), loadingView,
                        args.getString("control"), args.getString("comeFrom"), args.getInt("viewMode"),
                        args.getInt("displayType"));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return cards.isEmpty() ? null : cards.get(position).title;
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save current pager
        String currentPagerTag = pagerHost.getCurrentPagerTag();
        // Nothing is stored when no page is current.
        if (currentPagerTag != null)
            outState.putString("currentPager", currentPagerTag);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String currentPagerTag = savedInstanceState == null ? null : savedInstanceState.getString("currentPager");
        if (currentPagerTag != null)
            pagerHost.setCurrentPagerByTag(currentPagerTag);
        // The pending selection applies when no tag was saved or the saved tag did not become
        // current. For example, no page may carry that tag any more.
        if (currentPagerTag == null || !currentPagerTag.equals(pagerHost.getCurrentPagerTag())) {
            if (pendingPagerTag != null)
                pagerHost.setCurrentPagerByTag(pendingPagerTag);
            else if (pendingPagerIndex >= 0)
                pagerHost.setCurrentPager(pendingPagerIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means no page is current, so the first page is chosen.
        if (pagerHost.getCurrentPager() == -1)
            pagerHost.setCurrentPager(0);
    }

}
