/*
 * Shows a small popup, sized to its content, that holds one create-folder text item whose click
 * the caller's listener handles.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;

public class FolderMenuPopup extends PopupWindow {
	
	public FolderMenuPopup(Context context,OnClickListener onClickListener){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.item_create_folder, null);
		TextView tv = (TextView)contentView.findViewById(R.id.createTv);
		// A null listener leaves the item with no click handler, so tapping it does nothing.
		if(onClickListener != null){
			tv.setOnClickListener(onClickListener);
		}
		
		this.setContentView(contentView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);	
		this.setBackgroundDrawable(new BitmapDrawable());
		// Tapping the item does not dismiss the popup here, so the listener must call dismiss if
		// the popup should close.
		this.setFocusable(true);
	}
	
	private View contentView;

}
