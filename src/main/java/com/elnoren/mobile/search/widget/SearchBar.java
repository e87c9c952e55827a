/*
 * Compound search bar that inflates widget_search_bar into itself and colours an outer container
 * and a centred box by a style and a night-mode value resolved through NightModeManager. Every
 * constructor runs initView, which themes the bar with mode 0 and style 0. setStyle and applyTheme
 * repaint both boxes, and the colour setters only last until the next repaint, so custom colours
 * must be set after those calls.
 */
package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeManager;

public class SearchBar extends FrameLayout {
    private TextView searchTextView;
    private View container;
    private View centerContainer;
    /**
     * 1 selects the fixed light container colour and the white centre background; any other value
     * uses the mode-resolved drawables.
     */
    private int style;
    
    private int mode;
    
    public SearchBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_search_bar, this);
        searchTextView = (TextView) findViewById(R.id.tvSearchText);
        container = findViewById(R.id.container);
        centerContainer = findViewById(R.id.cneterContainer);
        // mode and style are still 0 here, so the first paint takes the non-1 style branch.
        applyTheme(mode);
    }

    /**
     * The null checks guard only the text view; the other setters assume initView found their
     * views.
     */
    public void setSearchText(int res) {
        if (searchTextView == null) return;
        searchTextView.setText(res);
    }

    public void setSearchText(CharSequence text) {
        if (searchTextView == null) return;
        searchTextView.setText(text);
    }
    
    /**
     * Only stores the mode; nothing is repainted until applyTheme or setStyle runs.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the mode so that a later setStyle repaints with it. The text colour always follows
     * the mode, while with style 1 the container colour ignores it.
     */
    public void applyTheme(int mode) {
        this.mode = mode;
        searchTextView.setTextColor(NightModeManager.resolveColor(getContext(), R.color.CommentSearchTextColor, mode));
        if (style == 1) {
            container.setBackgroundColor(0xFFF9F9F9);
            centerContainer.setBackgroundResource(NightModeManager.resolveResourceId(getContext(), R.drawable.search_bg_white, mode));
        } else {
            container.setBackgroundResource(NightModeManager.resolveResourceId(getContext(), R.drawable.search_bar_rect_bg_1, mode));
            centerContainer.setBackgroundResource(NightModeManager.resolveResourceId(getContext(), R.drawable.search_bg_night, mode));
        }
    }

    public void setContainerColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setCenterContainerColor(int color) {
        centerContainer.setBackgroundColor(color);
    }

    public void setCenterContainerResource(int resource) {
        centerContainer.setBackgroundResource(resource);
    }

    public void setViewlineVisible(int visible) {
    }

    public void setStyle(int style) {
        this.style = style;
        applyTheme(mode);
    }

    /**
     * Toggles only the inner container; the SearchBar view's own visibility is left unchanged.
     */
    public void show() {
        container.setVisibility(VISIBLE);
    }

    public void hide() {
        container.setVisibility(GONE);
    }

}
