/*
 * Shows image files full screen in a pager, from the paths in the "imgUrls" extra, starting at
 * "curPosition". The adapter inflates one zoomable page per path, decodes the file into it and
 * records the page in the activity's pageViews array, which destroyItem uses to remove it again. A
 * page listener keeps currentPosition and the "n/total" counter in step. Tapping an image closes
 * the screen; long-pressing opens a two-button menu that saves the file to the system gallery or
 * passes its path to RemindDispatcher.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.elnoren.reminder.view.ImageLongClickMenu;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.reminder.view.TouchImageView;
import com.gartetor.util.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImgDetailGalleryActivity extends Activity{
	private TextView countText;
	private ImageViewPager viewPager;
	private int currentPosition;
	private View[] pageViews;
	private ImageLongClickMenu actionPopup;
    private List<String> imgUrls = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_detail_gallery);
		imgUrls = getIntent().getStringArrayListExtra("imgUrls");
		// Defaults to the first image when no start position is given.
		currentPosition = getIntent().getIntExtra("curPosition", 0);
		initViews();
		viewPager.setAdapter(new ImagePagerAdapter(imgUrls));
		viewPager.setCurrentItem(currentPosition);
		updateCount(currentPosition);
	}
	
	private void initViews(){
		countText = (TextView) findViewById(R.id.gallery_imgcount);
		viewPager = (ImageViewPager) findViewById(R.id.vpGallery);		
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	private void updateCount(int position){
		// Positions are zero-based, so the first of 5 images shows "1/5".
		countText.setText((position + 1) + "/" + imgUrls.size());
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		public void onPageSelected(int position) {
			currentPosition = position;
			updateCount(position);
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	private class ImagePagerAdapter extends PagerAdapter {
		public ImagePagerAdapter(List<String> images){
			// pageViews is sized once from the image count, and getCount reads its length.
			if(images != null && images.size() > 0){
                pageViews = new View[images.size()];
            }
		}

		public int getCount() {
			return pageViews.length;
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			            
            // Removes the view stored for that position by instantiateItem rather than the object
            // passed in.
            container.removeView(pageViews[position]);
            
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			View view = getLayoutInflater().inflate(R.layout.item_vp_img, null);
			TouchImageView imageView = (TouchImageView) view.findViewById(R.id.item_vp_img);
            imageView.setImageBitmap(BitmapUtils.decodeFile(imgUrls.get(position)));
            // Stores the page so destroyItem can later remove the same view by position.
            ImgDetailGalleryActivity.this.pageViews[position] = view;
            container.addView(view);
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					// A new menu is built on each long press and kept in actionPopup so the click
					// handler can dismiss it once a button has acted.
					actionPopup = new ImageLongClickMenu(ImgDetailGalleryActivity.this, new View.OnClickListener() {

						public void onClick(View button) {
							int id = button.getId();
							// btn_up saves and btn_down shares the image at this page's position,
							// captured when the page was created.
							if (id == R.id.btn_up) {
								saveImage(position);
							} else if (id == R.id.btn_down) {
								shareImage(position);
							}
							if(actionPopup != null){
								actionPopup.dismiss();
							}
						}
					}, "转发", "保存到相册");
					actionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					// Returning true consumes the long press so the plain click that closes the
					// screen does not also fire.
					return true;
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
			return view;
		}
	}
	
	
	public void saveImage(int position){

		 try {
		 // Inserts the file at this path into MediaStore; a FileNotFoundException only shows a
		 // failure toast, and the scan broadcast below is sent either way.
		 MediaStore.Images.Media.insertImage(getContentResolver(),
		 imgUrls.get(position), "title", "description");
		 Toast.makeText(ImgDetailGalleryActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
		 } catch (FileNotFoundException e) {
		 Toast.makeText(ImgDetailGalleryActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		 }
		 // 最后通知图库更新
		 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
		 Uri.fromFile(new File(imgUrls.get(position)))));
	
	}
	
	public void shareImage(int position) {
        // Hands the file path to the shared RemindDispatcher instance.
        RemindDispatcher.getInstance().changeRemind(this, imgUrls.get(position));
	}


}
