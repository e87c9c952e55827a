/*
 * Builds a paged grid of operation entries for a course chat panel and reports taps to a
 * registered listener. onCreateView reads the type, course and authority arguments, inflates the
 * layout and wires the library and close taps. onActivityCreated then builds the item list from
 * those arguments and splits it across ViewPager pages, with a circle indicator. The listener
 * field is shared by every click handler and is checked for null at tap time, so it may be set
 * before or after the views exist. Because buildItems reads the values stored in onCreateView,
 * that method must run before onActivityCreated.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatAttachItem;
import com.elnoren.mobile.chat.ui.OperationItemAdapter;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MissionOperationFragment extends BaseFragment {

    /**
     * Every page view is inflated up front, one per grid page; the pager adapter hands these out
     * by position instead of inflating on demand.
     */
    private List<View> pageViews;
    /**
     * Selects the item set: 1 gives the six-item list and hides the library entry; any other
     * value, including the default 0 when no arguments were passed, gives the longer list.
     */
    private int type;
    private CourseAuthority courseAuthority;
    private List<ChatAttachItem> missionItems;
    private ViewPager viewPager;
    private TextView libraryView;
    private Course course;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OperationListener listener;
    private CirclePageIndicator indicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, type stays 0 and course and courseAuthority stay null, so the longer
        // list is built without the test mission entry.
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getInt("type");
            courseAuthority = bundle.getParcelable("courseAuthority");
            course = bundle.getParcelable("course");
        }
        View rootView =inflater.inflate(R.layout.mission_operation, null);

        viewPager = ((ViewPager) rootView.findViewById(R.id.viewPager));
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.vIndicator);
        RelativeLayout fragmentContent = (RelativeLayout) rootView.findViewById(R.id.fragment_content);
        libraryView = ((TextView) rootView.findViewById(R.id.tv_personal_mission_library));
        if (type == 1) {
            libraryView.setVisibility(View.GONE);
        } else {
            libraryView.setVisibility(View.VISIBLE);
        }
        libraryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onLibraryClick();
                }
            }
        });
        // Taps that reach the outer content layout, rather than being consumed by a child view,
        // dismiss the panel just like the close text.
        fragmentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        });
        ((TextView) rootView.findViewById(R.id.tvCloseOpera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        missionItems = buildItems(type);
        initPages();
    }

    // Splits the items into pages of eight, each shown in its own grid
    private void initPages() {
        pageViews = new ArrayList<>();
        // Ceiling division by eight: 6 items give 5/8+1 = 1 page, 10 items give 9/8+1 = 2 pages.
        int pageCount = (missionItems.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(view, R.id.gv_operation);
            // Each page takes a sublist of missionItems; with 10 items, page 1 covers indices 8 to
            // min(10, 16) = 10, that is two items.
            final OperationItemAdapter adapter = new OperationItemAdapter(
                    getActivity(), 1, missionItems.subList(i * 8, Math.min(missionItems.size(), 8 * (i + 1))));
            gridView.setAdapter(adapter);
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is relative to this page's adapter, so the item comes from the
                    // page's own sublist; only its id is reported.
                    ChatAttachItem item = adapter.getItem(position);
                    if (null != listener) {
                        listener.onOperationSelected(item.getId());
                    }
                }
            });
            pageViews.add(view);
        }
        PagerAdapter pagerAdapter = new MissionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // A single page needs no dots; INVISIBLE still reserves the indicator's space in the
        // layout, unlike GONE.
        if (pageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing until onCreateView has found the indicator; after that it moves the pager to
     * the given page through the indicator.
     */
    public void setCurrentPage(int position) {
        if (null != indicator) {
            indicator.setCurrentItem(position);
        }
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Type 1 yields six fixed items. Any other type yields nine, or ten when the test mission
     * entry is added, which spills onto a second page.
     */
    private List<ChatAttachItem> buildItems(int type) {
        List<ChatAttachItem> items = new ArrayList<>();
        if (type == 1) {
            items.add(new ChatAttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new ChatAttachItem(R.string.attach_vote_question, R.drawable.item_chat_qa));
            items.add(new ChatAttachItem(R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
            items.add(new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live));
            items.add(new ChatAttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
            items.add(new ChatAttachItem(R.string.attach_notice, R.drawable.item_notice));
        } else {
            items.add(new ChatAttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new ChatAttachItem(R.string.attach_sel_person, R.drawable.item_chat_sel_person));
            items.add(new ChatAttachItem(R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
            items.add(new ChatAttachItem(R.string.attach_vote_question, R.drawable.item_chat_qa));
            items.add(new ChatAttachItem(R.string.attach_missions, R.drawable.item_mission_activies));
            // The test mission entry appears only for a course whose mappingcourseid is 0, and
            // then only when there is no authority object or its homework flag is 1.
            if (null != course && course.mappingcourseid == 0) {
                if (courseAuthority == null) {
                    items.add(new ChatAttachItem(R.string.attach_test_mission, R.drawable.item_chat_test_mission));
                } else if (courseAuthority != null && courseAuthority.getHomework() == 1) {
                    items.add(new ChatAttachItem(R.string.attach_test_mission, R.drawable.item_chat_test_mission));
                }
            }
            items.add(new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live));
            items.add(new ChatAttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
            items.add(new ChatAttachItem(R.string.attach_discuss_mission, R.drawable.item_chat_topic));
            items.add(new ChatAttachItem(R.string.attach_mission_ppt, R.drawable.item_chat_sync_ppt));
        }
        return items;
    }

    /**
     * True only when a course is present and its mappingcourseid is nonzero, the opposite of the
     * course check in buildItems.
     */
    private boolean isMappedCourse() {
        return null != course && course.mappingcourseid != 0;
    }

    /**
     * Callbacks to the host: taps outside the grid or on close, a tapped item's id, and the
     * library entry.
     */
    public interface OperationListener {
        public void onDismiss();

        public void onOperationSelected(int id);

        public void onLibraryClick();
    }

    /**
     * The pages stay owned by pageViews; the adapter only attaches and detaches them, so a page
     * keeps its grid and adapter when it is destroyed and later instantiated again.
     */
    class MissionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches each view to its own page.
            return view == o;
        }
    }
}
