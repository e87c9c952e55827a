/*
 * Shows one image, taken either from a local file path extra or from the intent's data URI, and
 * hands the launching intent back as RESULT_OK when submit is pressed. onCreate sets up the views
 * before handleIntent. handleIntent tries to decode the local file first. If that gives nothing,
 * it loads the URI through the shared ImageLoader. When a remote load succeeds and the flag extra
 * names a file that does not exist yet, the bitmap is written there as PNG and the media scanner
 * is told. An intent with the preview action hides the submit button, so it only views the image.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.android.common.BaseActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Function: 图片预览界面，可确认提交所选图片
 */
public class ImagePreviewActivity extends BaseActivity {
	/**
	 * Action that marks a view-only preview; handleIntent hides the submit button when the intent
	 * carries it.
	 */
	public final static String previewAction = "preview_image";
	/**
	 * Extra holding a local file path, which is tried before any URI.
	 */
	public final static String imagePathExtra = "imagePath";
	/**
	 * Extra naming the local file where a downloaded image is saved; handleIntent reads it as
	 * cachePath.
	 */
	public final static String flagExtra = "flag";
	
	
	/**
	 * Holds only the bitmap decoded from a local file; remotely loaded bitmaps go straight to the
	 * view.
	 */
	Bitmap bitmap;
	
	private Button backButton;
	private Button submitButton;
	private ProgressBar loadingBar;
	private ImageView imageView;
	/**
	 * The launching intent, returned unchanged as the result data on submit.
	 */
	private Intent intent;
	
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);

		imageLoader=ImageLoader.getInstance();
		intent=getIntent();
		// Views must exist before handleIntent, because it changes their visibility and content.
		initViews();
		handleIntent(intent);
	}

	private void initViews() {
		loadingBar=(ProgressBar)findViewById(R.id.pbLoading);
		imageView=(ImageView)findViewById(R.id.ivSeletedImage);
		backButton=(Button)findViewById(R.id.ibtnGoBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
				finish();
			}
		});
	
		submitButton=(Button)findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller gets back its own intent, so it can read the path or URI it passed
				// in.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void handleIntent(Intent intent){
		Uri uri=intent.getData();
		String cachePath = intent.getStringExtra(flagExtra);
		String imagePathExtra=intent.getStringExtra(ImagePreviewActivity.imagePathExtra);
		// With neither a URI nor a path, no view is changed and nothing loads.
		if(uri==null&&StringUtils3.isEmpty(imagePathExtra)){
			return;
		}
				
		if(previewAction.equals(intent.getAction())){
			submitButton.setVisibility(View.GONE);
		}
		
		if(!StringUtils3.isEmpty(imagePathExtra)){
			// decodeFile gives null for a path it cannot decode, and the code then falls back to
			// the URI when there is one.
			bitmap=BitmapFactory.decodeFile(imagePathExtra);
			loadingBar.setVisibility(View.GONE);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}else{
				if(uri==null){
					Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				}else{
					loadRemoteImage(uri,cachePath);
				}
			}
		}else{
			loadRemoteImage(uri,cachePath);
		}
	}
	
	private void loadRemoteImage(Uri uri,final String cachePath){
		if(uri==null){
			ToastUtils.showText(this, "图片地址为空");
			return;
		}
		// Memory and disk caching are both off, so every preview fetches afresh; the only kept
		// copy is the file written to cachePath.
		DisplayImageOptions options=new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
		imageLoader.loadImage(uri.toString(), options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String uri, View view) {
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String uri, View view,
					FailReason failReason) {
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
				loadingBar.setVisibility(View.GONE);
				imageView.setImageBitmap(loadedImage);
				// Saves only when a target path was given and no file is there yet, so an existing
				// file is not overwritten.
				if(cachePath!=null){
					File file=new File(cachePath);
					if(!file.exists()){
						saveBitmap(loadedImage,file);
						scanMediaFile(file);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String uri, View view) {
				loadingBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Sends a scan request so the media store indexes the file just written.
	 */
	private void scanMediaFile(File file){
		if(file==null){
			return;
		}
		Uri uri=Uri.fromFile(file);
		Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
		sendBroadcast(intent);
	}
	
	/**
	 * Writes a lossless PNG (the quality 100 has no effect for PNG). Returns false on a null
	 * argument or any exception; the stream is closed in either case.
	 */
	public boolean saveBitmap(Bitmap bm,File file){
		if(bm!=null&&file!=null){
			FileOutputStream fos=null;
			try {
				fos=new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				scanMediaFile(file);
				return true;
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				if(fos!=null){
					try {
						fos.close();
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

}
