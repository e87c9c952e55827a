/*
 * Shows a swipeable, full-screen gallery of images whose URIs, start index and other extras come
 * from the fragment arguments. onCreateView supplies the ViewPager, and onActivityCreated attaches
 * an adapter backed by the shared views list. It then loads every URI synchronously, one page per
 * decoded bitmap, before selecting the start page. URIs that fail to load get no page, and the
 * requested position is shifted down so it still points at the same image.
 */
package com.elnoren.mobile.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.scholarship.ui.ViewPagerAdapter;

import java.util.ArrayList;

public class ImageViewerFragment extends Fragment {
	protected static final String TAG = "a";
	public static final String EXTRA_URIS = "imageuris";
    public static final String EXTRA_POSITION = "imageposition";
    public static final String EXTRA_RES = "imageres";
    protected static final int SCALE_FACTOR = 4;
    
    /**
     * Index of the page to show first, read from the arguments and then lowered by addImage for
     * each failed URI before it.
     */
    protected int position;
    
    protected ViewPager viewPager;
    protected ViewPagerAdapter adapter;
    /**
     * Backing list of the adapter, one inflated item per successfully loaded image, in URI order.
     */
    protected ArrayList<View> views;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	views = new ArrayList<View>();
    	adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        
        // The start page is read before loadImages, because addImage lowers position for each
        // failed URI before it.
        position = getArguments().getInt(EXTRA_POSITION, 0);
        // Loading is synchronous, so all pages exist before setCurrentItem runs below.
        loadImages();
        
        viewPager.setCurrentItem(position);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.rss_channel_content_viewpager, null);
		viewPager = (ViewPager)root.findViewById(R.id.vpReadContent);
		return root;
	}
	
	/**
	 * Returns without adding pages when the URI array is missing. count is threaded through
	 * addImage so it always equals the number of pages added so far.
	 */
	protected void loadImages() {
		int count = 0;
		String[] imageUris = getArguments().getStringArray(EXTRA_URIS);
		if (imageUris != null) {
			for (int i = 0; i < imageUris.length; i++) {
				count = addImage(imageUris[i], count, i);
			}
		}
	}
	
	/**
	 * count is the index the new page will take in views, and position is the URI's index in the
	 * argument array. Returns count plus one on success, or count unchanged on failure. Example:
	 * URIs [a, b, c] with start position 2; if b fails, 2 > 1 so position becomes 1, which is
	 * where c now sits.
	 */
	private int addImage(final String uri, int count, int position) {
    	Bitmap bitmap = imageLoader.loadImageSync(uri);
		if (bitmap != null) {
			View item = createItemView();
			views.add(item);
	        adapter.notifyDataSetChanged();
	        // The view just added sits at index count, which scaleImageView reads back from views.
	        scaleImageView(bitmap, count, false).setImageBitmap(bitmap);
	        count++;
		} else {
			// keep the requested page index aligned with the images that were actually added
			if (this.position > position) {
				this.position--;
		    }
		}
		return count;
    }
    
	/**
	 * Stores the item's ImageView as its tag, so scaleImageView can fetch it from views without
	 * another lookup.
	 */
	protected View createItemView() {
    	View item = getActivity().getLayoutInflater().inflate(R.layout.rss_channel_content_image, null);
        ImageView imageView = (ImageView)item.findViewById(R.id.image);
        item.setTag(imageView);
        return item;
    }
    
    /**
     * Sizes the ImageView at views[index] against the screen. A bitmap narrower than a quarter of
     * the screen gets a minimum size of four times its own. Example: on a 1080-pixel-wide screen,
     * a 200×150 bitmap is under 270, so the minimum becomes 800×600. Wider bitmaps either stretch
     * with FIT_XY when fill is set, or get the full screen size as their minimum.
     */
    private ImageView scaleImageView(Bitmap bitmap, int index, boolean fill) {
    	DisplayMetrics dm = getResources().getDisplayMetrics();
		int dmWidth = dm.widthPixels;
		int dmHeight = dm.heightPixels;
		int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	ImageView imageView = (ImageView)views.get(index).getTag();
    	if (width < dmWidth / SCALE_FACTOR) {
    		imageView.setMinimumHeight(height * SCALE_FACTOR);
    		imageView.setMinimumWidth(width * SCALE_FACTOR);
    	} else {
    		if (fill) {
    			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		} else {
    			imageView.setMinimumHeight(dmHeight);
        		imageView.setMinimumWidth(dmWidth);
    		}
    	}
    	return imageView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
