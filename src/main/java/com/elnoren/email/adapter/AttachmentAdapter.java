/*
 * RecyclerView adapter that shows attachments as rows with an icon, a display name and a size
 * text. Each holder gets the listener current at its creation and calls it with the holder's
 * position when its row is tapped. The icon comes from the file name's suffix: pictures are loaded
 * from the attachment's file path, known document types get a fixed drawable, and anything else
 * gets a default one.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.ImageLoader2;

import java.util.List;
import java.util.Locale;

/**
 * @desc 附件列表的适配器
 */
public class AttachmentAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Held by reference; setAttachments swaps it without notifying, so callers must call a notify
     * method afterwards for the rows to change.
     */
    private List<Attachment> attachments;
    private OnItemClickListener listener;

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void  onItemClick(View view,int position);
    }


    public AttachmentAdapter(Context context, List<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Only holders created after this call get the new listener, since each holder keeps the one
     * passed to its constructor.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAttachmentViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createAttachmentViewHolder, so the cast holds as long as no
        // other view type is added.
        bindAttachmentViewHolder((AttachmentViewHolder) holder,position);
    }

    public AttachmentViewHolder createAttachmentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_attachment_added,parent,false);
        return new AttachmentViewHolder(view,listener);
    }

    public void bindAttachmentViewHolder(final AttachmentViewHolder holder, final int position) {
        // A null entry or an empty list leaves a recycled row showing its previous content.
        if(!CollectionUtils.isEmpty(attachments) && attachments.get(position)!= null){

            // The suffix is read in any case, so a name like "A.JPG" is shown as a picture.
            String name = attachments.get(position).getFileName().toLowerCase(Locale.US);
            // Matching is by ending, so "plan.docx" passes none of the tests and gets the default
            // icon, while "scan.PNG" becomes "scan.png" and is loaded as an image.
            if (name.endsWith(".jpg") || name.endsWith(".png")) {

                ImageLoader2.loadImage(context, holder.fileIcon, attachments.get(position).getFilePath());

            } else if(name.endsWith(".gif")) {

                // GIFs go through the same loader call as JPG and PNG.
                ImageLoader2.loadImage(context, holder.fileIcon, attachments.get(position).getFilePath());

            } else if(name.endsWith(".doc")) {
                holder.fileIcon.setImageResource(R.mipmap.email_word_img);
            }else if(name.endsWith(".zip")
                    ||name.endsWith(".rar")) {
                holder.fileIcon.setImageResource(R.mipmap.email_rar_img);
            }else if(name.endsWith(".pdf")) {
                holder.fileIcon.setImageResource(R.mipmap.email_pdf_img);
            }
            else if(name.endsWith(".xlsx")
                    ||name.endsWith(".xls")){
                holder.fileIcon.setImageResource(R.mipmap.email_attach_excel_icon);
            }
            else if(name.endsWith(".txt")){
                holder.fileIcon.setImageResource(R.mipmap.email_attach_txt_icon);
            }
            else {
                holder.fileIcon.setImageResource(R.mipmap.email_attach_pic);
            }
            holder.fileName.setText(attachments.get(position).getShowName());
            holder.fileSize.setText(attachments.get(position).getFileSize());
        }
    }


    @Override
    public int getItemCount() {
        // Counts every entry, null ones included; those bind without changing the row.
        return attachments.size();
    }

    /**
     * 附件ViewHolder
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView fileIcon;
        private TextView fileName;
        private TextView fileSize;
        private OnItemClickListener listener;

        public AttachmentViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            fileIcon = (ImageView) itemView.findViewById(R.id.file_img);
            fileName = (TextView) itemView.findViewById(R.id.file_name);
            fileSize = (TextView) itemView.findViewById(R.id.file_size);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                // A tap does nothing when the holder was created before any listener was set.
                listener.onItemClick(v,getPosition());
            }
        }
    }

}
