/*
 * Shows one image entry of a note. It inflates the item layout, sizes the inner ImageView from the
 * image's pixel size and loads the bitmap with Glide, using a local file when one exists and
 * otherwise the thumbnail from getLitimg(). setNoteImage drives the work: it gets a display size
 * from decodeImageSize or computeDisplaySize, which uses scaleSampleSize, then sets the layout
 * params before starting the load. Taps and long presses on the image and on the row go to the
 * NoteActionListener together with the noteImage and position fields, so the owner sets position
 * and listener when it binds the row.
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
 * 图片笔记 新样式
 */
public class NoteImageItemAltView extends LinearLayout implements View.OnClickListener {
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
     * the super constructor, so getContext() is already set, and it is computed once per view.
     */
    private int maxWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 30.0F);
    /**
     * Public so the owner can reach the layout's rl_container view directly.
     */
    public View containerView;

    public NoteImageItemAltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoteImageItemAltView(Context context) {
        this(context, null);
    }

    /**
     * Wires four gestures: a long press on the image goes to onImageAction, a tap on the image to
     * onImageLongClick, a long press on the row to onImageSelect and a tap on the row to this
     * class's onClick. The long-press handlers return the listener's result, so the listener
     * decides whether the press is consumed; with no listener they return false.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_img_new, this);
        imageView = (ImageView) findViewById(R.id.ivImage);
        containerView = findViewById(R.id.rl_container);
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
     * A null image is stored and returns at once, leaving the view showing whatever it showed
     * before.
     */
    public void setNoteImage(NoteImage noteImage) {
        this.noteImage = noteImage;
        if (this.noteImage == null) {
            return;
        }
        // The local branch keeps the image clickable; the thumbnail branch below turns this off.
        imageView.setClickable(true);
        imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
        File imgFile = null;
        if (!TextUtils.isEmpty(this.noteImage.getLocalPath())) {
            imgFile = new File(this.noteImage.getLocalPath());
        }
        // A local path wins only when it names an existing regular file; an empty path or a
        // missing file falls through to the thumbnail.
        if (imgFile != null && imgFile.isFile()) {
            Point decodeSize = decodeImageSize(imgFile.getPath());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Images at least a third of maxWidth wide are stretched to the full width, with the
            // height scaled by the same factor. Example with maxWidth 1000: a 500x375 display size
            // gives 1000/500*375 = 750, which is then capped at
            // LocalImagePathResolver.getMaxHeight().
            if (decodeSize.x >= maxWidth / 3) {
                int newWidth = maxWidth;
                int newHeight = (int) (((float) newWidth / decodeSize.x) * decodeSize.y);
                if (newHeight > LocalImagePathResolver.getMaxHeight()) {
                    newHeight = LocalImagePathResolver.getMaxHeight();
                }
                // Integer truncation of a very wide, thin image can give 0, so the height is kept
                // at least 1.
                if (newHeight == 0) {
                    newHeight = 1;
                }
                // A view not yet attached to a parent may have no layout params, so new ones are
                // created.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
                }
                else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = newHeight;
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

            // Glide decodes at the computed size and center-insides it into the view. The
            // placeholder shows while loading, and the default background shows on error or a null
            // model.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.ic_topic_image_border).
                    error(R.drawable.ic_default_image_bg).
                    fallback(R.drawable.ic_default_image_bg).
                    override(decodeSize.x, decodeSize.y).optionalCenterInside();
            Glide.with(getContext()).asBitmap().apply(options).load(imgFile).into(imageView);
        }
        else {
            imageView.setClickable(false);
            // With no thumbnail either, nothing is loaded: the view shows the default background
            // at maxWidth by a third of the screen height.
            if (noteImage.getLitimg() == null) {
                imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = DisplayUtils.getScreenHeight(getContext()) / 3;
                layoutParams.width = maxWidth;
                imageView.setLayoutParams(layoutParams);
                return;
            }

            // Same sizing as the local branch, but it uses the thumbnail dimensions stored on the
            // NoteImage instead of decoding a file.
            Point decodeSize = computeDisplaySize(noteImage.getLitWidth(), noteImage.getLitHeight());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (decodeSize.x >= maxWidth / 3) {
                int newWidth = maxWidth;
                int newHeight = (int) (((float) newWidth / decodeSize.x) * decodeSize.y);
                if (newHeight > LocalImagePathResolver.getMaxHeight()) {
                    newHeight = LocalImagePathResolver.getMaxHeight();
                }
                if (newHeight == 0) {
                    newHeight = 1;
                }
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
                }
                else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = newHeight;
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
     * Sets inJustDecodeBounds so only the file header is read and no pixel memory is allocated,
     * then turns the raw size into a display size.
     */
    private Point decodeImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return computeDisplaySize(opts.outWidth, opts.outHeight);
    }

    /**
     * Widths above maxWidth are reduced by scaleSampleSize. If that falls below a third of
     * maxWidth, the width is doubled, capped at maxWidth. The height keeps the aspect ratio.
     * Example with maxWidth 1000 and a 2500x1500 image: 2500/2 = 1250, then 1250/4 = 312, which is
     * under 333, so it becomes 624 and the height 624/2500*1500 = 374.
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
        // A result taller than the max height is clamped, and the width is recomputed from the
        // original aspect ratio. This can leave the width below the value chosen above.
        if (decodeSize.y > LocalImagePathResolver.getMaxHeight()) {
            decodeSize.y = LocalImagePathResolver.getMaxHeight();
            decodeSize.x = decodeSize.y * originWidth / originHeight;
        }
        // A zero original height gives 0 here, which is raised to 1.
        if (decodeSize.y == 0) {
            decodeSize.y = 1;
        }
        return decodeSize;
    }

    // keeps dividing the size by a growing factor until it is below maxSize
    private int scaleSampleSize(int times, int originSize, int maxSize) {
        // Divisors compound: 4000 with maxSize 1000 becomes 4000/2 = 2000, then 2000/4 = 500. The
        // total divisor runs 2, 8, 64, so the result can land far below maxSize. It returns at the
        // first quotient strictly less than maxSize.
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
     * Row tap handler registered in initView; reports onImageClick with the bound image and
     * position.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onImageClick(noteImage, position);
        }
    }

    /**
     * The listener is read when each event happens, so it can be set before or after setNoteImage;
     * null silences all callbacks.
     */
    public void setContentItemListener(NoteActionListener listener) {
        this.listener = listener;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }
}
