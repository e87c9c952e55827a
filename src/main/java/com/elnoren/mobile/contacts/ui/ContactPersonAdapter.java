/*
 * Supplies the rows of a contact-person list, each drawn as a FriendItemView. getView works out a
 * relation state for each person, either from an attached AttentionManager or by mapping
 * ContactManager's attention state. It then shows either a selection checkbox (checkable mode) or
 * the follow button and its layout, which bindActions labels, colours and wires to the
 * FriendActionListener. The setters only store values and never call notifyDataSetChanged, so a
 * caller that changes the list, the keyword or a mode must refresh the list itself.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.gartetor.image.loader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonAdapter extends BaseAdapter {

	protected Context context;
	protected List<ContactPersonInfo> friends;
	/**
	 * Uid of the logged-in user, read once in the constructor. Rows whose uid equals it get no
	 * follow controls, and this check needs it to be non-null.
	 */
	protected String myUid;
	/**
	 * When non-empty, the attention layout is hidden on every row, and a row in state 3 also hides
	 * its button.
	 */
	protected String searchKeyword;
	protected ContactManager contactManager;
	protected ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * Passed to FriendItemView.setShowFrom for every row.
	 */
	private boolean compact;
	protected FriendActionListener listener;
	/**
	 * When set, it supplies the state directly by puid, and the ContactManager lookup is skipped.
	 */
	private AttentionManager statusChecker;
	/**
	 * Entries are matched by uid in isChecked, not by object identity.
	 */
	private ArrayList<ContactPersonInfo> checkedFriends = new ArrayList<>();
	protected boolean checkable = false;// 作为checkBox选择人员使用
	/**
	 * When it equals Constants.CODE_5, rows show no follow controls.
	 */
	private int viewMode;

	public ContactPersonAdapter(Context context, List<ContactPersonInfo> friends) {
		this.context = context;
		contactManager = ContactManager.getInstance(context);
		this.friends = friends;
		myUid = LoginSession.getInstance(context).getUid();
	}

	public void setStatusChecker(AttentionManager checker) {
		this.statusChecker = checker;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setViewMode(int mode) {
		this.viewMode = mode;
	}

	public void setFriends(List<ContactPersonInfo> friends) {
		this.friends = friends;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public void setListener(FriendActionListener listener) {
		this.listener = listener;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setCheckedFriends(ArrayList<ContactPersonInfo> checkedFriends) {
		this.checkedFriends = checkedFriends;
	}

	public List<ContactPersonInfo> getFriends() {
		return friends;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getFriend is not asked for a row of it.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int i) {
		return getFriend(i);
	}

	public ContactPersonInfo getFriend(int i) {
		return friends.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids are not stable when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled row is reused as it is. Its visibilities, texts and listeners are assigned
		// again below, so the previous person's setup is overwritten.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, null);
		}
		FriendItemView itemView = (FriendItemView) view;
		itemView.setShowFrom(compact);
		final ContactPersonInfo friend = getFriend(i);
		final int state;
		// Without a checker, ContactManager's state is mapped: 1 becomes 2 (shown as "Added"), 2
		// becomes 3, and anything else becomes 0. State 1 can therefore only come from the
		// checker.
		if (statusChecker != null) {
			state = statusChecker.getStateByPuid(friend.getPuid());
		} else {
			int attentionState = contactManager.getAttentionState(friend.getUid());
			if (attentionState == 1) {
				state = 2;
			} else if (attentionState == 2) {
				state = 3;
			} else {
				state = 0;
			}
		}
		itemView.bindPersonInfo(friend, state == 2 || state == 3);

		// Selection mode hides both follow controls and shows the checkbox, ticked when
		// checkedFriends holds a person with the same uid.
		if (checkable) {
			itemView.selectCheckBox.setVisibility(View.VISIBLE);
			itemView.attentionView.setVisibility(View.GONE);
			itemView.attentionLayout.setVisibility(View.GONE);
			itemView.selectCheckBox.setChecked(isChecked(friend));
		} else {
			itemView.selectCheckBox.setVisibility(View.GONE);
			itemView.attentionView.setVisibility(View.VISIBLE);
			
			// A search keyword hides the surrounding layout but leaves the button itself visible.
			if(!TextUtils.isEmpty(searchKeyword)){
				itemView.attentionLayout.setVisibility(View.GONE);
			}else{
				itemView.attentionLayout.setVisibility(View.VISIBLE);
			}
			// 本人则不显示按钮
			if (myUid.equals(friend.getUid()) || viewMode == Constants.CODE_5) {
				itemView.attentionView.setVisibility(View.GONE);
				itemView.attentionLayout.setVisibility(View.GONE);
			}
		}

		// This also runs in checkable mode, so labels and listeners are set on the hidden controls
		// as well.
		bindActions(itemView, friend, state);

		itemView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	/**
	 * Sets up the follow controls from the state. States 2 and 3 are existing relations: they get
	 * a gray button, and clicks report isAddFriend=false. Any other state offers adding with a
	 * blue button and reports true. For example, state 0 shows the blue add label, and a click
	 * calls onFriendAction(friend, true).
	 */
	private void bindActions(FriendItemView itemView, final ContactPersonInfo friend, int state) {
		if (state == 2 || state == 3) {
			if (state == 2) {

				itemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_Added));
			} else if (!TextUtils.isEmpty(searchKeyword) && state == 3) {
				itemView.attentionView.setVisibility(View.GONE);
			} else {

				itemView.attentionView.setText(R.string.persioninfo_added_friend);
			}
			// The button and its surrounding layout forward to the same listener call, so a tap on
			// either acts the same.
			itemView.attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFriendAction(friend, false);
					}
				}
			});

			itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFriendAction(friend, false);
					}
				}
			});
			itemView.attentionView.setBackgroundResource(R.drawable.gray_btn_attachment);
			itemView.attentionView.setTextColor(context.getResources().getColor(R.color.account_gray));
		} else {
			itemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));

			itemView.attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFriendAction(friend, true);
					}
				}
			});
			itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFriendAction(friend, true);
					}
				}
			});
			itemView.attentionView.setBackgroundResource(R.drawable.blue_btn_attachment);
			itemView.attentionView.setTextColor(context.getResources().getColor(R.color.normal_blue));
		}
		// This is checked apart from the branch above because state 1 goes down the add path. It
		// shows the blue add button plus attentionMeView.
		if (state == 1) {
			itemView.attentionMeView.setVisibility(View.VISIBLE);
		} else {
			itemView.attentionMeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan comparing uids. checkedFriends must be non-null, and each of its entries needs a
	 * non-null uid.
	 */
	protected boolean isChecked(ContactPersonInfo friend) {
		for (ContactPersonInfo personInfo : checkedFriends) {
			if (personInfo.getUid().equals(friend.getUid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * isAddFriend is true when the row offered adding, and false when it showed an existing
	 * relation (state 2 or 3).
	 */
	public interface FriendActionListener {
		void onFriendAction(ContactPersonInfo friend, boolean isAddFriend);
	}
}
