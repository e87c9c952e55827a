/*
 * Shows one image entry of a note. It inflates the item layout, sizes the ImageView from the
 * image's pixel size and loads it with Glide, using a local file when one exists and otherwise the
 * thumbnail from getLitimg(). setNoteImage computes a display size through decodeImageSize or
 * computeDisplaySize and scaleSampleSize, sets the layout params, then starts the load. An image
 * stretched to full width whose height would pass the max height is narrowed instead, so its
 * aspect ratio holds. Gestures are forwarded to the NoteActionListener with the noteImage and
 * position fields, which the owner sets when it binds the row.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.LocalImagePathResolver;
import com.gartetor.util.DisplayUtils;

import java.io.File;

/**
 * 图片笔记
 */
public class NoteImageItemView extends LinearLayout implements View.OnClickListener {
    private ImageView imageView;
    private NoteImage noteImage;
    private NoteActionListener listener;
    private boolean editMode = false;
    /**
     * Index of this item in the note, set by the owner and passed back in each listener callback.
     */
    private int position;
    /**
     * Widest the image may be: the screen width less 30dp. As a field initializer it runs after
     * the super constructor, so getContext() already works.
     */
    private int maxWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 30.0F);

    public NoteImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoteImageItemView(Context context) {
        this(context, null);
    }

    /**
     * Wires four gestures: a long press on the image goes to onImageAction, a tap on the image to
     * onImageLongClick, a long press on the row to onImageSelect and a tap on the row to this
     * class's onClick. The long-press handlers return the listener's answer, or false when there
     * is no listener.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_img, this);
        imageView = (ImageView) findViewById(R.id.ivImage);
        imageView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    return listener.onImageAction(noteImage, position);
                }
                return false;
            }
        });
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageLongClick(noteImage, position);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    return listener.onImageSelect(noteImage, position);
                }
                return false;
            }
        });
        setOnClickListener(this);
    }

    /**
     * A null image is stored and returns at once, leaving the previous picture in place.
     */
    public void setNoteImage(NoteImage noteImage) {
        this.noteImage = noteImage;
        if (this.noteImage == null) {
            return;
        }
        // The local branch keeps the image clickable; the thumbnail branch turns this off.
        imageView.setClickable(true);
        imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
        File imgFile = null;
        if (!TextUtils.isEmpty(this.noteImage.getLocalPath())) {
            imgFile = new File(this.noteImage.getLocalPath());
        }
        // A local path is used only when it names an existing regular file; otherwise the
        // thumbnail branch runs.
        if (imgFile != null && imgFile.isFile()) {
            Point decodeSize = decodeImageSize(imgFile.getPath());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Images at least a third of maxWidth wide are scaled to the full width, with the
            // height scaled by the same factor.
            if (decodeSize.x >= maxWidth / 3) {
                int newWidth = maxWidth;
                int newHeight = (int) (((float) newWidth / decodeSize.x) * decodeSize.y);
                // Records whether the max-height cap was hit, so the width can be shrunk to match
                // below.
                boolean heightNeedLimit = false;
                if (newHeight > LocalImagePathResolver.getMaxHeight()) {
                    newHeight = LocalImagePathResolver.getMaxHeight();
                    heightNeedLimit = true;
                }
                // Truncation of a very wide, thin image can give 0, so the height is kept at least
                // 1.
                if (newHeight == 0) {
                    newHeight = 1;
                }
                // When capped, the width is cut by the same ratio instead of filling the parent.
                // Example with maxWidth 1000 and max height 1500: a 400x1200 display size
                // stretches to 3000 high, is capped to 1500, and the width becomes 1500/1200*400 =
                // 500, giving a 500x1500 view.
                if (heightNeedLimit) {
                    newWidth = (int) (((float) newHeight / decodeSize.y) * decodeSize.x);
                    if (newWidth == 0) {
                        newWidth = 1;
                    }
                    // A view not yet attached to a parent may have no layout params, so new ones
                    // are created.
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(newWidth, newHeight);
                    }
                    else {
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;
                    }
                }
                else {
                    // Uncapped images fill the parent's width at the scaled height.
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
                    }
                    else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = newHeight;
                    }
                }
            }
            else {
                // Narrow images keep their computed size instead of being stretched.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(decodeSize.x, decodeSize.y);
                }
                else {
                    layoutParams.width = decodeSize.x;
                    layoutParams.height = decodeSize.y;
                }
            }
            imageView.setLayoutParams(layoutParams);

            // Glide decodes at the computed size and center-insides it into the view, showing the
            // placeholder while loading and the default background on error or a null model.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.ic_topic_image_border).
                    error(R.drawable.ic_default_image_bg).
                    fallback(R.drawable.ic_default_image_bg).
                    override(decodeSize.x, decodeSize.y).optionalCenterInside();
            Glide.with(getContext()).asBitmap().apply(options).load(imgFile).into(imageView);
        }
        else {
            imageView.setClickable(false);
            // With no thumbnail either, nothing is loaded and a blank box of maxWidth by a third
            // of the screen height is shown.
            if (noteImage.getLitimg() == null) {
                imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = DisplayUtils.getScreenHeight(getContext()) / 3;
                layoutParams.width = maxWidth;
                imageView.setLayoutParams(layoutParams);
                return;
            }

            // Same sizing rules as the local branch, but fed by the thumbnail dimensions stored on
            // the NoteImage instead of a decoded file.
            Point decodeSize = computeDisplaySize(noteImage.getLitWidth(), noteImage.getLitHeight());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (decodeSize.x >= maxWidth / 3) {
                int newWidth = maxWidth;
                int newHeight = (int) (((float) newWidth / decodeSize.x) * decodeSize.y);
                boolean heightNeedLimit = false;
                if (newHeight > LocalImagePathResolver.getMaxHeight()) {
                    newHeight = LocalImagePathResolver.getMaxHeight();
                    heightNeedLimit = true;
                }
                if (newHeight == 0) {
                    newHeight = 1;
                }
                // Same aspect-preserving shrink as the local branch once the height cap is hit.
                if (heightNeedLimit) {
                    newWidth = (int) (((float) newHeight / decodeSize.y) * decodeSize.x);
                    if (newWidth == 0) {
                        newWidth = 1;
                    }
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(newWidth, newHeight);
                    }
                    else {
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;
                    }
                }
                else {
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
                    }
                    else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = newHeight;
                    }
                }
            }
            else {
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(decodeSize.x, decodeSize.y);
                }
                else {
                    layoutParams.width = decodeSize.x;
                    layoutParams.height = decodeSize.y;
                }
            }
            imageView.setLayoutParams(layoutParams);

            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.ic_topic_image_border).
                    fallback(R.drawable.ic_default_image_bg).
                    error(R.drawable.ic_default_image_bg).
                    override(decodeSize.x, decodeSize.y).optionalCenterInside();

            Glide.with(getContext()).asBitmap().apply(options).load(noteImage.getLitimg()).into(imageView);
        }
    }

    /**
     * Sets inJustDecodeBounds so only the header is parsed and no bitmap is allocated, then
     * converts the raw size to a display size.
     */
    private Point decodeImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return computeDisplaySize(opts.outWidth, opts.outHeight);
    }

    /**
     * Widths above maxWidth shrink through scaleSampleSize and are doubled, up to maxWidth, if
     * that leaves them under a third of maxWidth. The height follows the aspect ratio. Example
     * with maxWidth 1000: a 1100x800 image becomes 550 wide, since 1100/2 is already under 1000,
     * and 550/1100*800 = 400 high.
     */
    private Point computeDisplaySize(int originWidth, int originHeight) {
        Point decodeSize = new Point();
        if (originWidth > maxWidth) {
            decodeSize.x = scaleSampleSize(2, originWidth, maxWidth);
            if (decodeSize.x < maxWidth / 3) {
                decodeSize.x *= 2;
                if (decodeSize.x > maxWidth) {
                    decodeSize.x = maxWidth;
                }
            }
            decodeSize.y = (int) (((float) decodeSize.x / originWidth) * originHeight);
        }
        else {
            decodeSize.x = originWidth;
            decodeSize.y = originHeight;
        }
        // Clamps to the max height and recomputes the width from the original ratio, so the width
        // can end below the value picked above.
        if (decodeSize.y > LocalImagePathResolver.getMaxHeight()) {
            decodeSize.y = LocalImagePathResolver.getMaxHeight();
            decodeSize.x = decodeSize.y * originWidth / originHeight;
        }
        // A zero original height yields 0 here, which is raised to 1.
        if (decodeSize.y == 0) {
            decodeSize.y = 1;
        }
        return decodeSize;
    }

    // keeps dividing the size by a growing factor until it is below maxSize
    private int scaleSampleSize(int times, int originSize, int maxSize) {
        // Divisors compound, so the total divisor runs 2, 8, 64: 4000 with maxSize 1000 goes 2000,
        // then 500. It returns at the first quotient strictly below maxSize.
        int tempSize = originSize / times;
        if (tempSize < maxSize) {
            return tempSize;
        }
        else {
            return scaleSampleSize(times * 2, tempSize, maxSize);
        }
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Row tap handler set in initView; reports onImageClick with the bound image and position.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onImageClick(noteImage, position);
        }
    }

    /**
     * Read when each event happens, so it may be set in any order relative to setNoteImage; null
     * silences the callbacks.
     */
    public void setContentItemListener(NoteActionListener listener) {
        this.listener = listener;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }
}
