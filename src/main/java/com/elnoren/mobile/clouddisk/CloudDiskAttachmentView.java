/*
 * Inflates a folder-style row once and hides its remove button. setAttachment shows the row only
 * for type 18 attachments, always with the private-folder icon and the "my cloud disk" label,
 * whatever else the attachment holds. clickable decides whether a tap opens CloudFileListActivity
 * and a long press reaches contentLongClickListener. Every other case clears both listeners, so a
 * reused view keeps no earlier handlers.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;

/**
 * Attachment of type 18, a link to the cloud disk: an icon and the name; a click opens my cloud
 * disk, a long press goes to the content long-click listener.
 */
public class CloudDiskAttachmentView extends ViewAttachment {

	/**
	 * Kept from the constructor to start CloudFileListActivity on a tap.
	 */
	private Context context;
	private View rlContainer;
	private ImageView iconView;
	private TextView nameView;

	public CloudDiskAttachmentView(Context context) {
		super(context);
		this.context = context;
		// Inflated without a parent, so the layout root's own size params are dropped. The
		// explicit MATCH_PARENT by WRAP_CONTENT params on the next line size the row.
		contentView = LayoutInflater.from(context).inflate(R.layout.attachment_view_folder, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rlContainer = contentView.findViewById(R.id.rlcontainer);
		iconView = (ImageView) contentView.findViewById(R.id.ivIcon);
		nameView = (TextView) contentView.findViewById(R.id.tvName);
		contentView.findViewById(R.id.iv_remove).setVisibility(View.GONE);
	}

	public View getRlcontainer() {
		return rlContainer;
	}

	@Override
	public void setAttachment(Attachment attachment, boolean clickable) {
		// A null attachment or any type other than 18 hides the row and removes its handlers.
		if (attachment == null || attachment.getAttachmentType() != 18) {
			contentView.setVisibility(View.GONE);
			contentView.setOnClickListener(null);
			contentView.setOnLongClickListener(null);
			return;
		}
		contentView.setVisibility(View.VISIBLE);
		iconView.setImageResource(R.drawable.ic_folder_private);
		nameView.setText("我的云盘");
		if (clickable) {
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, CloudFileListActivity.class));
				}
			});
			contentView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (contentLongClickListener != null) {
						contentLongClickListener.onContentLongClick();
					}
					// Returning true consumes the long press, so no click follows it, even when no
					// long-click listener is set.
					return true;
				}
			});
		} else {
			contentView.setOnClickListener(null);
			contentView.setOnLongClickListener(null);
		}
	}
}
