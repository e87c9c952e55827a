package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageItem;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.util.TextHighlighter;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.DisplayUtils;

import java.util.List;

/**
 * Adapter for the message list. Rows are recycled through a MessageViewHolder kept in the view
 * tag, so bind must reset every view it touches.
 */
public class MessageItemAdapter extends BaseAdapter {
	private static final int ZERO_VALUE = 0;
	private static ImageLoader2 imageLoader = ImageLoader2.getInstance();

	private Context context;
	private List<MessageItem> messageItems;
	private OnDeleteClickListener deleteListener;

	public MessageItemAdapter(Context context, List<MessageItem> messageItems) {
		this.context = context;
		this.messageItems = messageItems;
	}

	public void setDeleteListener(OnDeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public int getCount() {
		return messageItems.size();
	}

	public Object getItem(int i) {
		return getMessageItem(i);
	}

	public MessageItem getMessageItem(int i) {
		return messageItems.get(i);
	}

	/**
	 * The id is the row position, so ids shift whenever items are inserted or removed.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View cacheview, ViewGroup parent) {
		MessageViewHolder messageViewHolder;
		if (cacheview == null) {
			cacheview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_species_message, null);
			messageViewHolder = new MessageViewHolder(cacheview);
			cacheview.setTag(messageViewHolder);
		} else {
			messageViewHolder = (MessageViewHolder) cacheview.getTag();
		}


		final MessageItem message = getMessageItem(position);
		messageViewHolder.bind(message);

		return cacheview;
	}

	public class MessageViewHolder {
		public ViewGroup container;
		public View imageContainer;
		public GroupAvatar avatar;
		public TextView nameView;
		public TextView timeView;
		public TextView contentView;
		public TextView deleteView;
		public TextView unreadView;

		public View noticeBodyView;
		public LinearLayout rewardLayout;

		public MessageViewHolder(View root) {
			container = (ViewGroup) ViewUtils.findView(root, R.id.itemContainer);
			imageContainer = ViewUtils.findView(root, R.id.fl_imageView);
			avatar = (GroupAvatar) ViewUtils.findView(root, R.id.iv_icon);
			nameView = (TextView) ViewUtils.findView(root, R.id.tvName);
			timeView = (TextView) ViewUtils.findView(root, R.id.tvTime);
			contentView = (TextView) ViewUtils.findView(root, R.id.tvContent);
			deleteView = (TextView) ViewUtils.findView(root, R.id.tvDelete);
			unreadView = (TextView) ViewUtils.findView(root, R.id.tv_unread_count);
			noticeBodyView = ViewUtils.findView(root, R.id.vNoticeBody);

			rewardLayout = (LinearLayout) ViewUtils.findView(root, R.id.vReward);
			avatar.setAvatarStyle(1);
		}


		public void bind(final MessageItem message) {
			// Recycled rows may carry state from another message, so the reward and notice views
			// are reset on every bind.
			rewardLayout.setVisibility(View.GONE);
			noticeBodyView.setVisibility(View.VISIBLE);
			// An isRead value of 0 means unread. Each unread message shows a badge of exactly "1".
			if (message.getIsRead() == ZERO_VALUE) {
				unreadView.setVisibility(View.VISIBLE);
				unreadView.setText("1");
			} else {
				unreadView.setVisibility(View.GONE);
			}

			timeView.setText(TimeFormatUtils.formatRelativeTime(message.getTime(), context));
			TextHighlighter.setHighlightedText(nameView, message.getTitle());
			contentView.setText(message.getSubtitleStr());
			if (!TextUtils.isEmpty(message.getLogo())) {
				avatar.setImage(message.getLogo());
			}

			// A new listener is created on each bind so that it captures this message rather than
			// the one the recycled row showed before.
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.onDeleteClick(message);
					}
				}
			});

			if (TextUtils.isEmpty(message.getDeleteUrl())) {
				setDeleteVisible(false);
			} else {
				setDeleteVisible(true);
			}
		}


		/**
		 * A negative right margin widens the container past the row's right edge. At density 2.0,
		 * 81dp is 162px, so rightMargin becomes -162 when visible and 0 when hidden.
		 */
		public void setDeleteVisible(boolean visible) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			int value = 0;
			if (visible) {
				value = 81;
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
			}
			lp.rightMargin = -DisplayUtils.dpToPx(container.getContext(), value);
			container.setLayoutParams(lp);
		}
	}

	/**
	 * Only the reference is replaced. The caller must call notifyDataSetChanged afterwards.
	 */
	public void setMessageItems(List<MessageItem> messageItems) {
		this.messageItems = messageItems;
	}

	public interface OnDeleteClickListener {
		void onDeleteClick(MessageItem message);
	}
}
