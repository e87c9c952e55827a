/*
 * Lists the images attached to a report in a RecyclerView, which has two row kinds: one add row
 * and rows for selected images. The add row calls onAddClick. Selected rows load their local file
 * through Glide, and their image and delete taps report the position the row was bound at to the
 * ImageActionListener. That listener must be set before any tap. The list must be non-null,
 * because getItemCount reads its size directly.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;

import java.util.List;

public class ReportImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ImageActionListener {
        void onAddClick();
        void onImageClick(int i);
        void onDeleteClick(int i);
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
    /**
     * The stored position is the index passed to onBindViewHolder. A row keeps it until it is
     * bound again, and each rebind gives it a new listener with a fresh index.
     */
    public class ItemClickListener implements View.OnClickListener{
        private int position;
        public ItemClickListener(int pos) {
            this.position = pos;
        }
        @Override
        public void onClick(View view){
            int id = view.getId();
            if (id == R.id.ivImage) {
                listener.onImageClick(position);
            } else if (id == R.id.btnDelete) {
                listener.onDeleteClick(position);
            }
        }
    }
    private ImageActionListener listener;
    private Context context;
    private List<ImageItem> images;
    private LayoutInflater inflater;

    public ReportImageAdapter(Context context, List<ImageItem> list) {
        this.context = context;
        this.images = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        // Unlike the reply adapter, this has no null check, so a null list throws here.
        return this.images.size();
    }

    public int getItemViewType(int i) {
        return this.images.get(i).getSelectType();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof AddImageHolder) {
            ((AddImageHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ReportImageAdapter.this.listener.onAddClick();
                }
            });
            // Returning here keeps the add row away from the SelectedImageHolder cast below.
            return;
        }
        // onCreateViewHolder creates a SelectedImageHolder for every view type except the add
        // ordinal, so this cast holds for all remaining holders.
        SelectedImageHolder selectedImageHolder = (SelectedImageHolder) viewHolder;
        selectedImageHolder.image = this.images.get(i);
        String uri = "file://" + selectedImageHolder.image.getImagePath();
        if (uri.startsWith("file://")) {
            Glide.with(this.context).load(uri).into(selectedImageHolder.imageView);
        }
        selectedImageHolder.imageView.setOnClickListener(new ItemClickListener(i));
        selectedImageHolder.deleteButton.setOnClickListener(new ItemClickListener(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only the add ordinal is treated specially, and every other type gets the selected-image
        // layout.
        if (i == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            return new AddImageHolder(this.inflater.inflate(R.layout.item_report_add_image, viewGroup, false));
        }
        return new SelectedImageHolder(this.inflater.inflate(R.layout.item_report_selected_image, viewGroup, false));
    }

    public void setListener(ImageActionListener imageActionListener) {
        this.listener = imageActionListener;
    }
}
