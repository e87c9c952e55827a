/*
 * Non-editable search bar that inflates a fixed layout into itself with a white background and
 * exposes only the hint text and the visibility of its content view.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class StiffSearchBar extends RelativeLayout {
    private TextView hintView;
    private View contentView;

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StiffSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stiff_search_bar, this);
        contentView = findViewById(R.id.content_view);
        // Opaque white is set on this container, behind the inflated children.
        setBackgroundColor(0xffffffff);
        hintView = (TextView) findViewById(R.id.tv_hint);
    }

    public void setHint(String text) {
        hintView.setText(text);
    }

    public void showContent() {
        contentView.setVisibility(VISIBLE);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the content view's space in the layout.
     */
    public void hideContent() {
        contentView.setVisibility(GONE);
    }
}
