/*
 * Smile picker panel that splits the shared panel smile list into pages of grids inside a
 * ViewPager with a circle indicator. Tapping a grid item passes the smile to the
 * ChatAttachListener, which is taken from the host activity when it implements the interface,
 * replacing any listener set earlier. Pages are built once in onActivityCreated, after
 * onCreateView has found the pager and indicator.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SmilePanelFragment extends BaseFragment {
    public static final List<SmileUtils.SmileEntry> panelSmiles = SmileUtils.listPanelSmile;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ChatAttachListener listener;
    private List<View> pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_smile, null);
        viewPager = (ViewPager) ViewUtils.findView(view, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewUtils.findView(view, R.id.vIndicator);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ChatAttachListener) {
            listener = (ChatAttachListener) getActivity();
        }
        initPages();
    }

    /**
     * Does nothing before onCreateView has found the indicator.
     */
    public void selectPage(int index) {
        if (indicator != null) {
            indicator.setCurrentItem(index);
        }
    }

    // 28 smiles per page
    private void initPages() {
        pages = new ArrayList<>();
        // Ceiling division: 60 smiles give 59/28 + 1 = 3 pages holding 0-27, 28-55 and 56-59; an
        // empty list gives -1/28 + 1 = 1 page, since Java division truncates toward zero.
        int ps = (panelSmiles.size() - 1) / 28 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < ps; i++) {
            View gridView = inflater.inflate(R.layout.fra_smile_sub, null);
            GridView gv = (GridView) ViewUtils.findView(gridView, R.id.gv_smile);
            // subList is a view over the shared static list, capped by Math.min so the last page
            // stops at the list's end.
            final SmileAdapter adapter = new SmileAdapter(getActivity(), 1, panelSmiles.subList(i * 28, Math.min(panelSmiles.size(), (i + 1) * 28)));
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SmileUtils.SmileEntry s = (SmileUtils.SmileEntry) adapter.getItem(position);
                    if (listener != null) {
                        listener.onSmileSelected(s);
                    }
                }
            });
            pages.add(gridView);
        }
        SmilePagerAdapter adapter = new SmilePagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // A single page needs no indicator; INVISIBLE keeps its space in the layout.
        if (ps == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(ChatAttachListener listener) {
        this.listener = listener;
    }

    /**
     * Serves the prebuilt page views: instantiateItem adds the cached view and destroyItem removes
     * it. The view itself is the key object, which is why isViewFromObject compares by identity.
     */
    class SmilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
