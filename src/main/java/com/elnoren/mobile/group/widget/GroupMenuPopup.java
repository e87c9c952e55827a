/*
 * Builds a narrow dropdown PopupWindow that lists fixed group actions and forwards the chosen one
 * to an OnMenuItemSelectedListener. Each createPopup call inflates a new window whose item handler
 * captures that window, so every instance dismisses itself. The listener field is read at tap
 * time, so it can be set after the popup is built.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

public class GroupMenuPopup {
    private OnMenuItemSelectedListener listener;

    public PopupWindow createPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_popupwindow, null);
        // The width is fixed at 112dp converted to pixels, and the height wraps the list.
        final PopupWindow popup = new PopupWindow(view, DisplayUtils.dipToPx(context, 112.0F), LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The labels are hard-coded and the click handler matches on this same text, so renaming a
        // label means changing its branch as well.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.group_popupwindow_item, new String[] { "创建小组", "加入小组", "新建文件夹", "我的话题" });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by item text, not position; with no listener set, a tap does
                // nothing and the popup stays open.
                if (StringUtils3.isEqual(adapter.getItem(position), "创建小组") && listener != null) {
                    listener.onCreateGroup();
                    popup.dismiss();
                } else if (StringUtils3.isEqual(adapter.getItem(position), "加入小组") && listener != null) {
                    listener.onJoinGroup();
                    popup.dismiss();
                } else if (StringUtils3.isEqual(adapter.getItem(position), "好友动态") && listener != null) {
                    listener.onFriendDynamic();
                    popup.dismiss();
                } else if (StringUtils3.isEqual(adapter.getItem(position), "新建文件夹") && listener != null) {
                    listener.onNewFolder();
                    popup.dismiss();
                } else if (StringUtils3.isEqual(adapter.getItem(position), "我的话题") && listener != null) {
                    listener.onMyTopics();
                    popup.dismiss();
                }
            }
        });
        // An empty BitmapDrawable background is set together with outside-touchable and focusable,
        // so taps outside the window dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void setListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemSelectedListener {
        void onCreateGroup();

        void onJoinGroup();

        //好友动态的点击事件
        void onFriendDynamic();

        void onNewFolder();

        void onMyTopics();
    }
}
