/*
 * Shows every picture from the image repository's buckets in a four-column grid and lets the user
 * tick up to maxSize of them, or, in crop mode, hands one tapped picture to ImageCropper. The
 * ticked list lives in selected, matched by image path, and is restored from the saved state or
 * else the starting intent. croppedFile is saved too, so the crop's output can still be found when
 * the cropper returns to a rebuilt screen. Done returns the ticked list; a successful crop returns
 * the cropped file's path instead.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageBucket;
import com.elnoren.mobile.group.dao.ImageRepository;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's albums. Extras: "imgMaxSize" (how many may be picked),
 * "selectedBmp" (pictures picked before, as an ArrayList of ImageItem), "albumChooseModle" 0 with
 * "crop" true (pick one picture and crop it to "aspectX":"aspectY"). The result holds the picked
 * pictures under "selectedBmp", or, after a crop, the cropped file's path under "cutImagePath".
 */
public class AlbumActivity extends LegacyFragmentActivity {

    /**
     * Request code handed to ImageCropper and matched in onActivityResult, so results of other
     * requests are ignored.
     */
    private static final int REQUEST_CROP = 65320;
    /** The largest side of a crop when the caller asks for a set output size, as the avatar picker's camera crop. */
    private static final int MAX_OUTPUT_SIZE = 1024;

    private final List<ImageItem> images = new ArrayList<ImageItem>();
    private final ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
    private int maxSize;
    private boolean cropMode;
    private File croppedFile;
    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra only one picture may be ticked.
        maxSize = intent.getIntExtra("imgMaxSize", 1);
        // Both conditions are needed: mode 0 without crop set to true is an ordinary multi-pick.
        cropMode = intent.getIntExtra("albumChooseModle", -1) == 0 && intent.getBooleanExtra("crop", false);
        // rebuilt (turned, or behind the cropper): the ticks and the crop's file as they were
        Object before = savedInstanceState != null ? savedInstanceState.getParcelableArrayList("selectedBmp")
                : intent.getSerializableExtra("selectedBmp");
        croppedFile = savedInstanceState != null ? (File) savedInstanceState.getSerializable("croppedFile") : null;
        // The starting extra arrives as a Serializable, so it is checked to be a list and each
        // entry to be an ImageItem; a missing extra leaves nothing ticked and entries of other
        // types are skipped.
        if (before instanceof ArrayList) {
            for (Object item : (ArrayList<?>) before) {
                if (item instanceof ImageItem) {
                    selected.add((ImageItem) item);
                }
            }
        }

        ImageRepository repository = new ImageRepository();
        repository.init(this);
        // All buckets are flattened into one list, and grid positions index straight into images.
        for (ImageBucket bucket : repository.getImageBuckets(true)) {
            images.addAll(bucket.getImageList());
        }

        int padding = DensityUtil.dpToPx(this, 12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new TextView(this);
        doneButton.setGravity(Gravity.RIGHT);
        doneButton.setPadding(padding, padding, padding, padding);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        // In crop mode a tap starts the crop at once, so there is nothing to confirm.
        doneButton.setVisibility(cropMode ? View.GONE : View.VISIBLE);
        root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        final ImageAdapter adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                if (cropMode) {
                    startCrop(item);
                    return;
                }
                // Tapping a ticked picture unticks it even at the limit, while adding one at the
                // limit is refused with a toast; with maxSize 3 and three ticked, a tap on a
                // fourth leaves selected unchanged.
                int index = indexOf(item);
                if (index >= 0) {
                    selected.remove(index);
                } else if (selected.size() >= maxSize) {
                    ToastUtils.showText(AlbumActivity.this, "最多选择" + maxSize + "张");
                    return;
                } else {
                    selected.add(item);
                }
                updateDoneButton();
                adapter.notifyDataSetChanged();
            }
        });
        // Height 0 with weight 1 lets the grid take all the height left below the done button.
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDoneButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here as a Parcelable list, while the starting intent carries it as a Serializable;
        // onCreate accepts either through its instanceof checks.
        outState.putParcelableArrayList("selectedBmp", selected);
        outState.putSerializable("croppedFile", croppedFile);
    }

    private void updateDoneButton() {
        // Shows the count against the limit: with nine allowed and two ticked it reads as the ok
        // string followed by (2/9).
        doneButton.setText(getString(R.string.ok) + "(" + selected.size() + "/" + maxSize + ")");
    }

    /**
     * Pictures are matched by path rather than identity, since restored or passed-in items are
     * different objects from those in images; a ticked item with a null path never matches.
     */
    private int indexOf(ImageItem item) {
        for (int i = 0; i < selected.size(); i++) {
            String path = selected.get(i).getImagePath();
            if (path != null && path.equals(item.getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void startCrop(ImageItem item) {
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        String uri = Uri.fromFile(new File(item.getImagePath())).toString();
        // With the setOutputSixe extra the cropper is also given MAX_OUTPUT_SIZE for both output
        // sides; the returned file is kept for onActivityResult to check.
        if (getIntent().getBooleanExtra("setOutputSixe", false)) {
            croppedFile = ImageCropper.startCrop(this, uri, aspectX, aspectY, MAX_OUTPUT_SIZE, MAX_OUTPUT_SIZE, REQUEST_CROP);
        } else {
            croppedFile = ImageCropper.startCrop(this, uri, aspectX, aspectY, REQUEST_CROP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop, another request code or a missing output file leaves the screen open
        // so another picture can be tapped.
        if (requestCode != REQUEST_CROP || resultCode != Activity.RESULT_OK || croppedFile == null
                || !croppedFile.exists()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("cutImagePath", croppedFile.getAbsolutePath());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void finishWithSelection() {
        Intent result = new Intent();
        // An ArrayList is Serializable, so this goes in through the Serializable overload and is
        // read back with getSerializableExtra, as onCreate reads the same key.
        result.putExtra("selectedBmp", selected);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            ImageView imageView;
            View mark;
            if (cell == null) {
                // Each cell is a quarter of the screen width tall, e.g. 270 px on a 1080 px wide
                // screen, to match the four columns.
                int size = getResources().getDisplayMetrics().widthPixels / 4;
                cell = new FrameLayout(AlbumActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView = new ImageView(AlbumActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mark = new View(AlbumActivity.this);
                // A translucent blue overlay (alpha 0x66 of 0xFF) marks a ticked cell; it is the
                // cell's second child and is found again by index on reuse.
                mark.setBackgroundColor(Color.argb(0x66, 0, 0x99, 0xFF));
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                imageView = (ImageView) cell.getChildAt(0);
                mark = cell.getChildAt(1);
            }
            ImageItem item = images.get(position);
            // The thumbnail is preferred, with the full image path as the fallback when the item
            // has none.
            String path = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getImagePath();
            ActivityUtils.loadImage(AlbumActivity.this, Uri.fromFile(new File(path)).toString(), imageView, R.drawable.bg_img_default);
            // Every bind resets the overlay because cells are reused across positions;
            // notifyDataSetChanged after each tap brings this refresh about.
            mark.setVisibility(indexOf(item) >= 0 ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
