/*
 * Form screen that collects title, author, source and summary for one local book or audio file,
 * prefills what the launching intent provides, and queues an upload. onCreate wires the views,
 * then loadIntentData fills the fields and sets filePath, then a BookUploader is created and
 * initialized; onDestroy releases it. Pressing upload checks the network, requires a non-blank
 * title, hands an UploadFileInfo to the uploader and opens FileUploadDetailActivity with the
 * shared request code. When that screen returns RESULT_OK, this form closes as well, and its
 * overridden finish passes the uploadFinished flag back to the caller.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.upload.database.UploadDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.book.BookUploader;
import com.gartetor.util.BackGestureListener;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.GestureRelativeLayout;

public class FileUploadFormActivity extends LegacyActivity implements View.OnClickListener {
	
	private Button cancelButton;
	private Button uploadButton;
	private TextView titleText = null;
	private ImageView backButton = null;
	private EditText titleEdit;
	private EditText authorEdit;
	private EditText summaryEdit;
	private EditText sourceEdit;
	private LinearLayout nameLayout;
	private LinearLayout authorLayout;
	private LinearLayout sourceLayout;
	private LinearLayout summaryLayout;
	private TextView nameText;
	/**
	 * Copied from the detail screen's result and reported back on every finish; it stays false
	 * unless that result carried true.
	 */
	private boolean uploadFinished;
	private Context activityContext = this;
	private BookUploader uploader;
	private GestureRelativeLayout contentLayout;
	private GestureDetector gestureDetector;
	/**
	 * Set only by loadIntentData; startUpload also derives the upload id from it.
	 */
	private String filePath;
	/**
	 * Decimal string of the absolute hash of filePath, so the same path yields the same id on
	 * every upload attempt.
	 */
	private String uploadId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_upload_info);
		initViews();
		// Must run after initViews, because it writes into the edit fields and the title view.
		loadIntentData();
		uploader = new BookUploader();
		uploader.init(activityContext);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btnBack);
		cancelButton = (Button) findViewById(R.id.btnCance);
		uploadButton = (Button) findViewById(R.id.btnStartUpload);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.book_upload);
		nameText = (TextView) findViewById(R.id.tvName);
		titleEdit = (EditText) findViewById(R.id.editFileTitle);
		authorEdit = (EditText) findViewById(R.id.editAutor);
		summaryEdit = (EditText) findViewById(R.id.editSummary);
		sourceEdit = (EditText) findViewById(R.id.editSource);
		nameLayout = (LinearLayout) findViewById(R.id.llName);
		authorLayout = (LinearLayout) findViewById(R.id.llAutor);
		sourceLayout = (LinearLayout) findViewById(R.id.llSource);
		summaryLayout = (LinearLayout) findViewById(R.id.llSummary);
		
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		
		contentLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// A right swipe closes the screen with the same animation as the back button.
		gestureDetector = new GestureDetector(this, new BackGestureListener(this) {
			@Override
			public void onSwipeRight() {
				FileUploadFormActivity.this.finish();
				FileUploadFormActivity.this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
		contentLayout.setGestureDetector(gestureDetector);
	}

	private void loadIntentData(){
		// With no "type" extra this defaults to book; the scan screen sends "type" only for audio,
		// so book launches rely on this default.
		int type = getIntent().getIntExtra("type",UploadFileInfo.bookType);
		if(type == UploadFileInfo.bookType){
			String title = getIntent().getStringExtra("title");
			String autor = getIntent().getStringExtra("autor");
			titleEdit.setText(title);
			authorEdit.setText(autor);
			filePath = getIntent().getStringExtra("path");
		} else {
			titleText.setText(R.string.audio_upload);
			nameText.setText(R.string.filename);
			// Audio launches carry a whole AudioItem; a null title or artist leaves that field
			// empty instead of setting it.
			AudioItem audioItem = (AudioItem)getIntent().getSerializableExtra("audio");
			if(audioItem!=null){
				if(audioItem.getTitle()!=null){
					titleEdit.setText(audioItem.getTitle());
				}
				if(audioItem.getArrtist()!=null){
					authorEdit.setText(audioItem.getArrtist());
				}
				// For audio the item's URL is the local path that gets uploaded.
				filePath = audioItem.getUrl();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			break;
		case R.id.btnCance:
			finish();
			break;
		case R.id.btnStartUpload:
			// The network check runs before title validation, so an offline user sees the network
			// toast first.
			if (!NetworkUtils2.isNetworkAvailable(activityContext)) {
				ToastUtils.showToast(activityContext, R.string.no_network);
				return;
			}
			startUpload();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of FileUploadDetailActivity, which startUpload opens with this shared request
		// code.
		if(requestCode == UplaodScanResultActivity.uploadRequestCode){
			if(resultCode == Activity.RESULT_OK){
				if(data != null){
					uploadFinished = data.getBooleanExtra("uploadFinished", false);
				}
				// Any OK result closes this form too, forwarding uploadFinished to the scan list.
				finish();
			}
		}
	}

	@Override
	public void finish() {
		// Each close path in this class (back button, cancel, swipe, back key, return from the
		// detail screen) ends here, so the caller gets RESULT_OK plus the flag.
		Intent result = new Intent();
		result.putExtra("uploadFinished", uploadFinished);
		setResult(RESULT_OK, result);
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void startUpload() {
		// The type is read from the intent again, using the same book default as loadIntentData.
		int type = getIntent().getIntExtra("type",UploadFileInfo.bookType);
		
		// A title made only of spaces counts as empty; when valid, the untrimmed text is what gets
		// sent.
		if(titleEdit.getText().toString().trim().equals("")){
			if(type == UploadFileInfo.bookType){
				ToastUtils.showToast(activityContext, R.string.please_input_book_title);
			} else {
				ToastUtils.showToast(activityContext, R.string.please_input_audio_title);
			}
			return;
		}
		
		String title = titleEdit.getText().toString();
		String autor = authorEdit.getText().toString();
		String source = sourceEdit.getText().toString();
		String summary = summaryEdit.getText().toString();
		
		if(uploader != null){
			UploadFileInfo uploadFile = new UploadFileInfo();
			uploadFile.setUploadUrl(AppUrls.UPLOAD_URL);
			uploadFile.setTitle(title);
			uploadFile.setAutor(autor);
			uploadFile.setAbstracts(summary);
			uploadFile.setFileType(type);
			uploadFile.setLocalPath(filePath);
			// Example: two uploads of the same path produce the same upid, so both refer to one
			// upload record id.
			uploadId = String.valueOf(Math.abs(filePath.hashCode()));
			uploadFile.setUpid(uploadId);
			uploader.upload(UploadDao.getInstance(activityContext), uploadFile, null);
			
			Intent intent = new Intent(activityContext, FileUploadDetailActivity.class);
			intent.putExtra("type", type);
			((Activity)activityContext).startActivityForResult(intent,UplaodScanResultActivity.uploadRequestCode);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the init call in onCreate.
		uploader.release();
		super.onDestroy();
	}
}
