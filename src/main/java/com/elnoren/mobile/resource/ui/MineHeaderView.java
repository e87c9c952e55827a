/*
 * Builds the header strip of the personal page. The constructor inflates one layout into this
 * view, then sets up six clickable entries, giving each an icon, a label and a click handler, and
 * colours them for the current day or night setting. Every entry forwards its click to one
 * OnHeaderItemClickListener kept in a field, and a click does nothing while no listener is set, so
 * the listener can be attached at any time after construction. applyTheme can be run again later
 * to recolour the header, and hideContent and showContent switch the inner content block off and
 * on.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeManager;

public class MineHeaderView extends RelativeLayout {

    /**
     * Read by each click handler at the moment of the tap rather than captured when the handler is
     * built, so a listener set or replaced later applies to all entries; null until
     * setOnItemClickedListener is called.
     */
    private OnHeaderItemClickListener listener;

    /**
     * inflate with attachToRoot true returns the root passed in, which is this view, so every
     * later findViewById on it searches the inflated children.
     */
    private View headerView;

    /**
     * Delegates with no attributes, so every constructor ends in the same inflation and setup.
     */
    public MineHeaderView(Context context) {
        this(context, null);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation and entry setup happen during construction, so the entries exist and are themed
     * before the view is attached to any parent.
     */
    public MineHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerView = LayoutInflater.from(context).inflate(R.layout.header_my_collection, this, true);
        setupItems(headerView);
    }

    /**
     * The theme is applied once at the end, so a newly built header already matches the current
     * night mode setting.
     */
    private void setupItems(View rootView) {
        setupItem(rootView);
        setupItem2(rootView);
        setupItem3(rootView);
        setupItem5(rootView);
        setupItem6(rootView);
        setupItem7(rootView);
        applyTheme();
    }

    /**
     * Resolves each day resource through NightModeManager and recolours the content background,
     * the six entry labels and six dividers. It is public so it can be run again after the mode
     * changes, and each call repeats every findViewById lookup.
     */
    public void applyTheme() {
        headerView.findViewById(R.id.content_view).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.background));
        ((TextView) (headerView.findViewById(R.id.tv_label))).setTextColor(NightModeManager.getNightColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView) (headerView.findViewById(R.id.tv_label_2))).setTextColor(NightModeManager.getNightColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView) (headerView.findViewById(R.id.tv_label_3))).setTextColor(NightModeManager.getNightColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView) (headerView.findViewById(R.id.tv_label_5))).setTextColor(NightModeManager.getNightColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView) (headerView.findViewById(R.id.tv_label_6))).setTextColor(NightModeManager.getNightColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView) (headerView.findViewById(R.id.tv_label_7))).setTextColor(NightModeManager.getNightColor(getContext(), R.color.mineHeaderTextColor));

        // All dividers share one colour resource. Each of these ids must exist in the layout, or
        // the call on the missing view throws NullPointerException.
        headerView.findViewById(R.id.view_d1).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d2).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d4).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d5).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d6).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d8).setBackgroundResource(NightModeManager.getNightResourceId(getContext(), R.color.mineHeaderDividerColor));
    }

    /**
     * GONE removes only the inner content block from the layout, so it takes no space while this
     * header view stays in its parent.
     */
    public void hideContent() {
        headerView.findViewById(R.id.content_view).setVisibility(View.GONE);
    }

    /**
     * Restores the content block that hideContent removed.
     */
    public void showContent() {
        headerView.findViewById(R.id.content_view).setVisibility(View.VISIBLE);
    }

    /**
     * 我的收藏
     */
    private void setupItem(View rootView) {
        // Each entry has its own ids: item, iv_icon and tv_label, with a numeric suffix on the
        // later entries. The label id must match the one applyTheme colours.
        View item = rootView.findViewById(R.id.item);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_label);

        iconView.setImageResource(R.drawable.ic_collection_book_shelf);
        labelView.setText(getContext().getString(R.string.mine_title_collection));
        // The listener field is checked at tap time, so taps before setOnItemClickedListener do
        // nothing.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectionShelfClicked();
                }
            }
        });
    }

    /**
     * 我的收藏
     */
    private void setupItem2(View rootView) {
        // This is the second entry. It reuses the same pattern, but its icon, string and callback
        // belong to the plain collection.
        View item = rootView.findViewById(R.id.item_2);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon_2);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_label_2);

        iconView.setImageResource(R.drawable.ic_collection);
        labelView.setText(getContext().getString(R.string.mine_header_collection));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectionClicked();
                }
            }
        });
    }

    /**
     * 我的笔记
     */
    private void setupItem3(View rootView) {
        // This is the note entry. Its click goes to onBookNoteClicked.
        View item = rootView.findViewById(R.id.item_3);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon_3);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_label_3);

        iconView.setImageResource(R.drawable.ic_collection_note);
        labelView.setText(getContext().getString(R.string.mine_title_booknote));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookNoteClicked();
                }
            }
        });
    }

    private void setupItem4(View rootView) {
    }

    /**
     * 下载
     */
    private void setupItem5(View rootView) {
        // This is the download entry. Its click goes to onDownloadClicked.
        View item = rootView.findViewById(R.id.item_5);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon_5);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_label_5);

        iconView.setImageResource(R.drawable.ic_collection_download);
        labelView.setText(getContext().getString(R.string.mine_header_download));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClicked();
                }
            }
        });
    }

    /**
     * 创作
     */
    private void setupItem6(View rootView) {
        View item = rootView.findViewById(R.id.item_6);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon_6);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_label_6);

        iconView.setImageResource(R.drawable.ic_collection_creation);
        // Unlike the other entries, this label is a fixed string in code rather than a string
        // resource, so it is not localised through resources.
        labelView.setText("创作");
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreationClicked();
                }
            }
        });
    }

    /**
     * 云盘
     */
    private void setupItem7(View rootView) {
        // This is the cloud entry. Its label comes from the string resource mine_header_clond.
        View item = rootView.findViewById(R.id.item_7);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon_7);
        TextView labelView = (TextView) rootView.findViewById(R.id.tv_label_7);

        iconView.setImageResource(R.drawable.ic_collection_cloud);
        labelView.setText(getContext().getString(R.string.mine_header_clond));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloudClicked();
                }
            }
        });
    }

    private void setupItem8(View rootView) {
    }

    /**
     * Replaces any earlier listener. Passing null makes every entry ignore taps.
     */
    public void setOnItemClickedListener(OnHeaderItemClickListener l) {
        this.listener = l;
    }

    /**
     * An implementer must define all twelve methods. The entries in this class call
     * onCollectionShelfClicked, onCollectionClicked, onBookNoteClicked, onDownloadClicked,
     * onCreationClicked and onCloudClicked.
     */
    public interface OnHeaderItemClickListener {
        void onCollectionShelfClicked();

        void onBookNoteClicked();

        void onFirstSpareItemClicked();

        void onSecondSpareItemClicked();

        void onThirdSpareItemClicked();

        void onFourthSpareItemClicked();

        void onCollectionClicked();

        void onCloudClicked();

        void onFifthSpareItemClicked();

        void onSixthSpareItemClicked();

        void onDownloadClicked();

        void onCreationClicked();
    }
}
