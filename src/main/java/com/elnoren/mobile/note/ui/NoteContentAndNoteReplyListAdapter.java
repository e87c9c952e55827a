/*
 * Flattens a note detail screen into one list. Each item's runtime type chooses one of six row
 * kinds: top header, text, image, attachment list, bottom header or reply. A row view is reused
 * only when convertView is already the matching widget class, and otherwise a new one is built.
 * Both header rows take their data from adapter fields filled by the setters, not from the item,
 * so those setters should run before rendering or be followed by notifyDataSetChanged. Only
 * setPraiseVisibility calls it itself.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteAttachmentMenu;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.DisplayUtils;

import java.util.List;

public class NoteContentAndNoteReplyListAdapter extends BaseAdapter {
	/**
	 * The ordinals serve as the view-type ids returned by getItemViewType, so reordering the
	 * constants changes those ids.
	 */
	private enum ViewType {
		NOTE_HEADER_TOP, NOTE_TEXT, NOTE_IMAGE, NOTE_ATTACHMENT, NOTE_HEADER_BOTTOM, NOTE_REPLY
	}

	public interface ReplyListener {

		public void onReply(TopicReply reply);

	}

	/**
	 * A mixed list of NoteDetailHeader, NoteText, NoteImage, AttachmentList and reply items. A
	 * null list is treated as empty.
	 */
	private List<Parcelable> items;
	private boolean editable;
	private String noteTitle;
	/**
	 * Passed unchanged to every reply row.
	 */
	private int replyMeId;
	protected Context context;
	private ReplyListener listener;
	protected com.elnoren.mobile.note.widget.ReplyView.ReplyActionListener replyListener;
	private NoteInfo noteInfo;
	private com.elnoren.mobile.note.widget.NoteBodyView.NoteBodyListener bodyListener;
	private boolean showSign = true;
	private int from;
	protected OperationAuth operationAuth;
	private UserAuth userAuth;
	private boolean replyOrderEnable;
	private int loadAllVisibility;
	private int praiseVisibility;
	private int replyOrder;
	private String replyOrderText;
	private int replyOrderIndex;
	private int replyCount;
	private boolean hasMoreReplies;
	private NoteActionListener contentItemListener;
	/**
	 * Chooses between the opaque gray and white backgrounds for text and image rows.
	 */
	private boolean grayBackground = false;
	/**
	 * Read once from the login session when the adapter is built.
	 */
	protected UserInfo user;

	public Object getItem(int position) {

		return getItemAt(position);
	}

	public ReplyListener getListener() {
		return listener;
	}

	public void setListener(ReplyListener listener) {
		this.listener = listener;
	}

	public NoteContentAndNoteReplyListAdapter(Context context,
			List<Parcelable> items, OperationAuth operationAuth,
			UserAuth userAuth) {
		super();
		this.context = context;
		this.items = items;
		this.user = LoginSession.getInstance(context).getUser();
		this.operationAuth = operationAuth;
		this.userAuth = userAuth;
	}

	/**
	 * Leaves userAuth null, and that null is what every reply row then receives.
	 */
	public NoteContentAndNoteReplyListAdapter(Context context,
			List<Parcelable> items, OperationAuth operationAuth) {
		this(context, items, operationAuth, null);
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	public Parcelable getItemAt(int position) {
		// A null list gives null, but an index outside a non-null list still throws from List.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Parcelable item = getItemAt(position);

		// A missing item produces a null row view, so no row is built for it.
		if (item == null) {
			return null;
		}

		int type = getItemViewType(position);
		if (type == ViewType.NOTE_HEADER_TOP.ordinal()) {

			// Reuses convertView only if it is already a NoteHeaderView. A recycled view of
			// another row kind is replaced.
			if (convertView == null||!(convertView instanceof com.elnoren.mobile.note.widget.NoteHeaderView)) {
				convertView = new com.elnoren.mobile.note.widget.NoteHeaderView(context);
			}

			com.elnoren.mobile.note.widget.NoteHeaderView noteHeaderView = (com.elnoren.mobile.note.widget.NoteHeaderView) convertView;
			noteHeaderView.setNoteBodyListener(bodyListener);
			noteHeaderView.setShowSign(showSign);
			noteHeaderView.setFrom(from);
			// The top header shows the adapter's noteInfo. The header item only selected this row
			// kind.
			NoteInfo note = noteInfo;
			noteHeaderView.setData(note);
		} else if (type == ViewType.NOTE_TEXT.ordinal()) {

			if (convertView == null||!(convertView instanceof com.elnoren.mobile.note.widget.NoteTextView)) {
				convertView = new com.elnoren.mobile.note.widget.NoteTextView(context);
			}
			com.elnoren.mobile.note.widget.NoteTextView noteTextView = (com.elnoren.mobile.note.widget.NoteTextView) convertView;
			NoteText noteText = (NoteText) item;
			noteTextView.setPosition(position);
			noteTextView.setEditMode(false);
			if (noteText != null) {
				noteTextView.setNoteText(noteText);
			}
			if(grayBackground){
				// Gray when grayBackground is set, white otherwise. The same two colors are used
				// for image rows below.
				noteTextView.container.setBackgroundColor(0xff999999);
			}else{
				noteTextView.container.setBackgroundColor(0xffffffff);
			}
			noteTextView.setContentItemListener(contentItemListener);
		} else if (type == ViewType.NOTE_IMAGE.ordinal()) {

			if (convertView == null||!(convertView instanceof com.elnoren.mobile.note.widget.NoteImageItemAltView)) {
				convertView = new com.elnoren.mobile.note.widget.NoteImageItemAltView(context);
			}

			com.elnoren.mobile.note.widget.NoteImageItemAltView noteImageItemView = (com.elnoren.mobile.note.widget.NoteImageItemAltView) convertView;
			NoteImage image = (NoteImage) item;
			noteImageItemView.setEditMode(false);
			if (image != null) {
				noteImageItemView.setNoteImage(image);
			}
			noteImageItemView.setPosition(position);
			if(grayBackground){
				noteImageItemView.containerView.setBackgroundColor(0xff999999);
			}else{
				noteImageItemView.containerView.setBackgroundColor(0xffffffff);
			}
			noteImageItemView.setContentItemListener(contentItemListener);
		} else if (type == ViewType.NOTE_ATTACHMENT.ordinal()) {

			if (convertView == null || !(convertView instanceof AttachmentViewLayout)) {
				convertView = new AttachmentViewLayout(context);
			}

			AttachmentList attList = (AttachmentList) item;
			AttachmentViewLayout attView = (AttachmentViewLayout) convertView;
			// Adds 15dp of left and right padding, converted to pixels for the device density.
			attView.setPadding(DisplayUtils.dp2px(context, 15), 0, DisplayUtils.dp2px(context, 15), 0);
			// The long-click binding is applied again each time the row is bound, including when a
			// view is reused.
			NoteAttachmentMenu.bindLongClick(attView);
			attView.setShowTailView(false);
			attView.setAttachmentList(attList.getAttachmentList());
		} else if (type == ViewType.NOTE_HEADER_BOTTOM.ordinal()) {

			if (convertView == null||!(convertView instanceof com.elnoren.mobile.note.widget.NoteHeaderBottomView)) {
				convertView = new com.elnoren.mobile.note.widget.NoteHeaderBottomView(context);
			}

			// Every value here (praise and load-all visibility, reply order, reply count,
			// more-replies flag) comes from adapter fields rather than from the item.
			com.elnoren.mobile.note.widget.NoteHeaderBottomView noteHeaderBottomView = (com.elnoren.mobile.note.widget.NoteHeaderBottomView) convertView;
			noteHeaderBottomView.setFrom(this.from);
			noteHeaderBottomView.setNoteBodyListener(bodyListener);
			noteHeaderBottomView.setPraisePanelVisiable(praiseVisibility);
			noteHeaderBottomView.setReplyOrderEnable(replyOrderEnable);
			noteHeaderBottomView.setLoadAllVisibility(loadAllVisibility);
			noteHeaderBottomView.setReplyOrder(replyOrder);
			noteHeaderBottomView.setReplyOrderInfo(replyOrderText, replyOrderIndex);
			noteHeaderBottomView.setReplyCount(replyCount);
			noteHeaderBottomView.setHasMoreReplies(this.hasMoreReplies);
			noteHeaderBottomView.setData(noteInfo);

		} else if (type == ViewType.NOTE_REPLY.ordinal()) {

			if (convertView == null||!(convertView instanceof com.elnoren.mobile.note.widget.ReplyView)) {
				convertView = new com.elnoren.mobile.note.widget.ReplyView(context);
			}

			com.elnoren.mobile.note.widget.ReplyView replyView = (com.elnoren.mobile.note.widget.ReplyView) convertView;
			// Any item not matched by the earlier type checks ends up here and is cast to
			// TopicReply. An item of any other type throws ClassCastException.
			TopicReply reply = (TopicReply) item;
			replyView.setData(reply);
			replyView.setReplyMeId(replyMeId);
			replyView.setmOperationAuth(operationAuth);
			replyView.setUserAuth(userAuth);
			replyView.setReplyListener(replyListener);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {

		Parcelable item = getItemAt(position);

		// A header numbered 0 becomes the top header, and every other number becomes the bottom
		// header.
		if (item instanceof NoteDetailHeader) {
			NoteDetailHeader header = (NoteDetailHeader) item;
			if (header.getNumber() == 0) {
				return ViewType.NOTE_HEADER_TOP.ordinal();
			} else {
				return ViewType.NOTE_HEADER_BOTTOM.ordinal();
			}
		} else if (item instanceof NoteText) {
			return ViewType.NOTE_TEXT.ordinal();
		} else if (item instanceof NoteImage) {
			return ViewType.NOTE_IMAGE.ordinal();
		} else if (item instanceof AttachmentList) {
			return ViewType.NOTE_ATTACHMENT.ordinal();
		} else {
			// The fallback for every other item type, including a null item or a null list.
			return ViewType.NOTE_REPLY.ordinal();
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setNoteTitle(String title) {
		this.noteTitle = title;
	}

	public void setReplyMeId(int replyMeId) {
		this.replyMeId = replyMeId;
	}

	public void setReplyListener(com.elnoren.mobile.note.widget.ReplyView.ReplyActionListener listener) {
		this.replyListener = listener;
	}

	public void setNoteInfo(NoteInfo noteInfo) {
		this.noteInfo = noteInfo;
	}

	public void setBodyListener(com.elnoren.mobile.note.widget.NoteBodyView.NoteBodyListener bodyListener) {
		this.bodyListener = bodyListener;
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setReplyOrderEnable(boolean replyOrderEnable) {
		this.replyOrderEnable = replyOrderEnable;

	}

	public void setLoadAllVisibility(int loadAllVisibility) {
		this.loadAllVisibility = loadAllVisibility;
	}

	/**
	 * The only setter that refreshes the list on its own. All the others take effect at the next
	 * redraw.
	 */
	public void setPraiseVisibility(int praiseVisibility) {
		this.praiseVisibility = praiseVisibility;
		this.notifyDataSetChanged();
	}

	public void setReplyOrder(int replyOrder) {
		this.replyOrder = replyOrder;
	}

	/**
	 * The text and index are stored together and passed as a pair to the bottom header.
	 */
	public void setReplyOrderInfo(String replyOrderText, int replyOrderIndex) {
		this.replyOrderText = replyOrderText;
		this.replyOrderIndex = replyOrderIndex;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setHasMoreReplies(boolean hasMoreReplies) {
		this.hasMoreReplies = hasMoreReplies;
	}

	public void setContentItemListener(NoteActionListener contentItemListener) {
		this.contentItemListener = contentItemListener;
	}

	public void setGrayBackground(boolean grayBackground) {
		this.grayBackground = grayBackground;
	}

}
