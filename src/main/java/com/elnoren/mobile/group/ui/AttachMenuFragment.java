/*
 * Shows the chat attach menu as swipeable pages of icon grids, eight items per page, with a circle
 * page indicator. The host sets the admin, sign-in and linker flags and the click listener.
 * onActivityCreated then builds the item list from those flags and AppConfig.redPacketEnabled, and
 * initPages turns it into pre-inflated page views held in pages. PagePagerAdapter hands those same
 * views to the ViewPager. A tap on a grid cell passes the item's name string resource id to the
 * listener, which is how the receiver tells the items apart.
 */
package com.elnoren.mobile.group.ui;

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
import com.gartetor.AppConfig;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AttachMenuFragment extends BaseFragment {
    private CirclePageIndicator pageIndicator;
    /**
     * Full menu from buildAttachItems; each page adapter gets a subList view of it, so the list
     * must not change structurally after initPages runs.
     */
    private List<ChatAttachItem> items;
    private List<ChatAttachItem> backupItems;
    private ViewPager viewPager;
    private List<View> pages;
    private ChatAttachListener listener;
    /**
     * These flags are read only when buildAttachItems runs in onActivityCreated, so they must be
     * set before then to change the menu.
     */
    private boolean hasLinker;
    private boolean canSignIn;
    private boolean isAdmin = false;


    public AttachMenuFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The viewPager and pageIndicator found here are used later by initPages and
        // setCurrentPage.
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.vIndicator);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is built here, not in the constructor, so that setter flags applied after
        // construction are honoured.
        items = buildAttachItems();
        initPages();
    }

    /**
     * The order of the adds is the on-screen order. An admin who can sign in gets the examination
     * entry in the note's slot, and the note moves to after live; everyone else gets the note in
     * that slot. Example: admin, can sign in, no red packet, no linker gives 8 fixed items +
     * examination + sign-in + 3 + note = 14 items.
     */
    public List<ChatAttachItem> buildAttachItems() {
        List<ChatAttachItem> items = new ArrayList<>();
        items.add(new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon));
        items.add(new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        items.add(new ChatAttachItem(R.string.attach_voice, R.drawable.item_voice));
        items.add(new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video));
        items.add(new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        items.add(new ChatAttachItem(R.string.attach_local_file, R.drawable.item_att_file));
        items.add(new ChatAttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
        items.add(new ChatAttachItem(R.string.attach_my, R.drawable.item_chat_my));
        if (AppConfig.redPacketEnabled) {
            items.add(new ChatAttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
        }
        if (isAdmin && canSignIn) {
            items.add(new ChatAttachItem(R.string.attach_examination, R.drawable.item_chat_test_mission));
        } else {
            items.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
        }
        if (canSignIn) {
            items.add(new ChatAttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
        }
        items.add(new ChatAttachItem(R.string.attach_wechat, R.drawable.item_wechat));
        items.add(new ChatAttachItem(R.string.attach_grouplist, R.drawable.item_groulist));
        items.add(new ChatAttachItem(R.string.attach_live, R.drawable.item_chat_live));
        if (isAdmin && canSignIn) {
            items.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
        }
        if (hasLinker) {
            items.add(new ChatAttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        }
        return items;
    }

    public void setHasLinker(boolean hasLinker) {
        this.hasLinker = hasLinker;
    }

    public void setCanSignIn(boolean canSignIn) {
        this.canSignIn = canSignIn;
    }

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    public void setListener(ChatAttachListener listener) {
        this.listener = listener;
    }

    /**
     * Used both for the page count and for the subList bounds of each page.
     */
    final static int operationPageSize = 8;

    private void initPages() {
        pages = new ArrayList<>();
        // Ceiling division by the page size: 14 items give 13 / 8 + 1 = 2 pages, 16 give 2, 17
        // give 3.
        int pageCount = (items.size() - 1) / operationPageSize + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(view, R.id.gv_operation);
            // Page i gets items from i * 8 up to min(size, (i + 1) * 8); with 14 items page 1 gets
            // indices 8 to 13. The adapter is final so this page's click handler can look up its
            // own item by grid position.
            final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1,
                    items.subList(i * operationPageSize, Math.min(items.size(), (i + 1) * operationPageSize)));
            gridView.setAdapter(adapter);
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // Returning true accepts every drag event that reaches the pager.
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ChatAttachItem attachItem = adapter.getItem(position);
                    // Taps before setListener is called are dropped.
                    if (listener != null) {
                        listener.onAttachItemClick(attachItem.getNameResId());
                    }
                }
            });
            pages.add(view);
        }
        PagePagerAdapter pagePagerAdapter = new PagePagerAdapter();
        viewPager.setAdapter(pagePagerAdapter);
        // The indicator is bound after the adapter is set, so it can read the page count.
        pageIndicator.setViewPager(viewPager);
        if (pageCount == 1) {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout.
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setCurrentPage(int position) {
        // pageIndicator exists only after onCreateView; calls made before that are ignored.
        if(pageIndicator!=null) {
            pageIndicator.setCurrentItem(position);
        }
    }

    /**
     * Serves the pre-inflated views from pages instead of creating views on demand.
     */
    class PagePagerAdapter extends PagerAdapter {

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
            // The view is removed from the container but stays in pages, so instantiateItem can
            // add the same view again.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity is the
            // right match.
            return view == object;
        }
    }
}
