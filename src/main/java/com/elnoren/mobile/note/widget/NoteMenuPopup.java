/*
 * Builds a drop-down menu, 112 dp wide, with two entries whose rows are styled for night mode on
 * every bind. createPopup stores the context and the labels in fields that the adapter reads
 * later, so it has to run before the list draws. A tap on row 0 or row 1 goes to the matching
 * MenuActionListener method, and the popup closes only if a listener is set.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeManager;
import com.gartetor.util.DisplayUtils;

public class NoteMenuPopup {
    private MenuActionListener listener;

    private ListView listView;
    private String[] menuItems;
    /**
     * Kept from createPopup so the adapter can resolve night-mode colours and backgrounds.
     */
    private Context context;
    private View container;
    public PopupWindow createPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.note_popupwindow, null);
        container = view.findViewById(R.id.container);
        int width = DisplayUtils.dp2px(context, 112.0F);
        // 创建弹出窗口
        final Resources rs = context.getResources();

        // The click handler depends on this row order: index 0 calls onMyNoteSelected and index 1
        // calls onMyTopicSelected.
        menuItems = new String[]{rs.getString(R.string.dynamic_my_note),
                rs.getString(R.string.dynamic_my_topic),
        };


        final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener the tap is ignored and the popup stays open.
                if (listener != null) {
                    if (position == 0) {
                        listener.onMyNoteSelected();
                    } else if (position == 1) {
                        listener.onMyTopicSelected();
                    }
                    popupWindow.dismiss();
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

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    private class MenuAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads menuItems, which createPopup fills before it sets this adapter.
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A row is inflated only when no recycled view is offered. The background and text
            // colour are reapplied on every bind, so a recycled row picks up the current
            // night-mode setting.
            if(view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_popupwindow_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_item);
            View vContainer =  view.findViewById(R.id.container);
            vContainer.setBackgroundResource(NightModeManager.getNightResourceId(context,R.color.background));
            String item = menuItems[position];
            textView.setText(item);
            textView.setTextColor(NightModeManager.getNightColor(context,R.color.CommentTextColor));
            return view;
        }
    }

    /**
     * Each tap on a row makes one call, and the popup is dismissed after it returns.
     */
    public interface MenuActionListener {
        void onMyNoteSelected();

        void onMyTopicSelected();
    }
}
