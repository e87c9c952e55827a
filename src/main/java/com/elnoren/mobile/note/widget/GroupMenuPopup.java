/*
 * Builds a drop-down menu, 112 dp wide, with four labels read from string resources. Each label is
 * tied to one GroupMenuListener callback: onCreateFolder, onCreateGroup, onJoinGroup or onReorder.
 * A tap is matched by the tapped label's text, forwarded to the matching callback, and the popup
 * then closes. It closes only when a listener is set, so without one a tap leaves it open. The
 * listener is read at tap time, so setListener may come after createPopup.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

public class GroupMenuPopup {

    private GroupMenuListener listener;

    public PopupWindow createPopup(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.group_popupwindow, null);
        // The fixed width is converted from 112 dp to pixels for the screen's density; the height
        // wraps the list.
        int width = DisplayUtils.dp2px(context, 112.0F);
        // 创建弹出窗口
        final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获取listView
        ListView listView = (ListView) view.findViewById(R.id.listView);
        Resources rs = context.getResources();
        // The labels are kept as finals so the click handler can compare the tapped text against
        // them.
        final String createFolderStr = rs.getString(R.string.pcenter_notes_group_createfolder);
        final String createGroupStr = rs.getString(R.string.pcenter_notes_group_creategroup);
        final String joinGroupStr = rs.getString(R.string.pcenter_notes_group_joingroup);
        final String reorderGroupStr = rs.getString(R.string.pcenter_notes_group_reorder);

        // The array order sets only the display order. The click handler dispatches by text, so
        // entries can be reordered here without changing the handler.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.group_popupwindow_item,
                new String[]{createFolderStr, createGroupStr, joinGroupStr, reorderGroupStr});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first branch whose string equals the tapped text wins, so if two resources
                // resolved to the same text only the earlier callback would run.
                if (StringUtils3.isEqual(adapter.getItem(position), createGroupStr)) {
                    if (listener != null) {
                        listener.onCreateGroup();
                        // Dismissal sits inside the listener check: with no listener the tap does
                        // nothing and the window stays open.
                        popupWindow.dismiss();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), joinGroupStr)) {
                    if (listener != null) {
                        listener.onJoinGroup();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), "好友动态")) {
                    if (listener != null) {
                        listener.onFriendDynamic();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), createFolderStr)) {
                    if (listener != null) {
                        listener.onCreateFolder();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), "我的话题")) {
                    if (listener != null) {
                        listener.onMyTopic();
                        popupWindow.dismiss();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), reorderGroupStr)) {
                    if (listener != null) {
                        listener.onReorder();
                        popupWindow.dismiss();
                    }
                }
            }
        });
        // 设置背景和其他属性
        // 设置背景是可以点击外面使pop消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外面可以响应
        popupWindow.setOutsideTouchable(true);
        // 设置焦点搞定
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(GroupMenuListener listener) {
        this.listener = listener;
    }


    /**
     * Each tap on a matching label makes one call, and the popup is dismissed after the call
     * returns.
     */
    public interface GroupMenuListener {
        void onCreateGroup();

        void onJoinGroup();

        void onFriendDynamic();

        void onCreateFolder();

        void onMyTopic();

        void onReorder();
    }
}
