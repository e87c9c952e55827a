/*
 * Shows a dropdown of sort orders loaded from resources and reports the chosen position together
 * with its mapped order value. createPopup builds the window and resets the selection.
 * highlightItem uses listView, so it must run after createPopup; it recolours the chosen row and
 * records it in selectedIndex. The click handler uses selectedIndex to ignore taps on the order
 * that is already selected.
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
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

public class GroupOrderPopup {
    private Context context;
    private OnOrderSelectedListener listener;
    private ListView listView;

    /**
     * -1 means no row is highlighted; createPopup resets it so a rebuilt list starts unselected.
     */
    private int selectedIndex = -1;
    private int[] orderIndexes;

    public GroupOrderPopup(Context context) {
        this.context = context;
    }

    public PopupWindow createPopup(int orderIndex) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_popupwindow, null);
        final PopupWindow popup = new PopupWindow(view, DisplayUtils.dipToPx(context, 112.0F), LayoutParams.WRAP_CONTENT);
        listView = (ListView) view.findViewById(R.id.listView);
        selectedIndex = -1;

        // The name and index arrays are parallel, so orderIndexes needs an entry for every name:
        // tapping the second row sends (1, orderIndexes[1]).
        String[] orderNames = context.getResources().getStringArray(R.array.group_order_name);
        orderIndexes = context.getResources().getIntArray(R.array.group_order_index);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.group_popupwindow_item, orderNames));
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the highlighted row sends nothing and leaves the popup open.
                if (selectedIndex == position) {
                    return;
                }
                if (listener != null) {
                    listener.onOrderSelected(position, orderIndexes[position]);
                    popup.dismiss();
                }
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void highlightItem(final int position) {
        // Posted so it runs after the ListView has laid out its rows; getChildAt indexes the
        // children currently attached, so position must be a visible row.
        listView.post(new Runnable() {

            @Override
            public void run() {
                if (selectedIndex == position) {
                    return;
                }
                ((TextView) listView.getChildAt(position)).setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                // The old row is set back to the normal colour only if a row was highlighted
                // before.
                if (selectedIndex != -1) {
                    ((TextView) listView.getChildAt(selectedIndex)).setTextColor(context.getResources().getColor(R.color.color_333333));
                }
                selectedIndex = position;
            }
        });

    }

    public void setListener(OnOrderSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOrderSelectedListener {
        void onOrderSelected(int position, int orderIndex);
    }
}
