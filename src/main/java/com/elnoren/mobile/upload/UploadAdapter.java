/*
 * ListView adapter that shows UploadFileInfo rows as UploadView items and keeps each view
 * subscribed to UploadManager for the upload it displays. getView inflates or reuses a view, and
 * bindView skips rebinding when the view already shows the same upid. Otherwise bindUploadItem
 * moves the view's listener from the old upid to the new one and restores a waiting state. The
 * list is held by reference: getUploadList returns it and setUploadList replaces it.
 */
package com.elnoren.mobile.upload;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.upload.UploadCallbacks.UploadAdapterEvents;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<UploadFileInfo> uploadList;
	private final String TAG = UploadAdapter.class.getSimpleName();
	private UploadAdapterEvents eventListener;

	public UploadAdapter(Context context) {
		super();
		this.context = context;
		uploadList = new ArrayList<UploadFileInfo>();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The event listener is set on every bind, even when the rebind below is skipped.
	 */
	public void bindView(View view, Context context, int position) {
		UploadFileInfo uploadFile = uploadList.get(position);
		UploadView itemView = (UploadView) view;
		itemView.setEventAdapter(eventListener);
		UploadFileInfo uploaded = itemView.getBook();
		// A view already bound to the same upid keeps its listener and shown progress; rebinding
		// would reset them. List items need a non-null upid here.
		if (uploaded != null && uploadFile.getUpid().equals(
				uploaded.getUpid()))
			return;
		else
			bindUploadItem(uploadFile, itemView);
	}

	private void bindUploadItem(UploadFileInfo uploadFile, UploadView view) {
		UploadFileInfo uploaded = view.getBook();
		if (uploaded != null) {
			String oldBookId = uploaded.getUpid();
			// The old id is unsubscribed first, so a recycled view stops receiving the previous
			// row's progress.
			if (UploadManager
					.hasTask(oldBookId)) {
				UploadManager
						.removeListener(oldBookId, view);
			}
		}
		// Clears the bound upload and stored progress before the new one is set.
		view.reset();
		view.setBook(uploadFile);
		view.showTitle(uploadFile);
		view.setOnClickListener(view);
		String newBookId = String.valueOf(uploadFile.getUpid());
		Log.i(TAG, "newBookId=" + newBookId);
		if (UploadManager.hasTask(newBookId)) {
			UploadManager.addListener(newBookId, view);
		}
		// A queued id shows the waiting text at bind time.
		if (UploadManager.isWaiting(newBookId)) {
			view.onWaiting(newBookId);
		}

	}

	@Override
	public int getCount() {
		return uploadList.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return uploadList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// bindView casts this view to UploadView, so the item layout's root must be one.
			convertView = inflater.inflate(R.layout.book_upload_item, null);
		}
		bindView(convertView, context, position);
		return convertView;
	}

	public void setEventListener(UploadAdapterEvents eventListener) {
		this.eventListener = eventListener;
	}

	public List<UploadFileInfo> getUploadList() {
		// Returns the live list, so changes made through it change what the adapter shows.
		return uploadList;
	}

	public void setUploadList(List<UploadFileInfo> uploadList) {
		this.uploadList = uploadList;
	}
}
