/*
 * Builds a paged grid of chat attachment entries and reports the tapped entry's type to a
 * ChatAttachListener. onCreateView inflates the pager and circle indicator. onActivityCreated then
 * builds the entry list with createAttachItems. initPages splits that list into pages of eight,
 * each a GridView with its own adapter over a slice of the list. AttachPagerAdapter serves those
 * prebuilt page views to the ViewPager, and the indicator follows it; initPages relies on the
 * views found in onCreateView, so that order is required.
 */
package com.elnoren.mobile.note.ui;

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
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.chat.ui.OperationItemAdapter;
import com.gartetor.AppConfig;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AttachMenuFragment extends BaseFragment {
    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    /**
     * Set from outside through setAttachListener; while it is null, grid taps do nothing.
     */
    private ChatAttachListener attachListener;

    /**
     * Each page adapter works on a subList view of this list, so the list must not change size
     * after initPages or those views become invalid.
     */
    private List<ChatAttachItem> items;
    /**
     * One page view per page, inflated once in initPages and reused by AttachPagerAdapter whenever
     * its position is shown again.
     */
    private List<View> pageViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewUtils.findView(layout, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewUtils.findView(layout, R.id.vIndicator);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because initPages needs the list, the views found
        // there and an attached activity for its inflater.
        items = createAttachItems();
        initPages();
    }

    public void setAttachListener(ChatAttachListener listener) {
        this.attachListener = listener;
    }

    /**
     * Order here is the display order across pages. The red packet entry exists only when
     * AppConfig.redPacketEnabled is set, shifting every later item by one slot.
     */
    public List<ChatAttachItem> createAttachItems() {
        List<ChatAttachItem> itemData = new ArrayList<>();

        ChatAttachItem imageItem = new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon);
        itemData.add(imageItem);

        ChatAttachItem takeItem = new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon);
        itemData.add(takeItem);

        ChatAttachItem voiceItem = new ChatAttachItem(R.string.attach_voice, R.drawable.item_voice);
        itemData.add(voiceItem);

        ChatAttachItem videoItem = new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video);
        itemData.add(videoItem);

        ChatAttachItem ypItem = new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file);
        itemData.add(ypItem);

        ChatAttachItem fileItem = new ChatAttachItem(R.string.attach_local_file, R.drawable.item_att_file);
        itemData.add(fileItem);

        ChatAttachItem qaItem = new ChatAttachItem(R.string.attach_qa, R.drawable.item_chat_qa);
        itemData.add(qaItem);

        ChatAttachItem myItem = new ChatAttachItem(R.string.attach_my, R.drawable.item_chat_my);
        itemData.add(myItem);

        if (AppConfig.redPacketEnabled) {
            ChatAttachItem redPacketItem = new ChatAttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet);
            itemData.add(redPacketItem);
        }

        ChatAttachItem noteItem = new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note);
        itemData.add(noteItem);

        ChatAttachItem findItem = new ChatAttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group);
        itemData.add(findItem);

        ChatAttachItem scheduleItem = new ChatAttachItem(R.string.attach_group, R.drawable.item_chat_group);
        itemData.add(scheduleItem);

        ChatAttachItem liveItem = new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live);
        itemData.add(liveItem);

        ChatAttachItem linkerItem = new ChatAttachItem(R.string.attach_linker, R.drawable.item_chat_linkers);
        itemData.add(linkerItem);

        return itemData;
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        // Ceiling division by eight entries per page: 13 entries give 12 / 8 + 1 = 2 pages, and an
        // empty list still gives -1 / 8 + 1 = 1 page because integer division truncates toward
        // zero.
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View layout = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gvOperation = (GridView) ViewUtils.findView(layout, R.id.gv_operation);
            // Page i gets indices i*8 up to min(size, (i+1)*8); with 13 entries, page 1 holds
            // indices 8 to 12, five cells.
            final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1,
                    items.subList(i * 8, Math.min(items.size(), (i + 1) * 8)));
            gvOperation.setAdapter(adapter);
            gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts within this page only, so the entry is read from this page's
                    // adapter, not from the full list.
                    ChatAttachItem item = adapter.getItem(position);
                    if (attachListener != null) {
                        attachListener.onAttachSelected(item.getType());
                    }
                }
            });
            pageViews.add(layout);
        }

        AttachPagerAdapter pagerAdapter = new AttachPagerAdapter();
        // The adapter is set before setViewPager because the indicator reads the pager's adapter
        // when it is bound.
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        if (pageCount == 1) {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout.
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置当前页
     */
    public void setCurrentPage(int position) {
        // indicator is null until onCreateView runs, and it is bound to the pager only in
        // initPages.
        if (indicator != null) {
            indicator.setCurrentItem(position);
        }
    }

    /**
     * Each page is its prebuilt view: instantiateItem adds the stored view and returns it as the
     * page key, isViewFromObject compares by identity, and destroyItem only detaches it, so the
     * same view is added again when the user swipes back.
     */
    class AttachPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View currentView = pageViews.get(position);
            container.addView(currentView);
            return currentView;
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
