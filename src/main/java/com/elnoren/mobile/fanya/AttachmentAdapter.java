/*
 * Supplies list rows for attachments, inflating item_personal_mission rows and caching their child
 * views in a ViewHolder stored as each row's tag. getView reuses or inflates a row and hands it to
 * bindView, which fills in only attachments of type 15, using their chat-course data. Selection
 * state is not kept here. bindView asks the CheckListener whether an attachment is checked and
 * forwards checkbox changes to it, so setListener must be called before any such row is bound.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.util.ActivityUtils;

import java.util.List;

public class AttachmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Attachment> attachments;
    private AttachmentAdapter.CheckListener listener;

    public AttachmentAdapter(Context context, List<Attachment> attList) {
        this.context = context;
        this.attachments = attList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attachment attachment = (Attachment) this.getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal_mission, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.from = (TextView) convertView.findViewById(R.id.tv_from);
            holder.tag =(TextView)convertView.findViewById(R.id.tv_tag);
            // The holder travels with the recycled view, so later calls skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(attachment, holder);
        return convertView;
    }

    private void bindView(final Attachment attachment, ViewHolder holder) {
        //任务
        if(attachment.getAttachmentType()== 15){
            AttChatCourse ct=attachment.getAtt_chat_course();
            holder.tag.setVisibility(View.VISIBLE);
            holder.name.setText(ct.getTypeTitle());
            holder.time.setText(ct.getCreatetime());
            holder.from.setText(ct.getSourcename());
            ActivityUtils.loadImage(context,ct.getLogo(),holder.icon);
            // Detach the old listener first: the row may be recycled from another attachment, and
            // setChecked below would otherwise report the restored state to that attachment's
            // callback.
            holder.checkBox.setOnCheckedChangeListener(null);
            boolean isSelected = listener.isAttachmentChecked(attachment);
            holder.checkBox.setChecked(isSelected);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onAttachmentChecked(isChecked,attachment);
                }
            });
            // The checkbox is hidden after being configured, so while GONE it cannot be toggled
            // from this row.
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        CheckBox checkBox;//选择框
        ImageView icon;//图标
        TextView name;//标题
        TextView time;
        TextView from;
        TextView tag;
    }

    public void setListener(AttachmentAdapter.CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by whoever owns the selection: isAttachmentChecked restores state on bind, and
     * onAttachmentChecked receives each change made after the new listener is attached.
     */
    public interface CheckListener {
        void onAttachmentChecked(boolean isChecked,Attachment attachment);
        boolean isAttachmentChecked(Attachment attachment);
    }
}
