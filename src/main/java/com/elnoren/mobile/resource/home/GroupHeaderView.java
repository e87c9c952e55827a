/*
 * Compound header view that inflates item_group_header into itself and offers setters for the
 * icon, the title text and colour, and a red count badge. The badge starts hidden; setRedCount
 * only changes its text, so showRedCount is needed to make it appear.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class GroupHeaderView extends RelativeLayout {

    private ImageView icon;
    private TextView titleText;
    private TextView redCountText;
    private View iconContainer;

    /**
     * Each of the three constructors ends in initView, so every field is set whichever constructor
     * the layout inflater uses.
     */
    public GroupHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_header, this, true);
        // hideIcon and showIcon toggle this container view, not only the image inside it.
        iconContainer = view.findViewById(R.id.icon);
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        titleText = (TextView) view.findViewById(R.id.tv_text);
        redCountText = (TextView) view.findViewById(R.id.tv_red_count);
        // The badge stays hidden until showRedCount is called.
        redCountText.setVisibility(View.GONE);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void hideIcon() {
        iconContainer.setVisibility(View.GONE);
    }

    public void showIcon() {
        iconContainer.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setRedCount(int count) {
        // The number becomes its decimal text, so 12 shows "12"; visibility is not changed here.
        redCountText.setText(count + "");
    }

    public void hideRedCount() {
        redCountText.setVisibility(View.GONE);
    }

    public void showRedCount() {
        redCountText.setVisibility(View.VISIBLE);
    }
}
