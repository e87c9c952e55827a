/*
 * Lays out attachment tools as pages of up to eight grid cells in a ViewPager with a dot
 * indicator, and reports a tapped tool's name resource id to a ChatAttachListener. The tool names
 * first come from the list_tools argument in onActivityCreated. They can later be replaced by an
 * OperationResEvent on the EventBus that carries the same activity. Each time, buildItems maps the
 * names to items and setupPager rebuilds every page and a new adapter. The fragment registers with
 * the EventBus in onCreate and unregisters in onDestroy.
 */
package com.elnoren.mobile.editor.operation;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.elnoren.mobile.editor.event.OperationResEvent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OperationPagerFragment extends BaseFragment {
    /**
     * Items in display order; setupPager slices this list into pages, so it must be rebuilt before
     * setupPager runs.
     */
    private List<ChatAttachItem> chatAttachItems;
    private List<String> toolNames = new ArrayList<>();
    /**
     * When this is null, grid taps are silently dropped.
     */
    private ChatAttachListener chatAttachListener;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private PagesAdapter pagesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewUtils.findView(view, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) ViewUtils.findView(view, R.id.vIndicator);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so tool updates can arrive at any point between
        // those two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be set; a missing or empty list_tools falls back in buildItems to the
        // full default tool set.
        toolNames = getArguments().getStringArrayList("list_tools");
        chatAttachItems = buildItems();
        setupPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setOperationConfig(ChatAttachListener operationConfig) {
        this.chatAttachListener = operationConfig;
    }

    /**
     * Acts only on events carrying this fragment's own activity, so editors on other screens are
     * left alone. Under EventBus's default thread mode it runs on the posting thread, so because
     * it rebuilds views the event should be posted from the main thread.
     */
    @Subscribe
    public void updateOperationRes(OperationResEvent operationResEvent) {
        if (getActivity() == operationResEvent.getActivity()) {
            toolNames = operationResEvent.getTools();
            chatAttachItems = buildItems();
            setupPager();
            if (pagesAdapter != null) {
                pagesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or empty list yields twelve default tools in a fixed order. Otherwise each name is
     * matched against the localized label strings and emitted in the list's own order; names that
     * match none are skipped, and duplicates repeat. For example, the note label followed by the
     * picture label gives note, then picture. Only this branch can produce the resource-library
     * tool.
     */
    public List<ChatAttachItem> buildItems() {
        List<ChatAttachItem> items = new ArrayList<>();
        if (toolNames == null || toolNames.size() == 0) {
            items.add(new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon));
            items.add(new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
            items.add(new ChatAttachItem(R.string.attach_voice, R.drawable.item_voice));
            items.add(new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video));
            items.add(new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            items.add(new ChatAttachItem(R.string.attach_file, R.drawable.item_att_file));
            items.add(new ChatAttachItem(R.string.attach_dy, R.drawable.item_chat_my));
            items.add(new ChatAttachItem(R.string.attach_test, R.drawable.item_cy_tools));
            items.add(new ChatAttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
            items.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
            items.add(new ChatAttachItem(R.string.attach_topic, R.drawable.item_chat_topic));
            items.add(new ChatAttachItem(R.string.attach_select_chapter, R.drawable.item_zj_tools));
        } else {
            for (int i = 0; i < toolNames.size(); i++) {
                // Names are compared with the localized text of each label, so callers must pass
                // them in the app's current language, and the fragment must be attached for
                // getResources to work.
                if (toolNames.get(i).equals(getResources().getString(R.string.attach_picture))) {
                    items.add(new ChatAttachItem(R.string.attach_picture, R.drawable.image_icon));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_take_pic))) {
                    items.add(new ChatAttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_voice))) {
                    items.add(new ChatAttachItem(R.string.attach_voice, R.drawable.item_voice));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_video))) {
                    items.add(new ChatAttachItem(R.string.attach_video, R.drawable.item_chat_video));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_yun_pan))) {
                    items.add(new ChatAttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_file))) {
                    items.add(new ChatAttachItem(R.string.attach_file, R.drawable.item_att_file));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_dy))) {
                    items.add(new ChatAttachItem(R.string.attach_dy, R.drawable.item_chat_my));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_test))) {
                    items.add(new ChatAttachItem(R.string.attach_test, R.drawable.item_cy_tools));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_select_chapter))) {
                    items.add(new ChatAttachItem(R.string.attach_select_chapter, R.drawable.item_zj_tools));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_note))) {
                    items.add(new ChatAttachItem(R.string.attach_note, R.drawable.item_chat_note));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_qa))) {
                    items.add(new ChatAttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_topic))) {
                    items.add(new ChatAttachItem(R.string.attach_topic, R.drawable.item_chat_topic));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_resoure_ku))) {
                    items.add(new ChatAttachItem(R.string.attach_resoure_ku, R.drawable.item_att_reslib));
                }
            }
        }
        Log.e("TTA", "***********reslist:************" + items.size());
        return items;
    }

    private void setupPager() {
        List<View> pageViews = new ArrayList<>();
        // 每页最多8项
        int pageCount = (chatAttachItems.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View pageView = inflater.inflate(R.layout.fra_operation_sub, null);

            final GridView gridView = (GridView) ViewUtils.findView(pageView, R.id.gv_operation);
            // Page i shows items from i*8 up to, but not including, min(size, (i+1)*8), so only
            // the last page can hold fewer than eight. These subList views stay valid because
            // chatAttachItems is only ever reassigned, never modified.
            final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1,
                    chatAttachItems.subList(i * 8, Math.min(chatAttachItems.size(), (i + 1) * 8)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is relative to this page's adapter, so the item is read from the
                    // page slice rather than from the full list.
                    ChatAttachItem item = adapter.getItem(position);
                    if (chatAttachListener != null) {
                        chatAttachListener.onAttachClick(item.getNameResId());
                    }
                }
            });
            pageViews.add(pageView);
        }
        // Each rebuild binds a fresh adapter over newly inflated page views in place of the old
        // one.
        PagesAdapter pagerAdapter = new PagesAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // With a single page the dots are hidden but keep their layout space, because INVISIBLE
        // still takes part in layout.
        if(pageCount == 1)
            pageIndicator.setVisibility(View.INVISIBLE);
        else
            pageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the indicator is still null; the bottom panel's show and hide call it
     * with 0 to return to the first page.
     */
    public void setCurrentPage(int index) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(index);
        }
    }

    /**
     * Serves a fixed list of prebuilt page views, adding each one to the container when it is
     * instantiated and removing it when it is destroyed; the view itself is the page key, so
     * isViewFromObject compares by identity.
     */
    class PagesAdapter extends PagerAdapter {
        private List<View> pageViews;

        public PagesAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // Pages are reused rather than inflated here, so a view must be removed in destroyItem
            // before it can be added to a parent again.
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
