/*
 * A TextView styled as a red rounded badge and laid out at the top-right of a FrameLayout;
 * setTargetView moves it next to a target view. If the target's parent is a FrameLayout, the badge
 * is added there directly. Otherwise the target is swapped, at the same index and with its own
 * layout params, for a new FrameLayout. That wrapper holds the target and then the badge, which is
 * drawn last and so appears on top.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;

/**
 * A small red badge (a dot, or a count when given text) drawn over the top-right corner of a
 * target view. setTargetView puts the target into a FrameLayout in its place and adds the badge
 * on top of it.
 */
public class TargetViewHelper extends TextView {

    public TargetViewHelper(Context context) {
        super(context);
        int padding = DensityUtil.dpToPx(context, 4);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // An 8dp minimum square with an 8dp corner radius draws a round dot when there is no text.
        int size = DensityUtil.dpToPx(context, 8);
        setMinWidth(size);
        setMinHeight(size);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(DensityUtil.dpToPx(context, 8));
        setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // Leaves any earlier parent first, so a second call moves the badge; a null target only
        // removes it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        // Taken before removal, so the wrapper inherits the target's size and position rules in
        // the old parent.
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        parent.addView(container, index, targetParams);
    }
}
