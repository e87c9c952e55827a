/*
 * Shows a full-width popup listing ways to add books and sends a tap to the matching screen. The
 * constructor inflates the layout, sets the window's size, focus and outside-touch behavior, then
 * attaches MenuAdapter, which draws one row per entry of menuTitles, and itemClickListener, which
 * maps the tapped position to an activity launch and then dismisses the popup. The adapter and the
 * click handler both key on list position, so the order of menuTitles must match the order of the
 * branches in onItemClick.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class AddBookPopupWindow extends PopupWindow{

	/**
	 * Used for inflation, resource lookups and starting activities; the click handler casts it to
	 * Activity, so the popup must be built with an Activity context.
	 */
	private Context context;
	private ListView menuList;
	private MenuAdapter adapter;
	/**
	 * Labels in display order: index 0 is the Wi-Fi transfer entry and index 1 the local import
	 * entry. getCount returns this array's length, so its size decides how many rows appear.
	 */
	private String[] menuTitles = new String[]{"wifi传书", "本地导入"};
	private List<Map<String, String>> menuItems;
	
	public AddBookPopupWindow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup mainView = (ViewGroup) inflater.inflate(ResourceUtil.getResourceId(context, "layout", "add_book_menu"), null);
		setContentView(mainView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// On older platform versions a PopupWindow dismisses on outside touches only when it has a
		// background; a transparent one leaves the layout's own look unchanged.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		
		setOutsideTouchable(true);
		
		setAnimationStyle(ResourceUtil.getResourceId(context, "style", "popupwindow_bottom_anmation"));
		
		menuList = (ListView) mainView.findViewById(ResourceUtil.getResourceId(context, "id", "lvMenu"));
		adapter = new MenuAdapter();
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(itemClickListener);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 opens the Wi-Fi transfer screen and position 1 the local import screen,
			// each with a slide-in-from-right transition applied right after startActivity.
			if(position == 0){
				Intent  intent = new Intent(context, WifiSendActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(ResourceUtil.getResourceId(context, "anim", "slide_in_right"), ResourceUtil.getResourceId(context, "anim", "scale_out_left"));
            } else if(position ==1){
                Intent intent = new Intent(context, ImportLocalBooksActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(ResourceUtil.getResourceId(context, "anim", "slide_in_right"), ResourceUtil.getResourceId(context, "anim", "scale_out_left"));
            } else if (position == 2) {
                Intent intent = new Intent("com.gartetor.cloud.CloudDisk");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(ResourceUtil.getResourceId(context, "anim", "slide_in_right"), ResourceUtil.getResourceId(context, "anim", "scale_out_left"));
            }
			// Runs for every position, including one that matches no branch, so the popup always
			// closes after a tap.
			dismiss();
		}
	};
	
	/**
	 * Supplies one row per title; item ids are simply the positions.
	 */
	private class MenuAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		public MenuAdapter(){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return menuTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return menuTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				// A newly inflated row gets an icon chosen by its position and its title from
				// menuTitles, and the holder is stored as the view's tag.
				convertView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "add_book_menu_item"), null);
				MenuItemHolder holder = new MenuItemHolder();
				holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "opicon"));
				holder.title = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "text"));
				if(position == 0){
					holder.icon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "shelf_wifi"));
					holder.title.setText(menuTitles[position]);
				} else if(position == 1){
					holder.icon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "add_book_online"));
					holder.title.setText(menuTitles[position]);
				} else if (position == 2) {
                    holder.icon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "shelf_local_import"));
                    holder.title.setText(menuTitles[position]);
                } else if (position == 3) {
                    holder.title.setText(menuTitles[position]);
                }
				convertView.setTag(holder);
			}
			return convertView;
		}
		
		class MenuItemHolder{
			public TextView title;
			public ImageView icon;
		}
		
	}
}
