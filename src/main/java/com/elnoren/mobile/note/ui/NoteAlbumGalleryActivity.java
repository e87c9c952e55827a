/*
 * Shows the note images passed in the launch intent as full-screen pages that can be swiped,
 * zoomed and deleted. The activity and its adapter share one `images` list, so a removal made by
 * the activity shows up in the pager as soon as it is notified. `imageCount` and `currentIndex`
 * are kept in step by hand for the "n/total" counter and for choosing which image to delete. Every
 * exit (the back button, the back key or a swipe-back) goes through `finishWithResult`, which
 * returns the shortened list only if something was deleted.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.mobile.group.ui.SwipeBackActivity;
import com.elnoren.mobile.group.widget.PhotoView;
import com.elnoren.mobile.group.widget.PhotoTapListeners.OnPhotoTapListener;
import com.elnoren.mobile.group.widget.PhotoTapListeners.OnViewTapListener;
import com.elnoren.mobile.note.NoteImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

public class NoteAlbumGalleryActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private ImageViewPager viewPager;

	private TextView backButton;

	private TextView imageCountView;

	private Button deleteButton;

	private ImagePagerAdapter adapter;

	private View headView;

	private Intent launchIntent;

	/**
	 * This is the same list instance the adapter reads. Deleting from it changes the pages, and it
	 * is the list sent back as the result.
	 */
	private List<NoteImage> images;

	/**
	 * Set only by the page listener. `deleteCurrentImage` removes the image at this index.
	 */
	private int currentIndex = 0;

	private Animation showAnimation = null;

	private Animation hideAnimation = null;

	private CheckBox checkBox;

	/**
	 * Chooses between RESULT_OK with the list and RESULT_CANCELED when the activity finishes.
	 */
	private boolean dataChanged = false;

	/**
	 * Copy of images.size(), used for the counter text. It is decremented by hand on each delete.
	 */
	private int imageCount = 0;
	/**
	 * Starting page from the intent. It is clamped below so that it stays a valid index.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);

		launchIntent = getIntent();
		position = launchIntent.getIntExtra("position", 0);

		images = (List<NoteImage>) launchIntent
				.getSerializableExtra("selectedBmp");
		// Defaults to true when the extra is absent, so the delete button shows unless the caller
		// hides it.
		boolean showDelButton = launchIntent.getBooleanExtra("showDelButton",true);
		imageCount = images.size();
		// Clamps the start page into 0..imageCount-1. For example, with 3 images a position of 5
		// becomes 2 and -1 becomes 0.
		if (position < 0){
			position = 0;
		}else if (position > imageCount - 1){
			position = imageCount - 1;
		}

		// Must run before setupPager, because setupPager uses the viewPager and imageCountView
		// fields that this call fills in.
		initViews();
		setupPager();
		
		if (showDelButton) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

	}

	private void initViews() {

		headView = findViewById(R.id.headview);
		backButton = (TextView) findViewById(R.id.gallery_back);
		imageCountView = (TextView) findViewById(R.id.gallery_imgcount);
		deleteButton = (Button) findViewById(R.id.gallery_del);
		viewPager = (ImageViewPager) findViewById(R.id.vpGallery);
		// Keeps currentIndex and the counter in step with swipes.
		viewPager.setOnPageChangeListener(pageChangeListener);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		headView.setOnClickListener(this);

	}

	private void setupPager() {

		adapter = new ImagePagerAdapter(images);
		viewPager.setAdapter(adapter);

		viewPager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.ui_10_dip));
		viewPager.setCurrentItem(position);
		// The counter is set directly for the starting page instead of waiting for the page
		// listener.
		updateCounter(position);

	}

	@Override
	public void onClick(View v) {

		if (v == backButton) {

			finishWithResult();

		} else if (v == deleteButton) {

			// Asks for confirmation first. The cancel button does nothing, and only the OK button
			// deletes.
			new CustomerDialog(this)
					.setMessage("删除图片后将无法恢复！\n确认删除？")
					.setCancelButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setOkButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteCurrentImage();
						}
					}).show();

		}
	}

	private void deleteCurrentImage() {

		// Deleting the last image clears the list and leaves at once, returning an empty list with
		// RESULT_OK.
		if (images.size() == 1) {
			images.clear();
			imageCount = 0;
			adapter.notifyDataSetChanged();
			dataChanged = true;
			finishWithResult();
		} else {

			dataChanged = true;
			imageCount--;

			images.remove(currentIndex);

			// Views are dropped before the notify call, and getItemPosition returns POSITION_NONE,
			// so every page is rebuilt from the shortened list. The counter then reads the pager's
			// current item after the rebuild.
			viewPager.removeAllViews();
			adapter.notifyDataSetChanged();
			updateCounter(viewPager.getCurrentItem());
		}

	}

	private void updateCounter(int position) {
		// The first `+` runs left to right as integer addition, so index 0 of 4 shows "1/4" and
		// not "01/4".
		imageCountView.setText(position + 1 + "/" + imageCount);
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			updateCounter(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Builds one PhotoView per page and loads its image from the item's local file path through
	 * the shared image loader.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private List<NoteImage> images;
		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;

		public ImagePagerAdapter(List<NoteImage> images) {
			this.images = images;
			imageLoader = ImageLoader.getInstance();
			initOptions();
		}

		private void initOptions() {
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. The images are kept in the
			// memory cache but not written to the disk cache.
			displayOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(false).build();
		}

		@Override
		public int getCount() {
			return images.size();
		}

		public NoteImage getImage(int index) {
			return this.images.get(index);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			PhotoView photoView = new PhotoView(NoteAlbumGalleryActivity.this);
			photoView.setBackgroundColor(Color.TRANSPARENT);

			setupTapListeners(photoView);

			String imagePath = "file://" + images.get(position).getLocalPath();

			imageLoader.displayImage(imagePath, photoView, displayOptions);
			photoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			((ImageViewPager) container).addView(photoView, 0);

			return photoView;
		}

		/**
		 * Taps on the photo and taps on the empty area around it both toggle the header.
		 */
		public void setupTapListeners(PhotoView photoView) {

			photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					toggleHeader();
				}
			});

			photoView.setOnViewTapListener(new OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					toggleHeader();
				}
			});

		}

		// Forces the pager to rebuild its pages after an image was removed
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by the view returned from instantiateItem.
			return view == object;
		}

	}

	/**
	 * Loads both animations once and then reuses them. The visibility is set right after the
	 * animation starts, so a hidden header is GONE while it slides out.
	 */
	public void toggleHeader() {
		if (showAnimation == null) {
			showAnimation = AnimationUtils.loadAnimation(this,
					R.anim.slide_alpha_in_top);
		}
		if (hideAnimation == null) {
			hideAnimation = AnimationUtils.loadAnimation(this,
					R.anim.slide_alpha_out_top);
		}
		if (headView.getVisibility() == View.VISIBLE) {
			headView.startAnimation(hideAnimation);
			headView.setVisibility(View.GONE);
		} else {
			headView.startAnimation(showAnimation);
			headView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The back key returns the result as the back button does. The method returns true for every
	 * key code, so all key-downs count as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithResult();
			break;
		}
		return true;
	}

	/**
	 * Puts the list in the result only when dataChanged is set, and otherwise reports a cancel
	 * with no data.
	 */
	private void finishWithResult() {

		Intent result = new Intent();
		if (dataChanged) {
			result.putExtra("selectedBmp", (Serializable) images);
			setResult(Activity.RESULT_OK, result);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		finish();

	}
	
	/**
	 * Sends the inherited beforeFinish hook through finishWithResult, so that a swipe-back sets
	 * the same result as the back button.
	 */
	@Override
	public void beforeFinish() {
		finishWithResult();
	}

}
