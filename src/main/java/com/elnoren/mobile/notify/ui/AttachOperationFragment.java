/*
 * Shows a paged grid of chat attachment actions, eight per page, and reports each tap to a
 * listener as the tapped item's name string resource. onCreateView finds the pager and indicator.
 * onActivityCreated then reads the UI_FLAG argument, builds the item list with createItems and
 * splits it into pages in setupPages, so the flag must be in the arguments by that stage. Page
 * views are built once and kept in pages, which the inner pager adapter hands out by position.
 * setListener can be called at any time, because each click reads the field when it happens.
 */
package com.elnoren.mobile.notify.ui;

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

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatAttachItem;
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.chat.ui.OperationItemAdapter;
import com.elnoren.mobile.common.Constants;
import com.gartetor.AppConfig;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AttachOperationFragment extends BaseFragment {
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private List<ChatAttachItem> items;
    private List<ChatAttachItem> allItems;
    private List<View> pages;
    private int uiFlag = 0;
    private ChatAttachListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.vIndicator);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getInt yields 0 when the key is absent, and that value is then compared with the
        // picture-only flag.
        uiFlag = getArguments().getInt("UI_FLAG");
        items = createItems();
        setupPages();
    }

    public List<ChatAttachItem> createItems() {
        List<ChatAttachItem> list = new ArrayList<>();
        // Picture-only mode gives exactly two items and so one page. Otherwise there are 14 items,
        // or 15 when red packets are enabled, which split into pages of 8 and 6 or of 8 and 7.
        if (uiFlag == Constants.UI_FLAG_PICTURE_ONLY) {
            list.add(new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon));
            list.add(new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        } else {
            list.add(new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon));
            list.add(new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
            list.add(new ChatAttachItem(R.string.attach_voice, R.drawable.item_voice));
            list.add(new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video));
            list.add(new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            list.add(new ChatAttachItem(R.string.attach_local_file, R.drawable.item_att_file));
            list.add(new ChatAttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
            list.add(new ChatAttachItem(R.string.attach_my, R.drawable.item_chat_my));
            if (AppConfig.redPacketEnabled) {//判断是否开启红包功能
                list.add(new ChatAttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
            }
            list.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
            list.add(new ChatAttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            list.add(new ChatAttachItem(R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
            list.add(new ChatAttachItem(R.string.attach_group, R.drawable.item_chat_group));
            list.add(new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live));
            list.add(new ChatAttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
        }
        return list;
    }

    public void setListener(ChatAttachListener listener) {
        this.listener = listener;
    }

    private void setupPages() {
        this.pages = new ArrayList<>();

        // Ceiling division by the page size of 8: 2 items give (1 / 8) + 1 = 1 page, 15 items give
        // (14 / 8) + 1 = 2 pages, and 16 still give 2.
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // pageIndex is advanced inside the subList call
        for (int pageIndex = 0; pageIndex < pageCount; ) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gv = (GridView) ViewUtils.findView(view, R.id.gv_operation);
            // Arguments are evaluated left to right, so the start uses pageIndex before the
            // increment and the end uses it after. For 15 items, page 0 gets subList(0, 8) and
            // page 1 gets subList(8, 15). Each sublist is a view over items, so items must not be
            // structurally changed afterwards.
            final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1, items.subList(pageIndex * 8, Math.min(items.size(), (++pageIndex) * 8)));
            gv.setAdapter(adapter);
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter captured here belongs to this page, so position indexes into
                    // this page's slice, not into the full list.
                    ChatAttachItem item = adapter.getItem(position);
                    if (listener != null) {
                        listener.onAttachItemClick(item.getNameRes());
                    }
                }
            });
            pages.add(view);
        }

        OperationPagerAdapter adapter = new OperationPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        if (pageCount == 1) {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the grid
            // area is the same size with one page or two.
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setCurrentPage(int index) {
        // indicator is only assigned in onCreateView, so a call made before the view exists is
        // ignored.
        if (indicator != null) {
            indicator.setCurrentItem(index);
        }
    }

    /**
     * Pages are never re-inflated: instantiateItem reattaches the stored view for a position and
     * destroyItem detaches that same view, so isViewFromObject can compare by identity.
     */
    class OperationPagerAdapter extends PagerAdapter {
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
            View view = pages.get(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
