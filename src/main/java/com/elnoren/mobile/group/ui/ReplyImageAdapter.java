/*
 * Shows a reply's image strip in a RecyclerView, where each ImageItem's select type chooses one of
 * four row kinds: add, gallery, take-photo or selected image. onCreateViewHolder turns the view
 * type into a holder. onBindViewHolder then routes every tap to the one ReplyImageListener given
 * through setListener. The click handlers call that listener without a null check, so it must be
 * set before the user can tap a row. The adapter keeps the caller's list reference, and
 * selected-image rows load a 72dp thumbnail either from a server URL or from a local file.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ActivityUtils;

import java.io.File;
import java.util.List;

public class ReplyImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row taps call these methods: onAddClick comes from the add row, onTakePhotoClick from the
     * take-photo row, and onGalleryClick from both the gallery row and any view with the ivAdd id.
     */
    public interface ReplyImageListener {
        void onGalleryClick();

        void onImageClick(SelectedImageHolder selectedImageHolder);

        void onAddClick();

        void onDeleteClick(SelectedImageHolder selectedImageHolder);

        void onTakePhotoClick();
    }

    public class AddImageHolder extends RecyclerView.ViewHolder {
        public final ImageView addButton;
        public View itemView;

        public AddImageHolder(View view) {
            super(view);
            this.itemView = view;
            addButton = (ImageView) view.findViewById(R.id.ivAdd);
        }
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public GalleryHolder(View view) {
            super(view);
            this.itemView = view;
        }
    }

    /**
     * image is reassigned on every bind, so a recycled holder always refers to the item it
     * currently shows.
     */
    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        public final Button deleteButton;
        public ImageItem image;
        public final View itemView;
        public final ImageView imageView;
        public SelectedImageHolder(View view) {
            super(view);
            this.itemView = view;
            imageView = (ImageView) view.findViewById(R.id.ivImage);
            deleteButton = (Button) view.findViewById(R.id.btnDelete);
        }
    }

    public class TakePhotoHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TakePhotoHolder(View view) {
            super(view);
            this.itemView = view;
        }
    }
    /**
     * One instance is created per bound view, and it picks the callback from the clicked view's
     * id. It hands over the holder, not an index, so the listener can read holder.image or ask for
     * its current adapter position.
     */
    private final class ItemClickListener implements View.OnClickListener {
        SelectedImageHolder holder;

        ItemClickListener(SelectedImageHolder selectedImageHolder) {
            this.holder = selectedImageHolder;
        }

        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ivAdd) {
                ReplyImageAdapter.this.listener.onGalleryClick();
            } else if (id == R.id.ivImage) {
                ReplyImageAdapter.this.listener.onImageClick(this.holder);
            } else if (id == R.id.btnDelete) {
                ReplyImageAdapter.this.listener.onDeleteClick(this.holder);
            }
        }
    }

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private ReplyImageListener listener;
    private Context context;
    private final List<ImageItem> images;
    private LayoutInflater inflater;

    public ReplyImageAdapter(Context context, List<ImageItem> list) {
        this.context = context;
        this.images = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks getItemViewType or
        // onBindViewHolder about an item.
        return this.images == null ? 0 : this.images.size();
    }

    public int getItemViewType(int i) {
        // The select type is used as the view type, and onCreateViewHolder compares it against
        // SELECT_TYPE ordinals. Any value that matches none of the add, gallery or take-photo
        // ordinals becomes a selected-image row.
        return this.images.get(i).getSelectType();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // Each branch sets a new click listener on every bind, which replaces the one a recycled
        // view carried over from its previous position.
        if (viewHolder instanceof AddImageHolder) {
            ((AddImageHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ReplyImageAdapter.this.listener.onAddClick();
                }
            });
        } else if (viewHolder instanceof GalleryHolder) {
            ((GalleryHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ReplyImageAdapter.this.listener.onGalleryClick();
                }
            });
        } else if (viewHolder instanceof TakePhotoHolder) {
            ((TakePhotoHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ReplyImageAdapter.this.listener.onTakePhotoClick();
                }
            });
        } else if (viewHolder instanceof SelectedImageHolder) {
            SelectedImageHolder selectedImageHolder = (SelectedImageHolder) viewHolder;
            // Storing the item here lets ItemClickListener's callbacks see the row's current image
            // after the view has been recycled.
            selectedImageHolder.image = this.images.get(i);
            // Items from the server load by URL. Local items load by their file's uri, its name
            // encoded (a % or # in it is no escape or fragment).
            String imgUrl = selectedImageHolder.image.isFromServer() ? selectedImageHolder.image.getImgUrl() : Uri.fromFile(new File(selectedImageHolder.image.getImagePath())).toString();
            // The requested size is 72dp converted to pixels for both width and height, and
            // ic_default_image is passed for both drawable arguments.
            ActivityUtils.loadImage(this.context, imgUrl, selectedImageHolder.imageView, R.drawable.ic_default_image, R.drawable.ic_default_image, DisplayUtils.dpToPx(this.context, 72.0f), DisplayUtils.dpToPx(this.context, 72.0f));
            // The image and the delete button share the listener class, which tells them apart by
            // view id.
            selectedImageHolder.imageView.setOnClickListener(new ItemClickListener(selectedImageHolder));
            selectedImageHolder.deleteButton.setOnClickListener(new ItemClickListener(selectedImageHolder));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // For example, a view type equal to SELECT_TYPE_ADD.ordinal() inflates
        // item_reply_add_image, while a type of some other unmatched value falls through to
        // item_reply_selected_image.
        if (i == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            return new AddImageHolder(this.inflater.inflate(R.layout.item_reply_add_image, viewGroup, false));
        }
        if (i == ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
            return new GalleryHolder(this.inflater.inflate(R.layout.item_reply_gallery, viewGroup, false));
        }
        if (i == ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
            return new TakePhotoHolder(this.inflater.inflate(R.layout.item_reply_take_photo, viewGroup, false));
        }
        return new SelectedImageHolder(this.inflater.inflate(R.layout.item_reply_selected_image, viewGroup, false));
    }

    public void setListener(ReplyImageListener replyImageListener) {
        this.listener = replyImageListener;
    }
}
