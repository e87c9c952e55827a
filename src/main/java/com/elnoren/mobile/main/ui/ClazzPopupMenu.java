/*
 * Shows a list of Clazz entries in a full-width popup and reports the tapped entry to a registered
 * listener. show must run before showAt, because show builds the PopupWindow that showAt displays,
 * while dismiss does nothing if the popup was never built. The clazzs list is shared by reference
 * with the adapter, so updateClazzs refills it in place and notifies the adapter rather than
 * replacing it. Tapping the footer or the viewClick area closes the popup, but selecting an item
 * does not close it by itself.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ClazzPopupMenu {

     private ListView listView;
     private PopupWindow popupWindow;
     private ClazzMenuAdapter adapter;
     /**
      * One instance for the object's whole life: the adapter wraps this same list, so it is
      * cleared and refilled, never reassigned.
      */
     private List<Clazz> clazzs = new ArrayList<Clazz>();
     private ClazzSelectListener selectListener;

     /**
      * Needs show to have run first, or popupWindow is still null. Both offsets are zero, so the
      * placement comes from gravity alone.
      */
     public void showAt(View parent, int gravity) {
          popupWindow.showAtLocation(parent, gravity, 0, 0);
          DialogManager.getInstance().register(popupWindow);
     }

     /**
      * Does nothing when show has not run yet or the popup is already hidden.
      */
     public void dismiss() {
          if (popupWindow != null && popupWindow.isShowing()) {
               popupWindow.dismiss();
          }
     }

     /**
      * A null list keeps the previous contents. Each call inflates a new layout and creates a new
      * PopupWindow and adapter, which replace the earlier ones held in the fields.
      */
     public void show(final Context context, List<Clazz> clazzList) {
          if (clazzList != null) {
               clazzs.clear();
               clazzs.addAll(clazzList);
          }
          View layout = LayoutInflater.from(context).inflate(R.layout.clazzs_pop, null);
          // The final true makes the popup focusable, so it takes touch and key input while shown.
          popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT, true);

          // 设置外部可点击
          popupWindow.setOutsideTouchable(true);
          listView = (ListView) layout.findViewById(R.id.lvMenu);
          View footerView = LayoutInflater.from(context).inflate(R.layout.clazzs_pop_footer, null);
          // The footer is added before setAdapter, which older platform versions require.
          listView.addFooterView(footerView);

          footerView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    popupWindow.dismiss();
               }
          });

          layout.findViewById(R.id.viewClick).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    popupWindow.dismiss();
               }
          });

          adapter = new ClazzMenuAdapter(context, clazzs);
          listView.setAdapter(adapter);
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectListener != null) {
                         // Read through the parent rather than clazzs.get, so the position is
                         // resolved by the list's own wrapped adapter, which accounts for the
                         // footer row.
                         Clazz clazz = (Clazz) parent.getItemAtPosition(position);
                         selectListener.onClazzSelected(clazz);
                    }
               }
          });
     }

     /**
      * A null list leaves the contents unchanged. Before show runs, the adapter is null, so only
      * the list is filled and the next show displays it.
      */
     public void updateClazzs(List<Clazz> clazzList) {
          if (clazzList != null) {
               clazzs.clear();
               clazzs.addAll(clazzList);
               if (adapter != null) {
                    adapter.notifyDataSetChanged();
               }
          }
     }

     private final class ClazzMenuAdapter extends ArrayAdapter<Clazz> {

          private LayoutInflater inflater;

          public ClazzMenuAdapter(Context context, List<Clazz> clazzs) {
               super(context, R.layout.item_pw_menu, clazzs);
               inflater = LayoutInflater.from(context);
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
               View view = inflater.inflate(R.layout.item_pw_menu, null);
               TextView titleView = (TextView) view.findViewById(R.id.tvMenu);
               Clazz clazz = getItem(position);
               titleView.setText(clazz.name);
               titleView.setTextColor(Color.parseColor(""));
               return view;
          }
     }

     /**
      * The item click reads this field at click time, so the latest listener wins, and setting
      * null stops selections from being reported.
      */
     public void setOnClazzSelectListener(ClazzSelectListener listener) {
          selectListener = listener;
     }

     public interface ClazzSelectListener {

          void onClazzSelected(Clazz clazz);
     }
}
