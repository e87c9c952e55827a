/*
 * Builds the attachment grid shown in the chat footer panel. buildOperations chooses the entries
 * by host activity, and initPages splits them into grids of eight inside a ViewPager with a dot
 * indicator. A tap on a cell reports the entry's type to the activity if it implements
 * ChatAttachListener. The pages are built once in onActivityCreated, after onCreateView has found
 * the pager and indicator, and are kept in pageViews, which the pager adapter hands out;
 * setCurrentPage lets the footer jump back to the first page even before the view exists.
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
import com.elnoren.mobile.chat.ChatAttachItem;
import com.gartetor.AppConfig;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OperationFragment extends BaseFragment {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private List<ChatAttachItem> operations;
    /**
     * Pre-built page views, one per group of eight entries; the pager adapter adds and removes
     * these same instances.
     */
    private List<View> pageViews;

    private ChatAttachListener chatListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewUtils.findView(view, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewUtils.findView(view, R.id.vIndicator);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before initPages, which pages this list.
        operations = buildOperations();
        if (getActivity() instanceof ChatAttachListener) {
            chatListener = (ChatAttachListener) getActivity();
        }

        initPages();
    }

    /**
     * Picture and take-picture always come first. A CourseChatActivity host adds 9 more, or 10
     * with the red packet flag; a ChattingActivity adds 14 or 15 when QA is enabled and 10 or 11
     * otherwise; any other host gets just the two. The order here is the grid order.
     */
    public List<ChatAttachItem> buildOperations() {
        List<ChatAttachItem> operations = new ArrayList<>();
        operations.add(new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon));
        operations.add(new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));

        if (getActivity() instanceof CourseChatActivity) {
            operations.add(new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video));
            operations.add(new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live));
            operations.add(new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            operations.add(new ChatAttachItem(R.string.attach_local_file, R.drawable.item_att_file));
            operations.add(new ChatAttachItem(R.string.attach_my, R.drawable.item_chat_my));

            // The flag is read when the list is built, so a later change shows only the next time
            // the list is built.
            if (AppConfig.redPacketEnabled) {
                operations.add(new ChatAttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
            }

            operations.add(new ChatAttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
            operations.add(new ChatAttachItem(R.string.attach_group, R.drawable.item_chat_group));
            operations.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
            operations.add(new ChatAttachItem(R.string.attach_location, R.drawable.item_chat_location));
        } else if (getActivity() instanceof ChattingActivity) {
            ChattingActivity activity = (ChattingActivity) getActivity();
            operations.add(new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video));
            operations.add(new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live));
            operations.add(new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            operations.add(new ChatAttachItem(R.string.attach_local_file, R.drawable.item_att_file));
            if (activity.isQaEnabled()) {
                operations.add(new ChatAttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
                operations.add(new ChatAttachItem(R.string.attach_my, R.drawable.item_chat_my));

                if (AppConfig.redPacketEnabled) {
                    operations.add(new ChatAttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
                }

                operations.add(new ChatAttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
                operations.add(new ChatAttachItem(R.string.attach_group, R.drawable.item_chat_group));
                operations.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
                operations.add(new ChatAttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
                operations.add(new ChatAttachItem(R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
                operations.add(new ChatAttachItem(R.string.attach_sel_person, R.drawable.item_chat_sel_person));
                operations.add(new ChatAttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
                operations.add(new ChatAttachItem(R.string.attach_location, R.drawable.item_chat_location));
            } else {
                operations.add(new ChatAttachItem(R.string.attach_my, R.drawable.item_chat_my));
                if (AppConfig.redPacketEnabled) {
                    operations.add(new ChatAttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
                }
                operations.add(new ChatAttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
                operations.add(new ChatAttachItem(R.string.attach_group, R.drawable.item_chat_group));
                operations.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
                operations.add(new ChatAttachItem(R.string.attach_voice_call, R.drawable.item_chat_voice));
                operations.add(new ChatAttachItem(R.string.attach_location, R.drawable.item_chat_location));
            }
        }
        return operations;
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        // Ceiling division by eight: 17 entries give 16 / 8 + 1 = 3 pages holding entries 0–7,
        // 8–15 and 16, and 8 entries give 7 / 8 + 1 = 1 page.
        int count = (operations.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < count; i++) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(view, R.id.gv_operation);
            final OperationItemAdapter adapter = new OperationItemAdapter(
                    getActivity(), 1,
                    operations.subList(i * 8, Math.min(operations.size(), (i + 1) * 8)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each page has its own adapter, so the position is local to the page and the
                    // item comes from that page's slice.
                    ChatAttachItem item = adapter.getItem(position);
                    if (chatListener != null) {
                        // chatListener is read at click time; without a ChatAttachListener host
                        // the tap is ignored.
                        chatListener.onAttachTypeSelected(item.getType());
                    }
                }
            });
            pageViews.add(view);
        }
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // INVISIBLE hides the dots for a single page but keeps their space in the layout.
        if (count == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * indicator is null until onCreateView runs, and ChatFooterFragment calls this from hidePanel
     * even before the panel was ever shown.
     */
    public void setCurrentPage(int position) {
        if (indicator != null) {
            indicator.setCurrentItem(position);
        }
    }

    /**
     * Serves the fixed pageViews list: instantiateItem adds the existing view and destroyItem
     * removes it, so pages are never rebuilt.
     */
    class OperationPagerAdapter extends PagerAdapter {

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
            // The key returned by instantiateItem is the page view itself, so identity is the
            // match.
            return view == object;
        }
    }
}
