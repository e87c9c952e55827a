/*
 * Shows a full-screen popup that lists accounts and reports a tap on any account other than the
 * one whose login name is stored under "sp_userName" in the "spConfigInfo" preferences. The
 * constructor inflates the layout, fills the adapter and sizes the popup, and a tap on the
 * full-screen panel dismisses it. Item taps are wired only after setItemClickListener is called.
 * Each tap reads the listener that setOnUserSelectedListener has stored at that moment.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.email.R;
import com.elnoren.email.adapter.SwitchUserPopAdapter;
import com.elnoren.email.bean.User;
import com.elnoren.email.utils.CollectionUtils;
import com.gartetor.util.DisplayUtils;
import com.elnoren.email.utils.PrefUtils;

import java.util.List;

/** 切换账号弹出窗口 */
public class AccountSwitchPopup extends PopupWindow {

	private View contentView;
	ListView userListView;
	SwitchUserPopAdapter userAdapter;
	User selectedUser;
	PrefUtils pref;

	public interface OnAccountSelectListener {
		void onUserSelected(User user);
	}

	private OnAccountSelectListener listener;

	public AccountSwitchPopup(Context context, List<User> users) {
		super(context);
		// The preferences are kept so that each tap can be compared with the login name stored at
		// that moment.
		pref = new PrefUtils(context, "spConfigInfo");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.switch_user_account_popwindow, null);

		userListView = (ListView) contentView.findViewById(R.id.userListLv);
		userAdapter = new SwitchUserPopAdapter(context);
		// A null or empty list leaves the adapter with no items, so the list shows nothing.
		if (!CollectionUtils.isEmpty(users)) {
			userAdapter.setItems(users);
		}
		userListView.setAdapter(userAdapter);

		// The panel is stretched to the full screen size so it covers everything behind the list
		// and closes the popup when tapped.
		LinearLayout parentPanelLL= (LinearLayout) contentView.findViewById(R.id.parentPanelLL);
		ViewGroup.LayoutParams params = parentPanelLL.getLayoutParams();
		params.height = DisplayUtils.getScreenHeight(context);
		params.width = DisplayUtils.getScreenWidth(context);
		parentPanelLL.setLayoutParams(params);

		this.setContentView(contentView);
		this.setWidth(DisplayUtils.getScreenWidth(context));
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		parentPanelLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
	}

	public void setItemClickListener() {
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a tap that arrives while the adapter holds no items.
				if (userAdapter != null && userAdapter.getCount() > 0) {

					User user = (User) userAdapter.getItem(position);
					// A tap on the account already stored as current does nothing and leaves the
					// popup open; only a different account is passed on, and then the popup
					// closes.
					if (!user.getLoginName().equals(pref.getString("sp_userName"))) {
						selectedUser = user;

						if (selectedUser != null) {
							listener.onUserSelected(selectedUser);
							dismiss();
						}
					}
				}
			}
		});
	}

	public void setOnUserSelectedListener(OnAccountSelectListener listener) {
		this.listener = listener;
	}
}
