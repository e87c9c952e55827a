/*
 * Shows the first expression pack from ExpressionManager as pages of ten-cell grids in a ViewPager
 * with a dot indicator, and passes a tapped ExpressionInfo to a ChatAttachListener. The
 * expressions are read in onCreateView, and the pages are built in onActivityCreated after the
 * listener is taken from the host activity if it implements that interface. setCurrentPage can be
 * called before the view is created.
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
import com.elnoren.mobile.chat.bean.ExpressionGroup;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ExpressionManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 */
public class SmileFragment extends BaseFragment {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Entries of the first pack; initPages slices this list into pages.
     */
    public List<ExpressionInfo> expressions;
    private List<View> pageViews;
    private ExpressionManager manager;

    private ChatAttachListener smileListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_elnoren_smile, null);

        viewPager = (ViewPager) ViewUtils.findView(view, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewUtils.findView(view, R.id.vIndicator);

        manager = ExpressionManager.getInstance(getActivity());
        // Requires the manager to hold at least one pack, since get(0) throws on an empty list.
        ExpressionGroup defaultGroup = manager.getPacks().get(0);
        expressions = defaultGroup.getExpressions();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ChatAttachListener) {
            // Replaces any listener given earlier through setSmileListener.
            smileListener = (ChatAttachListener) getActivity();
        }
        initPages();
    }

    public void setCurrentPage(int position) {
        if (indicator != null) {
            indicator.setCurrentItem(position);
        }
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        // Ceiling division by ten: 23 expressions give 22 / 10 + 1 = 3 pages of 10, 10 and 3.
        int count = (expressions.size() - 1) / 10 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < count; i++) {
            View view = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(view, R.id.gv_smile);
            SmileAdapter adapter = new SmileAdapter(
                    getActivity(), 1,
                    expressions.subList(i * 10, Math.min(expressions.size(), (i + 1) * 10)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Read through this page's grid adapter, so the position is local to the page.
                    ExpressionInfo curItem = (ExpressionInfo) parent.getItemAtPosition(position);
                    if (curItem != null && smileListener != null) {
                        smileListener.onExpressionClick(curItem);
                    }
                }
            });
            pageViews.add(view);
        }
        SmilePagerAdapter pagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // A single page hides the dots but keeps their space.
        if (count == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes effect for later taps because the click listeners read the field each time; a host
     * implementing ChatAttachListener overrides a value set before onActivityCreated.
     */
    public void setSmileListener(ChatAttachListener smileListener) {
        this.smileListener = smileListener;
    }

    /**
     * Same fixed-page scheme as the attachment pager: the pre-built views are added and removed,
     * never rebuilt.
     */
    class SmilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
