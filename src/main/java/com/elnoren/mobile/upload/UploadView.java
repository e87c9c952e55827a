/*
 * List row that shows one upload's title, byte progress and percentage, and serves as its
 * UploadManager listener. Listener callbacks store progress in fields and post message codes to
 * messageHandler, which is tied to the constructing thread's looper and updates the views or calls
 * eventAdapter for completion, retry and cancel. Most callbacks ignore ids other than the bound
 * upid. Attach and detach are reported to eventAdapter so the owner can track live rows; the
 * adapter calls reset, setBook and showTitle when it binds a new upload.
 */
package com.elnoren.mobile.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.download.DownloadListener;
import com.elnoren.mobile.R;
import com.elnoren.mobile.upload.UploadCallbacks.UploadAdapterEvents;
import com.elnoren.mobile.upload.UploadCallbacks.UploadItemEvents;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;

import java.text.DecimalFormat;

public class UploadView extends LinearLayout implements View.OnClickListener, DownloadListener, UploadItemEvents {

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Called by the adapter before binding another upload; the shown text and bar keep their old
	 * state until the next message.
	 */
	public void reset() {
		uploadInfo = null;
		this.progress = 0;
		
	}

	public UploadView(Context context) {
		this(context, null);
	}

	Button cancelButton;
	TextView titleView;
	private TextView sizeText;
	private ProgressBar progressBar;
	LayoutInflater layoutInflater;
	private Context viewContext = null;
	private UploadFileInfo uploadInfo;
	private UploadAdapterEvents eventAdapter;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.tvUploadtitle);
		sizeText = (TextView) findViewById(R.id.tvLoadSize);
		progressBar = (ProgressBar) findViewById(R.id.uploadProgressBar);
		cancelButton = (Button) findViewById(R.id.btnCanceUpload);
		// Only the cancel button is dispatched in onClick; the row-level click that the adapter
		// registers falls through the switch.
		cancelButton.setOnClickListener(this);
	}

	public void setBook(UploadFileInfo uploadFile) {
		this.uploadInfo = uploadFile;
	}

	public void showTitle(UploadFileInfo uploadFile) {
		titleView.setText(uploadFile.getTitle());
	}

	public UploadFileInfo getBook() {
		return uploadInfo;
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnCanceUpload:
			// eventAdapter must be set before the button is pressed.
			eventAdapter.cancelUpload(uploadInfo);
			break;
		}
	}
	/**
	 * Percentage from 0 to 100, written by listener callbacks and read by the handler.
	 */
	private int progress = 0;
	public void setEventAdapter(UploadAdapterEvents eventAdapter) {
		this.eventAdapter = eventAdapter;
	}
	
	protected final String TAG = UploadView.class.getSimpleName();
	private long totalSize;
	private String progressText;
	private static final DecimalFormat oneDecimalFormat = new DecimalFormat(
			"#.#");
	private static final DecimalFormat twoDecimalFormat = new DecimalFormat(
			"#,##0.00");
	public static final int MSG_RESET = 0;
	public static final int MSG_PROGRESS_TEXT = 1;
	public static final int MSG_COMPLETE = 2;
	public static final int MSG_PROGRESS_BAR = 3;
	public static final int MSG_RESUME = 4;
	public static final int MSG_START = 5;
	public static final int MSG_WAITING = 6;
	public static final int MSG_ERROR = 7;
	public static final int MSG_SPEED = 8;
	
	/**
	 * Truncates to one decimal: 1,572,864 bytes gives MSize 1 and remainder 524,288 * 10 /
	 * 1,048,576 = 5, so "1.5M"; 1,536 gives "1.5k"; 500 gives "500b".
	 */
	public String formatSize(long size){
		long KSize = size / 1024;
		if(KSize > 0){
			long MSize = size / (1024 * 1024);
			if(MSize > 0){
				return MSize + "." + (size % (1024 * 1024) * 10 / (1024 * 1024)) + "M";
			} else {
				return KSize + "." + (size % 1024 * 10 / 1024) + "k";
			}
		} else {
			return size + "b";
		}
	}
	
	/**
	 * Takes ints; onProgress casts its long byte counts before calling.
	 */
	protected String formatProgress(int progress, int total) {
		String count = formatBytes(progress);
		String size = formatBytes(total);
		return count + "/" + size;
	}
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET:
				break;
			case MSG_PROGRESS_TEXT: {
				// Pending duplicates are dropped; the text is built from fields, so one redraw
				// already shows the latest values.
				messageHandler.removeMessages(MSG_PROGRESS_TEXT);
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setText(progressText+"("+String.format("%d%%", progress)+")");
				progressBar.setProgress(progress);
				break;
			}
			case MSG_COMPLETE:
				eventAdapter.notifyComplete(uploadInfo);

				break;
			case MSG_PROGRESS_BAR:
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setText(String.format("%d%%", progress));
				progressBar.setProgress(progress);
				break;
			case MSG_RESUME: {
				Log.i(TAG, "resume download");
				sizeText.setText(String.format("%d%%", progress));
				progressBar.setProgress(progress);
				sizeText.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_START:
				// A start callback is forwarded to the owner as retryUpload.
				eventAdapter.retryUpload(uploadInfo);

				break;
			case MSG_WAITING:
				sizeText.setText("等待");
				break;
			case MSG_ERROR:
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setText("上传出错");
				// After showing the error text, the owner is asked to retry the same upload.
				eventAdapter.retryUpload(uploadInfo);
				break;
			case MSG_SPEED:
				sizeText.setText(String.format("%d%%", progress));
				progressBar.setProgress(progress);
				sizeText.setVisibility(View.VISIBLE);
				break;
			default:
				break;

			}
		}

	};


	/**
	 * Divides by 1024 until under 1024 or at "T": 1,572,864 gives 1536 then 1.5, so "1.50M"; 500
	 * gives "500.00B".
	 */
	String formatBytes(int bytes) {
		String[] list = { "B", "K", "M", "G", "T" };
		float byteFloat = bytes;
		int i=0;
		for (; i < (list.length - 1); i++) {
			if (byteFloat < 1024) {
				break;
			}
			byteFloat = byteFloat / 1024;
		}
		return twoDecimalFormat.format(byteFloat) + list[i];
	}

	@Override
	public void onCancel(String bookId) {
		// Has no id check, and MSG_RESET does nothing in the handler.
		messageHandler.sendEmptyMessage(MSG_RESET);
	}

	@Override
	public void onCompleted(String uid) {
		if(!uid.equals(uploadInfo.getUpid())){
			return;
		}
		messageHandler.sendEmptyMessage(MSG_COMPLETE);
		// Pending progress redraws are removed so they do not run once completion is queued.
		messageHandler.removeMessages(MSG_PROGRESS_TEXT);
		messageHandler.removeMessages(MSG_PROGRESS_BAR);
		messageHandler.removeMessages(MSG_RESUME);
	}

	@Override
	public void onError(String uid, Throwable error) {
		if(!uid.equals(uploadInfo.getUpid())){
			return;
		}
		messageHandler.sendEmptyMessage(MSG_ERROR);
	}

	@Override
	public void onWaiting(String uid) {
		if(!uid.equals(uploadInfo.getUpid())){
			return;
		}
		messageHandler.sendEmptyMessage(MSG_WAITING);
	}

	@Override
	public void unbindUpload() {
		if(uploadInfo!=null){
			// Does nothing when no upload is bound.
			UploadManager.removeListener(uploadInfo.getUpid(), this);
		}
	}

	@Override
	public void onNotify() {
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check covers attachment before the adapter has set eventAdapter.
		if(eventAdapter!=null)eventAdapter.attachItemView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(eventAdapter!=null)eventAdapter.detachItemView(this);
	}
	
	public void onRecycle() {
		
	}

	protected ViewGroup getProcessContainer() {
		return this;
	}

	@Override
	public boolean onProgressChanged(String uid, Context context, long contentLength,
			long totalSize) {
		this.totalSize = totalSize;
		// Unlike the other callbacks, this one has no uid check. Example: 512 of 2,048 bytes gives
		// 25; a zero total gives 0 instead of dividing by zero.
		progress = this.totalSize == 0 ? 0 : (int) ((float) (contentLength * 100) / (float) this.totalSize);
		messageHandler.sendEmptyMessage(MSG_SPEED);
		return false;
	}

	@Override
	public void onProgress(String uid, long contentLength, long totalSize, long speed) {
		if(!uid.equals(uploadInfo.getUpid())){
			return;
		}
		this.totalSize = totalSize;
		progress = this.totalSize == 0 ? 0 : (int) ((float) (contentLength * 100) / (float) this.totalSize);
		// Example: 3,145,728 of 10,485,760 bytes gives progress 30 and text "3.00M/10.00M".
		progressText = formatProgress((int) contentLength, (int) this.totalSize);
		messageHandler.sendEmptyMessage(MSG_PROGRESS_TEXT);
	}

	@Override
	public void onStart(String uid) {
		if(!uid.equals(uploadInfo.getUpid())){
			return;
		}
		messageHandler.sendEmptyMessage(MSG_START);
		
	}

}
