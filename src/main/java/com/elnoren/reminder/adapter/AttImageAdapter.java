/*
 * Feeds a list of AttImage to a RecyclerView: each row is inflated from item_img_add, its picture
 * is loaded from the entry's local url through ImageLoader2, and clicks and long clicks go to the
 * listeners with the holder's position. In delete mode a flag shows on each picture, and tapping
 * it removes that entry from the list and refreshes. Listeners are copied into each holder when it
 * is created, so they must be set before rows are built, and setDeleteMode doesn't refresh, so the
 * flag changes only on the next bind.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.storage.ImageLoader2;

import java.util.List;

/**
 * 主要功能：附图的adapter，设定一些事件的点击事件
 */
public class AttImageAdapter extends RecyclerView.Adapter {

    /**
     * The list passed in is kept by reference, so deletions change the caller's list too.
     */
    private List<AttImage> images;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private boolean deleteMode;//为true时图片上显示删除flag
    private Context context;

    public interface OnItemLongClickListener{
        void onItemLongClick(View v, int position);
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    /**构造器**/
    public AttImageAdapter(Context context, List<AttImage> images){
        this.context=context;
        this.images=images;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener=listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        itemLongClickListener=listener;
    }

    public void setImages(List<AttImage> images){
        this.images=images;
        notifyDataSetChanged();
    }

    /**
     * Takes effect when rows are next bound.
     */
    public void setDeleteMode(boolean deleteMode){
        this.deleteMode=deleteMode;
    }

    /**复写方法**/

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createImageHolder only builds ImageViewHolder.
        bindImageHolder((ImageViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return images==null?0:images.size();
    }

    /*创建图像Holder*/
    /**
     * 创建一个自定义的RecyclerView.ViewHolder,在RecyclerView需要一个新的holder时调用
     */
    public ImageViewHolder createImageHolder(ViewGroup viewGroup,int positionViewType ){
        // viewType is not used; every row has the same layout.
        View view=LayoutInflater.from(context).inflate(R.layout.item_img_add,viewGroup,false);
        ImageViewHolder holder=new ImageViewHolder(view,itemClickListener,itemLongClickListener);
        return holder;
    }

    public void bindImageHolder(ImageViewHolder holder,final int position){
        ImageLoader2.loadImage(context,holder.imageView,images.get(position).getLocalUrl());
        holder.deleteFlagView.setVisibility(deleteMode? View.VISIBLE:View.GONE);
        // The listener is set on every bind because it captures the position given to this bind.
        holder.deleteFlagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    /*自定义ViewHolder*/ //图像可以响应onClick和onLongClick
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private ImageView imageView,deleteFlagView;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        public ImageViewHolder(View view, OnItemClickListener clickListener, OnItemLongClickListener longClickListener){
            super(view);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            imageView = view.findViewById(R.id.added_img_iv);
            deleteFlagView = view.findViewById(R.id.del_img_flag);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null){
                // Reports the holder's position at click time, not at bind time.
                clickListener.onItemClick(v,getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(longClickListener!=null){
                longClickListener.onItemLongClick(v,getPosition());
            }
            // Returning true consumes the long click, so onClick doesn't also fire.
            return true;
        }
    }
}
