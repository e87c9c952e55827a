/*
 * Wraps one list row in a horizontal strip: the row content stretched to the full measured width,
 * then a strip of buttons built from a SwipeMenu. The menu is revealed by scrolling this view's
 * content sideways, not by moving children, so swipe, open and close only set the horizontal
 * scroll. bind must run before swipe or open do anything, since it sets menuWidth; it can be
 * called again when a row is reused and always leaves the row closed.
 */
package com.elnoren.email.pulltorefrsh.library.swipemenu.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenuItem;

/**
 * 列表项外层：内容占满宽度，菜单按钮排在内容右侧（可见区外），横向滚动露出菜单
 */
public class SwipeMenuLayout extends LinearLayout {

    /**
     * The row view currently hosted; bind rebuilds the children only when a different view is
     * passed.
     */
    private View contentView;
    private LinearLayout menuView;
    private SwipeMenu menu;
    private int position;
    private int menuWidth;

    public SwipeMenuLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Created once and reused across binds; its buttons are cleared and rebuilt on every bind.
        menuView = new LinearLayout(context);
        menuView.setOrientation(HORIZONTAL);
    }

    public void bind(View content, SwipeMenu swipeMenu, int itemPosition, final OnMenuClickListener listener) {
        this.menu = swipeMenu;
        this.position = itemPosition;
        // Same content view as last time: the children stay, and only the buttons, menu and
        // position change.
        if (contentView != content) {
            removeAllViews();
            contentView = content;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Keeps the row's own height; a view without LayoutParams wraps its content.
            int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        menuView.removeAllViews();
        // Reset before summing, otherwise a rebind would add the new widths to the old total.
        menuWidth = 0;
        List<SwipeMenuItem> items = swipeMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            // Only a positive size overrides the TextView default.
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            // Copied to a final local so each click handler reports its own button index.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(SwipeMenuLayout.this, index);
                    }
                }
            });
            menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            // Example: buttons of 200 px and 150 px give a menu width of 350 px.
            menuWidth += item.getWidth();
        }
        menuView.getLayoutParams().width = menuWidth;
        // A reused row starts closed even if its previous item was left open.
        close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (contentView != null && width > 0) {
            // The content takes the full width so the menu sits past the right edge; forcing the
            // spec to EXACTLY keeps the layout from growing to include the menu.
            contentView.getLayoutParams().width = width;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    /** 按手指位移露出菜单，范围 0..菜单宽度 **/
    public void swipe(int offset) {
        // Example with a 350 px menu: offset -20 scrolls to 0, offset 500 scrolls to 350, offset
        // 120 stays 120.
        scrollTo(Math.max(0, Math.min(menuWidth, offset)), 0);
    }

    public void open() {
        scrollTo(menuWidth, 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    /**
     * Gets this layout, so a handler can read its menu and position, plus the index of the tapped
     * button.
     */
    public interface OnMenuClickListener {
        void onMenuClick(SwipeMenuLayout layout, int index);
    }
}
