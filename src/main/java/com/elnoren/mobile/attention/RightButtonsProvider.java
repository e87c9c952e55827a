package com.elnoren.mobile.attention;

import android.widget.Button;

/**
 * 提供页面右侧的两个按钮
 */
public interface RightButtonsProvider {

    /**
     * 获取第一个右按钮
     */
    Button getFirstRightButton();

    /**
     * 获取第二个右按钮
     */
    Button getSecondRightButton();
}
