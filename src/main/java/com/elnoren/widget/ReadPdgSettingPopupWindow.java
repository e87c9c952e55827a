/*
 * Shows a bottom popup with two radio groups, one for page-turning mode and one for screen-off
 * timeout, and resolves every view, style and id by name through ResourceUtil. The constructor
 * checks the buttons that match the stored preferences. Checking a button sends a numeric code to
 * the reader callback through onClickButton and then dismisses the popup. The hosting Context must
 * implement BookReaderCallback.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class ReadPdgSettingPopupWindow extends PopupWindow {
    private BookReaderCallback actionListener;
    private BookReader mBookReaderInfo;

    private Context mContext;
    private RadioButton[] rbPageTurningModes;
    private RadioButton[] rbScreenCloseModes;
    private RadioGroup rgPageTurningMode;
    private RadioGroup rgScreenCloseMode;

    /**
     * Both groups share one listener and are told apart by group id. Page-mode codes are hor 0,
     * book 1 and ver 2, the same as the indexes of rbPageTurningModes, so a code read back from
     * prefs checks the same button. Screen-off codes are sys 0, 5m 1, 10m 2 and not 100.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // With no callback the popup is not dismissed either, because this return also skips
            // the dismiss call at the end.
            if (actionListener == null)
                return;
            if (radioGroup.getId() == ResourceUtil.getResourceId(mContext, "id", "rg_page_mode")) {
                if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_page_mode_book"))// 分页
                    actionListener.onClickButton(EnumReaderButton.PageMode, radioGroup, 1);
                else if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_page_mode_hor"))// 水平
                    actionListener.onClickButton(EnumReaderButton.PageMode, radioGroup, 0);
                else if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_page_mode_ver"))// 垂直
                    actionListener.onClickButton(EnumReaderButton.PageMode, radioGroup, 2);
            } else if (radioGroup.getId() == ResourceUtil.getResourceId(mContext, "id", "rg_screen_close_mode")) {
                if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_screen_close_time_sys"))
                    actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, radioGroup, 0);
                else if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_screen_close_time_5m"))
                    actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, radioGroup, 1);
                else if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_screen_close_time_10m"))
                    actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, radioGroup, 2);
                else if (checkedId == ResourceUtil.getResourceId(mContext, "id", "rb_screen_close_time_not"))
                    actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, radioGroup, 100);
            }
            // 模式切换后消失
            ReadPdgSettingPopupWindow.this.dismiss();
        }
    };

    /**
     * The popup spans the full width and wraps its content height, and it is focusable so it takes
     * input while it is shown.
     */
    public ReadPdgSettingPopupWindow(Context context, int layoutID) {
        super(context);
        mContext = context;
        actionListener = (BookReaderCallback) mContext;
        mBookReaderInfo = actionListener.getBookReaderInfo();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutID, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(ResourceUtil.getResourceId(mContext, "style", "popupwindow_bottom_anmation"));

        rgPageTurningMode = (RadioGroup) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id", "rg_page_mode"));
        rgScreenCloseMode = (RadioGroup) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rg_screen_close_mode"));
        // Listeners are attached before the stored modes are applied at the end of the
        // constructor, so those setChecked calls go through this listener and report the current
        // modes to the callback once during construction.
        rgPageTurningMode.setOnCheckedChangeListener(onCheckedChangeListener);
        rgScreenCloseMode.setOnCheckedChangeListener(onCheckedChangeListener);

        // Array index equals the stored preference value. Slot 3 of rbScreenCloseModes is never
        // assigned, and setScreenCloseMode never reads it.
        rbPageTurningModes = new RadioButton[3];
        rbScreenCloseModes = new RadioButton[5];
        rbPageTurningModes[0] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_page_mode_hor"));// 水平
        rbPageTurningModes[1] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_page_mode_book"));// 分页
        rbPageTurningModes[2] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_page_mode_ver"));// 垂直

        rbScreenCloseModes[0] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_screen_close_time_sys"));// 跟随系统
        rbScreenCloseModes[1] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_screen_close_time_5m"));// 5分钟
        rbScreenCloseModes[2] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_screen_close_time_10m"));// 10分钟
        rbScreenCloseModes[4] = (RadioButton) rootView.findViewById(ResourceUtil.getResourceId(mContext, "id",
                "rb_screen_close_time_not"));// 常亮

        setPageTurningMode(mBookReaderInfo.prefs.getPageTurningMode());
        setScreenCloseMode(mBookReaderInfo.prefs.getScreenCloseMode());
    }

    /**
     * A stored value of 0 to 2 checks the matching button directly. Any larger value, such as the
     * 100 sent for "not", checks slot 4. A negative value checks nothing.
     */
    private void setScreenCloseMode(int screenCloseMode) {
        if (screenCloseMode >= 0 && screenCloseMode <= 2)
            rbScreenCloseModes[screenCloseMode].setChecked(true);
        else if (screenCloseMode > 2)// 常亮之后都是常亮
            rbScreenCloseModes[4].setChecked(true);
    }

    /**
     * A value outside 0 to 2 leaves every page-mode button unchecked.
     */
    private void setPageTurningMode(int pageTurningMode) {
        if (pageTurningMode >= 0 && pageTurningMode < rbPageTurningModes.length)
            rbPageTurningModes[pageTurningMode].setChecked(true);
    }
}
