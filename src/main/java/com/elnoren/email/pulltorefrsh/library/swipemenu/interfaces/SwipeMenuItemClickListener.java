package com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;

/**
 * 侧滑菜单按钮点击
 */
public interface SwipeMenuItemClickListener {
    /**
     * @param position 列表项在适配器中的位置（不含下拉头）
     * @param menu     该项的菜单
     * @param index    被点击按钮的序号
     */
    void onItemClick(int position, SwipeMenu menu, int index);
}
