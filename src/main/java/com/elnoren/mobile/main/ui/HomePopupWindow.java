/*
 * Builds a drop-down menu in a PopupWindow, fills it from a string-array resource and shows it
 * near the top-left or top-right corner of a parent view. createPopup inflates the layout, fixes
 * the width, lists the array chosen by menuArrayResId and sends each tap to the PopupMenuListener
 * held in popupWindow. It matches the tapped row by its text, then dismisses the popup. The show
 * methods build popupWindow2 on their first call only and reuse it after that, so the menu array
 * must be set before the first show. The listener is read at tap time and can be set at any point.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

public class HomePopupWindow {

    private Context context;
    private PopupWindow popupWindow2;
    private PopupMenuListener popupWindow;
    /**
     * Default menu array. setMenuArrayResId replaces it, but only popups created afterwards read
     * it.
     */
    private int menuArrayResId = R.array.home_popupwindow_subscripte;

    public HomePopupWindow(Context context) {
        this.context = context;
    }

    public PopupWindow createPopup(int layoutId, int bgResId) {
        View popView = LayoutInflater.from(context).inflate(layoutId, null);
        // Zero means no override: the inflated layout keeps its own background.
        if (bgResId != 0) {
            popView.setBackgroundResource(bgResId);
        }

        // The window is a fixed 100dp wide and as tall as its content. The new window replaces any
        // earlier one held in popupWindow2.
        popupWindow2 = new PopupWindow(popView, DisplayUtils.dp2px(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView lv = (ListView) popView.findViewById(R.id.listView);
        String[] popMenuArray = context.getResources().getStringArray(menuArrayResId);
        final PopupItemAdapter adapter = new PopupItemAdapter(context, R.layout.group_popupwindow_item, popMenuArray);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are routed by comparing their text with localized string resources, not by
                // position, so the same listener works for any menu array. A row whose text
                // matches none of these strings, or a tap with no listener set, does nothing
                // except dismiss the popup.
                if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.create_folder)) && popupWindow != null) {
                    popupWindow.onCreateFolder();
                } else if ((StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.inviteCode_title))) && popupWindow != null) {
                    popupWindow.onInviteCode();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.to_scan)) && popupWindow != null) {
                    popupWindow.onScan();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.tab_personal)) && popupWindow != null) {
                    popupWindow.onPersonal();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.app_market_title)) && popupWindow != null) {
                    popupWindow.onAppMarket();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.create_group)) && popupWindow != null) {
                    popupWindow.onCreateGroup();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.create_resource)) && popupWindow != null) {
                    popupWindow.onCreateResource();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.create_course)) && popupWindow != null) {
                    popupWindow.onCreateCourse();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.sort_resource)) && popupWindow != null) {
                    popupWindow.onSortResource();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.edit_resources)) && popupWindow != null) {
                    popupWindow.onEditResources();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.create_folder_subject)) && popupWindow != null) {
                    popupWindow.onCreateSubjectFolder();
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.menu_book_room_transfer))) {
                    if (popupWindow != null) {
                        popupWindow.onBookRoomTransfer();
                    }
                } else if (StringUtils3.isEqual(adapter.getItemText(position), context.getResources().getString(R.string.menu_bookMark))) {
                    if (popupWindow != null) {
                        popupWindow.onBookmark();
                    }
                }
                // This runs after every tap, matched or not, so the menu always closes on
                // selection.
                popupWindow2.dismiss();
            }
        });
        // A non-null background drawable is what lets a PopupWindow react to outside touches and
        // the back key on older platform versions. Together with the two flags below, a tap
        // outside the menu dismisses it.
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setFocusable(true);
        return popupWindow2;
    }

    public void showAtTopRight(View parent) {
        // The layout passed here only matters on the first show. For example, calling
        // showAtTopRight and then showAtTopLeft shows the right-hand layout at the left position.
        if (popupWindow2 == null) {
            createPopup(R.layout.group_popupwindow, 0);
        }
        // Offset is 5dp in from the right edge and 64dp down from the top of the window that holds
        // parent.
        popupWindow2.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dp2px(context, 5), DisplayUtils.dp2px(context, 64));
        // Every show, not only the first, reports the popup to DialogManager.
        DialogManager.getInstance().onPopupShown(popupWindow2);
    }

    public void showAtTopLeft(View parent) {
        if (popupWindow2 == null) {
            createPopup(R.layout.home_popwindow_left, 0);
        }
        popupWindow2.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, DisplayUtils.dp2px(context, 6), DisplayUtils.dp2px(context, 64));
        DialogManager.getInstance().onPopupShown(popupWindow2);
    }

    public void showAtTopRightWithBackground(View parent) {
        if (popupWindow2 == null) {
            createPopup(R.layout.group_popupwindow, R.drawable.bg_popup_mid);
        }
        popupWindow2.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dp2px(context, 8), DisplayUtils.dp2px(context, 64));
        DialogManager.getInstance().onPopupShown(popupWindow2);
    }

    public void setMenuListener(PopupMenuListener popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setMenuArrayResId(int menuArrayResId) {
        this.menuArrayResId = menuArrayResId;
    }

    public interface PopupMenuListener {
        void onInviteCode();

        void onScan();

        void onCreateFolder();

        void onPersonal();

        void onAppMarket();

        void onCreateGroup();

        void onCreateCourse();

        void onCreateResource();

        void onSortResource();

        void onEditResources();

        void onCreateSubjectFolder();

        void onBookRoomTransfer();

        void onBookmark();
    }

    /**
     * Keeps its own reference to the array so getItemText can return the raw string for a
     * position. The click handler relies on this for matching.
     */
    public class PopupItemAdapter extends ArrayAdapter {

        private String[] items;

        public PopupItemAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public String getItemText(int position) {
            return items[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call. It is passed to ArrayAdapter as convertView,
            // so the superclass binds the item text into that new view.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_popupwindow_item, null);
            return super.getView(position, convertView, parent);
        }
    }
}
