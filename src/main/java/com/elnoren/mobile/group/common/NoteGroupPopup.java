/*
 * Builds a drop-down list of two fixed note groups, ids 1 and 8, with names from resources.
 * createPopup makes a new PopupWindow on each call and records selectedId; the adapter uses it to
 * show a check mark on the matching row. Tapping a row hands that group to the listener from
 * setListener and closes the popup.
 */
package com.elnoren.mobile.group.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记分组选择popup
 */
public class NoteGroupPopup {

	private Context context;
	private List<NoteGroup> groups;//列表数据
	private OnGroupSelectedListener listener;
	private int selectedId;

	public NoteGroupPopup(Context context){
		this.context = context;
		initGroups();
	}

	private void initGroups(){
		groups = new ArrayList<>();
		Resources res = context.getResources();
		NoteGroup defaultOpenNote = new NoteGroup(1, res.getString(R.string.pcenter_notes_all_all));
		groups.add(defaultOpenNote);
		NoteGroup defaultAloneNote = new NoteGroup(8, res.getString(R.string.pcenter_notes_all_particular));
		groups.add(defaultAloneNote);
	}

	/**
	 * 创建PopupWindow
	 */
	public PopupWindow createPopup(Context context, int selectedId){
		// Kept on the instance, so it applies to the adapter of the popup built now.
		this.selectedId = selectedId;
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_list, null);
		// Width is fixed at 120 dp, and the height wraps the rows.
		final PopupWindow popup = new PopupWindow(view, DisplayUtils.dpToPx(context, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView lv = ((ListView)view.findViewById(R.id.listView));
		lv.setAdapter(new PopupAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, a tap does nothing and the popup stays open.
				if(listener != null) {
					// Reads the group by position directly, because the adapter's getItem returns
					// null.
					listener.onGroupSelected(groups.get(position));
					popup.dismiss();
				}
			}
		});
		// On older Android versions an outside touch dismisses the window only if it has a
		// background; since it is focusable, the back key closes it as well.
		popup.setBackgroundDrawable(new BitmapDrawable());//设置背景
		popup.setOutsideTouchable(true);//设置点击外部可取消显示
		popup.setFocusable(true);//设置可获取焦点
		return popup;
	}

	/**
	 * 设置选项被选中监听器
	 */
	public void setListener(OnGroupSelectedListener listener){
		this.listener = listener;
	}

	/**
	 * 选项选中监听器
	 */
	public interface OnGroupSelectedListener{
		public void onGroupSelected(NoteGroup group);
	}

	/**
	 * popup适配器
	 */
	private class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text and the check mark's visibility are both set on every
			// call.
			if(convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_2, null);

			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			ImageView ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
			tvItem.setSingleLine(true);
			tvItem.setEllipsize(TextUtils.TruncateAt.END);

			NoteGroup group = groups.get(position);
			tvItem.setText(group.getName());
			if(group.getId() == selectedId){
				ivSelected.setVisibility(View.VISIBLE);
			}else {
				ivSelected.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
