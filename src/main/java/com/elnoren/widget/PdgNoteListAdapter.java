/*
 * Shows note entries held as maps with the keys pageType, pageNum and datetime. Each row is
 * labelled with a name from the page_type string array, its date and its page number. In edit mode
 * each row's delete icon reports the row position to an optional OnNoteDeleteListener. The adapter
 * itself removes nothing, so the listener must update the list passed to the constructor, which
 * the adapter reads directly.
 */
package com.elnoren.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class PdgNoteListAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer;
	private List<Map<String, Object>> m_listItems;
	private Context m_context;
	String[] mPageTypeArray;
	
	
	public PdgNoteListAdapter(Context context, List<Map<String, Object>> listItems){
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
		m_listItems = listItems;
		//页码类型名称数组
		mPageTypeArray = m_context.getResources().getStringArray(ResourceUtil.getResourceId(m_context, "array", "page_type"));

	}
	
	private boolean isEditMode = false;
	
	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int selectedId, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = m_listContainer.inflate(ResourceUtil.getResourceId(m_context, "layout", "pdg_book_note_list_item"), null);
			listItemView.tvPageType = (TextView)convertView.findViewById(ResourceUtil.getResourceId(m_context, "id", "note_tv_pageType"));
			listItemView.note_tv_time = (TextView)convertView.findViewById(ResourceUtil.getResourceId(m_context, "id", "note_tv_time"));
			listItemView.tvPageNum= (TextView)convertView.findViewById(ResourceUtil.getResourceId(m_context, "id", "note_tv_pageNum"));
			listItemView.ivDel = (ImageView)convertView.findViewById(ResourceUtil.getResourceId(m_context, "id", "imageDelete"));
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// isEditMode is read on each bind, so setEditMode needs a following notifyDataSetChanged
		// to show or hide the icons.
		if (isEditMode)
			listItemView.ivDel.setVisibility(View.VISIBLE);
		else
			listItemView.ivDel.setVisibility(View.GONE);
		
		//取出当前条目 
		Map<String, Object> map = m_listItems.get(selectedId);
		// Values go through toString and parseInt, so an Integer or a digit string both work;
		// anything else throws NumberFormatException. datetime must be stored as a Long.
		int pageType = Integer.parseInt(map.get("pageType").toString());
		int pageNum = Integer.parseInt(map.get("pageNum").toString());
		long datetime = (Long)map.get("datetime");
		
		// The page type indexes the array directly, so it must lie within the array's bounds.
		String pageType2String = mPageTypeArray[pageType];
		
		// Removes every occurrence of the page character, not only a trailing one.
		listItemView.tvPageType.setText(pageType2String.replace("页", ""));
		String sDate = DateFormat.format("yyyy-MM-dd", datetime).toString();
		// A time on the current day shows the word for today; others show their yyyy-MM-dd date.
		String sCurTime = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		if (sCurTime.equals(sDate))
			sDate = "今天";
		listItemView.note_tv_time.setText(sDate); 
		listItemView.tvPageNum.setText(pageNum + "");
		
		listItemView.ivDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onNoteDeleteListener != null){
					// Passes the position this row was last bound to.
					onNoteDeleteListener.onDelete(selectedId);
				}
				
			}
		});
		
		
		return convertView;
	}


	private OnNoteDeleteListener onNoteDeleteListener;

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public void setOnNoteDeleteListener(OnNoteDeleteListener listener){
		this.onNoteDeleteListener = listener;
	}
	
	public interface OnNoteDeleteListener{
		public void onDelete(int selectedId);
	}

	public final class ListItemView {
		public TextView tvPageType;
		public TextView note_tv_time;
		public TextView tvPageNum;
		public ImageView ivDel;
	}
}
