package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.MarkerF;
import com.elnoren.mobile.chat.widget.TabNumberView;
import com.elnoren.mobile.main.event.TabChangeEvent;
import com.elnoren.mobile.main.event.UnreadCountEvent;
import com.elnoren.core.widget.TabButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 客户端首页底部导航
 */
public class MainBottomFragment extends LegacyFragment {

    public static final String TAG_ARG = "tabTag";

    /**
     * Bottom tab bar. A tab's tag identifies it both when marking the selected tab and in the
     * result sent back.
     */
    private ViewGroup tabContainer;
    private String selectedTag;
    private TabNumberView messageTab;
    private TabNumberView mineTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tabContainer = (ViewGroup) inflater.inflate(R.layout.fragment_main_bottom, null);

        // Width 0 with weight 1 gives each tab an equal share of the bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        TabNumberView homeTab = createTab(R.string.tab_home, R.drawable.tab_home, "tabHome");
        tabContainer.addView(homeTab, layoutParams);
        messageTab = createTab(R.string.tab_message, R.drawable.tab_message, "tabMessage");
        tabContainer.addView(messageTab, layoutParams);

        TabNumberView noteTab = createTab(R.string.tab_note, R.drawable.tab_note, "tabNote");
        tabContainer.addView(noteTab, layoutParams);

        mineTab = createTab(R.string.maintab_maetag, R.drawable.tab_myapp, "tabMine");
        tabContainer.addView(mineTab, layoutParams);

        return tabContainer;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks a tab selected only when arguments are present. A missing or empty tag falls back
        // to tabHome.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedTag = bundle.getString(TAG_ARG);
            if (TextUtils.isEmpty(selectedTag)) {
                selectedTag = "tabHome";
            }
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View childView = tabContainer.getChildAt(i);
                if (selectedTag.equals(childView.getTag())) {
                    childView.setSelected(true);
                    break;
                }
            }
        }

        messageTab.setOnDragViewListener(new TabNumberView.DragViewListener() {
            @Override
            public void onDragFinished() {
                EventBus.getDefault().post(new MarkerF());
            }
        });
    }

    private TabNumberView createTab(int text, int icon, String tag) {
        TabNumberView tab = (TabNumberView) LayoutInflater.from(activity)
                .inflate(R.layout.tab_main_bottom_button_view, null);
        setTabIcon(tab.getTabButton(), icon);
        tab.getTabButton().setText(text);
        tab.setTag(tag);
        // A tap returns result code -3 with the tab tag in the "tag" extra and finishes the host
        // activity. The host does not switch tabs itself.
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("tag", view.getTag().toString());
                activity.setResult(-3, intent);
                activity.finish();
            }
        });
        return tab;
    }

    private void setTabIcon(TabButton tabButton, int icon) {
        Drawable drawable = getResources().getDrawable(icon);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tabButton.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Subscribed only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * As a sticky subscriber it receives the last posted count as soon as it registers.
     */
    @Subscribe(sticky = true)
    public void updateMsgNum(UnreadCountEvent event) {
        messageTab.setNumText(formatBadgeCount(event.getMessageCount()));
        mineTab.setNumText(formatBadgeCount(event.getMineCount()));
    }

    /**
     * Finishes the host when another tab is chosen, unless it is already finishing.
     */
    @Subscribe
    public void changeTabBtn(TabChangeEvent event) {
        String tag = event.getTag();
        if (!activity.isFinishing()) {
            if (!selectedTag.equals(tag)) {
                activity.finish();
            }
        }
    }

    /**
     * 0 or less gives an empty badge. For example, 7 gives "7" and 150 gives "99+".
     */
    private String formatBadgeCount(int count) {
        if (count <= 0) {
            return "";
        } else {
            return count > 99 ? "99+" : count + "";
        }
    }
}
