/*
 * Renders a chat-group attachment card from the inherited `attachment`. The constructors inflate
 * the layout into this view and cache its children. bindData then fills the avatar, name and
 * label, or clears the card when the attachment is not a group type. A click goes to
 * `itemClickListener` if one is set; otherwise type 30 goes to AttachmentOpener and other group
 * types open a web viewer. applyTheme relies on the views and context that the constructors store.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.common.AttachmentOpener;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

public class GroupChatAttachmentView extends AttachmentView {
	private Context context;
	private LayoutInflater inflater;
	private ConversationAvatar2 avatarView;
	private TextView titleView;
	private TextView groupLabel;
	private ImageView removeButton;
	private View rlContainer;

	public GroupChatAttachmentView(Context context) {
		super(context);
		inflateLayout(context);
	}

	public GroupChatAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public View getRlcontainer(){ return rlContainer;}
	/**
	 * Both constructors call this; attachToRoot is true, so the layout's children are added under
	 * this view, and the stored context is later used for Intents and theming.
	 */
	private void inflateLayout(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.attachment_view_chat_group, this, true);
		bindViews(this);
	}

	private void bindViews(View rootView) {
		avatarView = (ConversationAvatar2) rootView.findViewById(R.id.ivImage);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		rlContainer = rootView.findViewById(R.id.rlcontainer);
		groupLabel = (TextView) rootView.findViewById(R.id.tvGroup);
		removeButton = (ImageView) findViewById(R.id.iv_remove);
		// The cover drawable is set once at construction and is not changed by bindData.
		avatarView.setCoverResource(R.drawable.fg_gray_group_head);

	}

	@Override
	public void bindData() {
		// Only attachment types 23 and 30 count as chat groups; a null attachment leaves the flag
		// false, so the next check clears the card.
		boolean isChatGroup = false;
		if (attachment != null) {
			int type = attachment.getAttachmentType();
			isChatGroup = type == 23 || type == 30;
		}
		if (attachment == null || attachment.getAtt_chat_group() == null || !isChatGroup) {
			clear();
		} else {
			AttChatGroup group = attachment.getAtt_chat_group();
			ArrayList<String> listPic = group.getListPic();
			// A null picture list falls back to the default group head drawable; a non-null list,
			// even an empty one, goes to setImage.
			if (listPic == null) {
				avatarView.setImageResource(R.drawable.ic_group_head_item);
			} else {
				avatarView.setImage(listPic);
				avatarView.setVisibility(View.VISIBLE);
			}

			// A name StringUtils3 reports empty hides the title rather than showing blank text.
			if (StringUtils3.isEmpty(group.getGroupName())) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(group.getGroupName());
				titleView.setVisibility(VISIBLE);
			}
			groupLabel.setText("群聊");
			// The click listener is reinstalled on every bind so it reads the attachment current
			// at click time.
			setupClick();
			// Only editMode 1 shows the remove button; any other value hides it and drops its
			// listener, so a reused view does not keep a stale handler.
			if (editMode == 1) {
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						removeAttachment();
					}
				});
			} else {
				removeButton.setVisibility(View.GONE);
				removeButton.setOnClickListener(null);
			}
		}
	}

	private void setupClick() {
		// This nulls `itemClickListener` on each bind, so a listener assigned before bindData is
		// dropped and only one assigned afterwards is used.
		itemClickListener = null;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					itemClickListener.onAttachmentClick(attachment);
				} else if (attachment.getAttachmentType() == 30) {
					AttachmentOpener.getInstance().openAttachment(getContext(), attachment);
				} else {
					// Remaining group types open WebAppViewerActivity with a URL built from the
					// group id, name and picture list, passed under the "webViewerParams" extra.
					WebViewerParams params = new WebViewerParams();
					params.setUseClientTool(1);
					AttChatGroup group = attachment.getAtt_chat_group();
					params.setUrl(ApiUrls.getChatGroupUrl(group.getGroupId(), group.getGroupName(), group.getListPic()));
					Intent intent = new Intent(context, WebAppViewerActivity.class);
					intent.putExtra("webViewerParams", params);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Needs bindViews to have run, since it dereferences rlContainer and titleView.
	 */
	public void applyTheme() {
		rlContainer.setBackgroundResource(NightModeManager.getNightResourceId(context,R.drawable.bg_circle_border_ff0099ff));
		titleView.setTextColor(NightModeManager.getNightColor(context,R.color.textcolor_black));
	}
}
