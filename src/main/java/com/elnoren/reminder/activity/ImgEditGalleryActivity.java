/*
 * Pager for reviewing and deleting attached images received as a parcelable AttImage list in
 * "imgDatas". The activity and EditImagePagerAdapter share the same ArrayList: deleteCurrent
 * removes from it, then setImages makes the pager rebuild every page. Pressing back or tapping an
 * image returns the possibly shortened list with RESULT_OK under "imgDatasBack", so the caller
 * reads the edits from its activity result.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.reminder.view.TouchImageView;
import com.gartetor.util.BitmapUtils;

import java.util.ArrayList;

public class ImgEditGalleryActivity extends Activity {
	private TextView countText;
	private ImageViewPager viewPager;
    private EditImagePagerAdapter pagerAdapter;

    private Button deleteButton;
    /**
     * The same list object is handed to the adapter and returned in onBackPressed.
     */
    private ArrayList<AttImage> Images;
	private int currentPosition;


    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_edit_gallery);
        Images = getIntent().getParcelableArrayListExtra("imgDatas");
		// Defaults to the first image when no start position is given.
		currentPosition = getIntent().getIntExtra("curPosition", 0);
		initViews();
        pagerAdapter = new EditImagePagerAdapter(Images);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
		updateCount(currentPosition);
	}
	
	private void initViews(){
		countText = (TextView) findViewById(R.id.edit_gallery_imgcount);
        viewPager = (ImageViewPager) findViewById(R.id.edit_vpGallery);
        deleteButton = (Button) findViewById(R.id.edit_gallery_del);
		viewPager.setOnPageChangeListener(pageChangeListener);
        deleteButton.setOnClickListener(deleteClickListener);
	}
	
	private void updateCount(int position){
        countText.setText((position + 1) + "/" + Images.size());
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
    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            deleteCurrent();
        }
    };

	private class EditImagePagerAdapter extends PagerAdapter {
        private ArrayList<AttImage> Images;
		public EditImagePagerAdapter(ArrayList<AttImage> images){
            // Keeps the reference rather than a copy, so removals made in deleteCurrent are seen
            // here too.
            Images = images;
		}

        public void setImages(ArrayList<AttImage> images){
            Images = images;
            notifyDataSetChanged();
        }
		public int getCount() {
            return Images.size();
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

        // Forces all pages to be recreated after the list changes
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
			            
            container.removeView((View)object);
            
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.item_vp_img, null);
			TouchImageView imageView = (TouchImageView) view.findViewById(R.id.item_vp_img);
            // Each page is decoded from the image's local path.
            imageView.setImageBitmap(BitmapUtils.decodeFile(Images.get(position).getLocalUrl()));
			container.addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Routes through onBackPressed so a tap also returns the edited list to the
                    // caller.
                    onBackPressed();
                }
            });
			return view;
		}
	}
	
	
	public void deleteCurrent(){
        // With more than one image, the current one is removed and the pager jumps to the last
        // page; e.g. 4 images viewed at index 1 leaves 3 and shows index 2.
        if(Images != null && Images.size() > 1) {
            Images.remove(currentPosition);
            pagerAdapter.setImages(Images);
            viewPager.setCurrentItem(Images.size() - 1);
        }else {
            if (Images.isEmpty()) return; // the last photo is gone; nothing is shown to delete
            // The single remaining image is removed, leaving an empty list whose page count is 0.
            Images.remove(currentPosition);
            pagerAdapter.setImages(Images);
        }
        // The counter shows the last index, so 3 images left reads "3/3" and none left reads
        // "0/3"-style "0/0".
        updateCount(Images.size() - 1);
	}



    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The list goes back under a different key from the one it arrived under.
        intent.putParcelableArrayListExtra("imgDatasBack", Images);
        setResult(RESULT_OK, intent);
        finish();
    }
}
