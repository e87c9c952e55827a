/*
 * Renders a single forward option as a header row with an icon and a label. It picks the normal or
 * disabled icon and one of two label colors from the option's availability. setData keeps the
 * option so that getOption and getForwardOption can hand it back later, and both return null
 * before the first setData.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;

public class ForwardHeaderView extends LinearLayout {

    private Context context;
    private View header;
    private TextView labelView;
    private ImageButton iconButton;
    private ForwardOption option;

    public ForwardHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ForwardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        // The row is inflated without a parent and then added as the only child of this vertical
        // layout.
        header = LayoutInflater.from(context).inflate(
                R.layout.item_forward_header, null);
        addView(header);
        iconButton = (ImageButton) header.findViewById(R.id.btn_icon);
        labelView = (TextView) header.findViewById(R.id.tv_label);
    }

    public void setData(ForwardOption option) {
        this.option = option;
        // setData needs a non-null option, and the icon name from the option goes through
        // ResourceUtil.getDrawableId to get the id that setImageResource takes.
        if (option.isAvailable()) {
            iconButton.setImageResource(ResourceUtil.getDrawableId(context,
                    option.getIcon()));
        } else {
            iconButton.setImageResource(ResourceUtil.getDrawableId(context,
                    option.getDisabledIcon()));
        }
        labelView.setText(option.getOption());
        // The label color follows the same availability flag as the icon, so an unavailable option
        // gets both the disabled icon and the second color.
        if (option.isAvailable()) {
            labelView.setTextColor(Color.parseColor("#3A3A39"));
        } else {
            labelView.setTextColor(Color.parseColor("#999999"));
        }
    }

    public String getOption() {
        // Null-safe so callers may ask before any data is bound.
        return option == null ? null : option.getOption();
    }

    public ForwardOption getForwardOption() {
        return option;
    }
}
