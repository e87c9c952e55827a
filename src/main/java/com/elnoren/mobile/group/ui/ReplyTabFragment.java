/*
 * Tab screen that switches between two child lists, replies to me and my replies, through a
 * drop-down opened from the title. The title text, the arrow icon and showingReplyToMe are updated
 * together whenever a list is shown or the drop-down opens or closes. The view is wrapped in a
 * SwipeBackLayout whose swipe acts like the back key. EventBus is registered only while the
 * fragment is resumed. Activity results are passed on to the replies-to-me list.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.MyReplyFragment;
import com.elnoren.mobile.group.TopicListFragment;
import com.gartetor.widget.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReplyTabFragment extends BaseFragment {

    private TopicListFragment replyListFragment;
    private MyReplyFragment myReplyFragment;
    private TextView titleView;
    private Button leftButton;
    private View titleBar;
    private TitleSwitcher dropDownMenu;
    /**
     * Tells which child list is showing and which drop-down entry to mark: 0 for replies to me, 1
     * for my replies.
     */
    private boolean showingReplyToMe = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initTitleBar has to run before bindTitleClicks and initFragments, because both use the
        // title views it finds, and showReplyToMe sets the title text.
        View view = inflater.inflate(R.layout.fragment_replyme_myreply, null);
        initTitleBar(view);
        bindTitleClicks();
        initFragments();
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                // A swipe goes through the host activity's back handling, just like the left
                // button.
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrapView(view);
    }

    private void bindTitleClicks() {
        titleView.setOnClickListener(new TitleClickListener());
        leftButton.setOnClickListener(new TitleClickListener());
        titleBar.setOnClickListener(new TitleClickListener());
    }

    private class TitleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.tvTitle) {
                onTitleClick();
            } else if (id == R.id.titleBar) {
                if (dropDownMenu.isShowing()) {
                    dropDownMenu.dismiss();
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                }
            }
        }
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.titleBar);
        titleView = (TextView) titleBar.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        leftButton = (Button) titleBar.findViewById(R.id.btnLeft);
        dropDownMenu = new TitleSwitcher(getActivity(), titleView);
    }

    /**
     * Both child lists get the same bundle, which turns off their own top bar since this fragment
     * supplies the title. Both lists are created again each time the view is built, and replies to
     * me is shown first.
     */
    public void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTopBar", false);
        replyListFragment = TopicListFragment.newInstance(bundle);
        myReplyFragment = MyReplyFragment.newInstance(bundle);
        showReplyToMe();
    }

    public void showReplyToMe() {
        titleView.setText("回复我的");
        showingReplyToMe = true;
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        // replace swaps the container's current child for this list.
        getChildFragmentManager().beginTransaction().replace(R.id.rlContainer, replyListFragment).commit();
    }

    public void showMyReply() {
        showingReplyToMe = false;
        titleView.setText("我的回复");
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        getChildFragmentManager().beginTransaction().replace(R.id.rlContainer, myReplyFragment).commit();
    }

    /**
     * Marks the entry for the list now showing, so the drop-down opens with the current choice
     * highlighted.
     */
    private void onTitleClick() {
        if (showingReplyToMe) {
            showDropDown(0);
        } else {
            showDropDown(1);
        }
    }

    /**
     * Toggles the drop-down: if it is open it closes with a down arrow, otherwise it opens at
     * index with an up arrow. The listener is attached again on each call.
     */
    private void showDropDown(int index) {
        dropDownMenu.setSwitchListener(dropDownListener);
        int resId;
        if (dropDownMenu.isShowing()) {
            resId = R.drawable.blue_ic_down;
            dropDownMenu.dismiss();
        } else {
            dropDownMenu.show(index);
            resId = R.drawable.blue_ic_up;
        }
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    TitleSwitcher.SwitchListener dropDownListener = new TitleSwitcher.SwitchListener() {
        @Override
        public void onMyReplySelected() {
            showMyReply();
        }

        @Override
        public void onReplyMeSelected() {
            showReplyToMe();
        }

        @Override
        public void onDismiss() {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so go-to-top events are only
        // received while this screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGoToTop(com.elnoren.mobile.main.Model.GoToTopEvent event) {
        // Only events of type 4 apply, and only while this fragment is visible to the user.
        if (event.getType() == 4 && getUserVisibleHint()) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the replies-to-me list receives the result; the my-replies list never does.
        if (replyListFragment != null) {
            replyListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
