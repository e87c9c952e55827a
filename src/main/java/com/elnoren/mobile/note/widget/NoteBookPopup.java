/*
 * Builds a full-screen PopupWindow listing notebooks, so the user can switch to one other than the
 * current one. createPopup inflates the layout, hides its progress view and fills the ListView
 * through the inner adapter, which reads the list given to the constructor. Row taps are routed to
 * the registered OnNoteBookSelectedListener. Both drawing and tap handling compare each notebook's
 * cid with currentCid to spot the current one.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;

import java.util.List;

public class NoteBookPopup {
	private List<NoteBook> noteBooks;
	private String currentCid;
	private OnNoteBookSelectedListener listener;
	
	/**
	 * The list is kept by reference, not copied. _cid must be non-null, because equals is called
	 * on it for every row and tap.
	 */
	public NoteBookPopup(List<NoteBook> _noteBooks, String _cid) {
		this.currentCid = _cid;
		this.noteBooks = _noteBooks;
	}
	
	public PopupWindow createPopup(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.unit_sub_listview, null);
		
		final PopupWindow pop = new PopupWindow(v,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		
		ListView lvUnit = (ListView)v.findViewById(R.id.lvUnit);
		View pbWait=v.findViewById(R.id.pbWait);
		pbWait.setVisibility(View.GONE);
		// Tapping viewClick dismisses the popup without a selection.
		View viewClick = v.findViewById(R.id.viewClick);
		viewClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		NoteBookAdapter adapter = new NoteBookAdapter();
		lvUnit.setAdapter(adapter);
		lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NoteBook item = (NoteBook)parent.getItemAtPosition(position);
				// Tapping the current notebook does nothing and keeps the popup open; any other
				// row notifies the listener, if one is set, and then dismisses.
				if (currentCid.equals(item.getCid())) {
					return;
				}
				if(listener != null) {
					listener.onNoteBookSelected(item);
				}
				pop.dismiss(); 
			}
		});
		
		// On older platform versions a PopupWindow only reacts to outside touches when it has a
		// background, hence the empty drawable; focusable lets the back key close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
		
		return pop;
	}
	
	private class NoteBookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noteBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return noteBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
            SubListItemHolder holder;
            // A view is inflated only when convertView is null, and its holder is cached in the
            // tag for reuse.
            if (convertView == null) {
            	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            	v = inflater.inflate(R.layout.unit_sub_list_item, null);
                holder = new SubListItemHolder();
                holder.titleText = (TextView) v.findViewById(R.id.tvUnitName);
                holder.selectIcon = (ImageView)v.findViewById(R.id.ivSelect);
                holder.deleteIcon = (ImageView)v.findViewById(R.id.ivUnitDel);
                holder.itemView = v.findViewById(R.id.itemView);
                v.setTag(holder);
            }
            else {
            	holder = (SubListItemHolder) v.getTag();
            }

            NoteBook item = noteBooks.get(position);
            holder.titleText.setText(item.getName());
            // Colour and select icon are set in both branches on every bind, so a recycled row
            // never keeps an earlier item's highlight.
            if (currentCid.equals(item.getCid())) {
            	holder.titleText.setTextColor(0xff0099ff);
            	holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
            	holder.titleText.setTextColor(0xff333333);
            	holder.selectIcon.setVisibility(View.GONE);
            }
            return v;
		}
		
	}
	
	class SubListItemHolder {
        public View itemView;
		public TextView titleText;
	    public ImageView deleteIcon;
	    public ImageView selectIcon;
	}
	
	public interface OnNoteBookSelectedListener {
		public void onNoteBookSelected(NoteBook noteBook);
	}
	
	/**
	 * May be called before or after createPopup, since the tap handler reads the field when the
	 * tap happens.
	 */
	public void setListener(OnNoteBookSelectedListener _listener) {
		listener = _listener;
	}
	
}
