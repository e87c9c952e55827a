/*
 * Shows a 150dp-wide dropdown menu whose entries are string resource ids, chosen once in the
 * constructor from three fixed arrays. hiddenNoRead takes priority; otherwise the position is
 * compared with the unread-box entry. Item clicks go to the listener given to
 * setOnItemClickListener, and the position it receives indexes the chosen array.
 */
package com.elnoren.email.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.email.R;
import com.elnoren.email.adapter.PopupMenuAdapter;
import com.elnoren.email.enums.EmailEntry;
import com.elnoren.core.util.DensityUtil;

public class FolderMenuPopup2 extends PopupWindow {

	PopupMenuAdapter adapter;

	public FolderMenuPopup2(Activity context, boolean hiddenNoRead, int position) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_inbox_menu_pwindow,
				null);
		menuListView = (ListView) contentView.findViewById(R.id.lv_inbox_menu);
		adapter = new PopupMenuAdapter(context);
		// Example: hiddenNoRead true gives the nine-item list whatever the position. With
		// hiddenNoRead false, a position equal to NOREADBOX's entry gives two items, and any other
		// position gives only batch editing.
		if (hiddenNoRead){
			// These arrays are declared below the constructor, but instance field initializers run
			// before the constructor body, so they are already filled here.
			adapter.setItems(noReadMenuIds);
		}else if (position == EmailEntry.NOREADBOX.getEntry()){
			adapter.setItems(noReadBoxMenuIds);
		}else {
			adapter.setItems(inboxMenuIds);
		}
		menuListView.setAdapter(adapter);

		this.setContentView(contentView);
		// Converts 150dp to pixels for the current screen density.
		this.setWidth(DensityUtil.dpToPx(context, 150.0F));
		this.setHeight(LayoutParams.WRAP_CONTENT);	
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
	}
	
	private View contentView;
	
	private ListView menuListView;

	private int[] noReadMenuIds = {
			R.string.batch_editing, R.string.no_read_box, R.string.draftbox, R.string.sendbox, R.string.deletebox,
			R.string.junkbox, R.string.starbox, R.string.email_folder, R.string.setting
	};

	private int[] inboxMenuIds = {
			R.string.batch_editing
	};

	private int[] noReadBoxMenuIds = {
			R.string.batch_editing, R.string.all_set_read_box
	};
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		menuListView.setOnItemClickListener(listener);
	}
	
}
