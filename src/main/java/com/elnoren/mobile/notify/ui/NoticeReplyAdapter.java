/*
 * Adapts notice replies to the topic-reply list, adding a pinned marker and a pop-up menu for each
 * reply. showReplyMenu builds the menu from copy, pin or unpin, edit and delete actions, each
 * chosen from the reply's content, the notice passed to setNotice and the user's authority. It
 * then places the menu above the anchor. Pin and unpin go to the ReplyActionListener, while edit
 * and delete go to the base adapter's reply callback and deleteReply.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseTopicReplyAdapter;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class NoticeReplyAdapter extends BaseTopicReplyAdapter {
	private ReplyActionListener replyListener;
	private NoticeInfo notice;
	
	public void setNotice(NoticeInfo notice) {
		this.notice = notice;
	}

	public ReplyActionListener getReplyListener() {
		return replyListener;
	}

	public void setReplyListener(ReplyActionListener replyListener) {
		this.replyListener = replyListener;
	}

	public NoticeReplyAdapter(Context context, List<TopicReply> data, OperationAuth auth) {
		super(context, data, auth);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
	
	@Override
	protected void bindTop(ViewHolder holder, TopicReply reply) {
		// Only a top value of exactly 1 shows the marker; any other value hides it, which also
		// resets recycled rows.
		holder.topView.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }
	
	@Override
	protected void showReplyMenu(final TopicReply target, final TopicReply floorReply, View anchor, TextView etReply, final View hintView) {
		View view = inflater.inflate(R.layout.pw_toolbar_1, null);
		LinearLayout llItems = (LinearLayout) view.findViewById(R.id.llItems);
		// The window is focusable, has a transparent background and accepts outside touches, so
		// tapping elsewhere dismisses it and runs the listener that hides hintView.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hintView.setVisibility(View.GONE);
			}
		});
		
		boolean showLine = false;
		// Copy is set up only when the reply has content, and showLine records that an item comes
		// before the ones added next.
		if (!StringUtils3.isEmpty(target.getContent())) {
			showLine = true;
			Button button = (Button) view.findViewById(R.id.btn);
			button.setText(context.getString(R.string.topiclist_code_Copy));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if(target == null) return;
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(target.getContent());
				}
			});
		}
		
		boolean showPin = false;
		if(notice != null){
			// Pinning is offered only when a notice has been set, its send_sign is 1 and the reply
			// has a floor; with a null notice the step is skipped.
			showPin = notice.getSend_sign() == 1 && !TextUtils.isEmpty(target.getFloor());
			if (showPin) {
				View subView = inflater.inflate(R.layout.pw_toolbar_item, null);
				llItems.addView(subView);
				Button button = (Button) subView.findViewById(R.id.btn1);
				View lineView = subView.findViewById(R.id.show_divler);
				// Each added item hides its divider when no earlier item is shown, so the first
				// visible item has none. For example, with no content and no pin, edit's divider
				// is hidden and delete's is shown.
				if (!showLine) {
					lineView.setVisibility(View.GONE);
				}
				int topValue = target.getTop();
				// A top of 0 labels the button Top and 1 labels it Unpin; other values leave the
				// layout's own text.
				if (topValue == 0) {
					button.setText(context.getString(R.string.topic_Top));
				} else if (topValue == 1) {
					button.setText(context.getString(R.string.topic_Unpin));
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						if(replyListener != null){
							replyListener.onReplyAction(target);
						}
					}
				});
			}
		}
		
		// The creator puid is turned into a string to compare with the user's. The creator may
		// always edit and delete, while others need the delete or update flag in operationAuth to
		// equal 1.
		boolean showDelete = TextUtils.equals("" + target.getCreaterPuid(), userInfo.getPuid()) || (operationAuth != null && operationAuth.getDelete() == 1);
		boolean showEdit = TextUtils.equals("" + target.getCreaterPuid(), userInfo.getPuid()) || (operationAuth != null && operationAuth.getUpdate() == 1);
		if (showEdit) {
			View subView = inflater.inflate(R.layout.pw_toolbar_item, null);
			Button button = (Button) subView.findViewById(R.id.btn1);
			View lineView = subView.findViewById(R.id.show_divler);
			if (!showLine && !showPin) {
				lineView.setVisibility(View.GONE);
			}
			llItems.addView(subView);
			button.setText(context.getString(R.string.topiclist_code_Edit));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// -1 is passed when there is no floor reply.
					int fid = floorReply != null ? floorReply.getId() : -1;
					replyCallback.editReply(target, fid);
				}
			});
		}
		
		if (showDelete) {
			View subView = inflater.inflate(R.layout.pw_toolbar_item, null);
			Button button = (Button) subView.findViewById(R.id.btn1);
			View lineView = subView.findViewById(R.id.show_divler);
			if (!showLine && !showPin && !showEdit) {
				lineView.setVisibility(View.GONE);
			}
			llItems.addView(subView);
			button.setText(context.getString(R.string.topiclist_code_Delete));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					deleteReply(target);
				}
			});
		}
		
		// Measured with no constraints to get the window's natural size, since it is not yet laid
		// out and the offsets below depend on it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int windowWidth = view.getMeasuredWidth();
		int windowHeight = view.getMeasuredHeight();
		
		// The x offset is half the spare screen width less 42dp: a 1080px screen, a 400px window
		// and a density of 3 give (1080 - 400) / 2 - 126 = 214. The y offset lifts the window by
		// the anchor's height plus its own, so it appears above the anchor.
		popupWindow.showAsDropDown(anchor, ((DisplayUtils.getScreenWidth(context)-windowWidth)/2)-DisplayUtils.dp2px(context, 42), -anchor.getHeight() -windowHeight);
		DialogManager.getInstance().addWindow(popupWindow);
		hintView.setVisibility(View.VISIBLE);
		
	}
	
	public interface ReplyActionListener{
		void onReplyAction(TopicReply reply);
	}
}
