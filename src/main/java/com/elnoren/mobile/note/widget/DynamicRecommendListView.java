/*
 * Shows a vertical stack: an inner layout rebuilt with one item view per recommendation on each
 * setDynamicRecommendInfo call, and below it a load-more button hidden until setHasMoreData(true).
 * The join listener is kept in a field so items created later get it, and setJoinGroupListener
 * also pushes it onto items already present. The button's click only forwards to the
 * OnLoadMoreDataListener, if one is set; fetching the next page and binding it again are left to
 * that listener's owner.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;

/**
 * A block of recommendations in a dynamic list, one DynamicRecommendItemView each, with a "more"
 * button while the server has more of them.
 */
public class DynamicRecommendListView extends LinearLayout {

    /**
     * Holds only DynamicRecommendItemView children; setJoinGroupListener casts every child to that
     * type.
     */
    private LinearLayout itemsLayout;
    private Button moreButton;

    private DynamicRecommendItemView.JoinGroupListener joinGroupListener;
    private OnLoadMoreDataListener loadMoreListener;

    public DynamicRecommendListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        addView(itemsLayout);
        moreButton = new Button(context);
        moreButton.setText("更多");
        // Starts hidden; only setHasMoreData shows it.
        moreButton.setVisibility(GONE);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMoreData();
                }
            }
        });
        addView(moreButton);
    }

    public void setDynamicRecommendInfo(DynamicRecommendList recommendList) {
        // Old items are cleared before the null check, so a list whose getList() is null leaves
        // the block empty rather than showing the previous items.
        itemsLayout.removeAllViews();
        if (recommendList.getList() == null) {
            return;
        }
        for (DynamicRecommend recommend : recommendList.getList()) {
            DynamicRecommendItemView itemView = new DynamicRecommendItemView(getContext());
            itemView.setDynamicRecommendInfo(recommend);
            // Null until setJoinGroupListener is called; a later call still reaches this item
            // through the loop over the children.
            itemView.setJoinGroupListener(joinGroupListener);
            itemsLayout.addView(itemView);
        }
    }

    /**
     * Applies to the items shown from now on as well as those already shown.
     */
    public void setJoinGroupListener(DynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            ((DynamicRecommendItemView) itemsLayout.getChildAt(i)).setJoinGroupListener(joinGroupListener);
        }
    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        moreButton.setVisibility(hasMoreData ? VISIBLE : GONE);
    }

    public interface OnLoadMoreDataListener {
        void onLoadMoreData();
    }
}
