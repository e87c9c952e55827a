/*
 * Runs a friend add or a friend removal as soon as the screen opens, driven by intent extras, then
 * closes itself. onCreate binds the title bar and reads friendid, friendPid and removeFriend. It
 * then either submits an add request with an empty group id string at once, or shows a
 * confirmation dialog whose OK starts the removal through ContactManager. Each request shows the
 * progress view, sets RESULT_OK when the result code is 1 or toasts the error message otherwise,
 * and then finishes. actionState links the dialogs to the requests: while it is 1, a dialog
 * dismissal does not finish the screen.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.widget.MaxHeightListView;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateFriendActivity extends BaseActivity2 implements View.OnClickListener {

	private View rootView;
	private View progressBar;
	private EditText messageEdit;
	private Button rightButton;
	private Button leftButton;
	private TextView titleView;

	private String friendId;
	private String friendPid;
	/**
	 * Taken from the removeFriend extra. When false, onCreate sends the add request straight away.
	 */
	private boolean removeFriend = false;
	/**
	 * Set to 1 when a dialog's OK starts a request, and back to 0 in that request's callback.
	 * Dismiss listeners finish the activity only at 0, so a dismissal during the request leaves
	 * the screen up until the callback finishes it.
	 */
	private int actionState = 0;
	/**
	 * String ids of the ticked groups. They are joined into the request when the picker's OK is
	 * pressed.
	 */
	private List<String> selectedGroupIds = new ArrayList<>();
	private int selectedGroupId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_validate_friend);
		bindViews();
		readIntentExtras();
		// An add goes out immediately, while a removal waits for the user to confirm.
		if (!removeFriend) {
			submitFriendRequest("");
		} else {
			confirmRemoveFriend();
		}
	}

	private List<PersonGroup> groups;
	private LayoutInflater inflater;
	private PersonGroupAdapter groupAdapter;

	private void showGroupPicker() {
		// Uses the cached groups, which must be non-null. When the cache is empty, a load starts,
		// and its callback refreshes groupAdapter. That adapter is created further down in this
		// method, before the dialog is shown.
		groups = ContactManager.getCachedGroups();
		if (groups.isEmpty()) {
			ContactManager.getInstance(this).loadGroups(new TaskCallback2() {
				@Override
				public void onPostExecute(Object o) {
					groups = ContactManager.getCachedGroups();
					groupAdapter.notifyDataSetChanged();
				}
			});
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_selsect_checkfz, null);
		TextView newGfBtn = (TextView) contentView.findViewById(R.id.tv_new_fz);
		final MaxHeightListView groupList = (MaxHeightListView) contentView.findViewById(R.id.lv_select_lview);
		// Limits the list height to 160dp, converted to pixels for this display.
		groupList.setMaxHeight(DisplayUtils.dp2px(this, 160f));
		newGfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates a group. On result 1 with a PersonGroup payload, the group is appended
				// and shown. Any other result toasts the server message or a fallback text. A null
				// result only hides the progress view.
				ContactManager.getInstance(ValidateFriendActivity.this).createGroup(new TaskCallback() {
					@Override
					public void onPreExecute() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUpdateProgress(Object data) {

					}

					@Override
					public void onPostExecute(Object res) {
						progressBar.setVisibility(View.GONE);
						if (res == null) {
							return;
						}
						TData th = (TData) res;
						if (th.getResult() == 1) {
							PersonGroup group = (PersonGroup) th.getData();
							if (group != null) {
								// The new group is appended, so the existing order is kept.
								groups.add(group);
								groupAdapter.notifyDataSetChanged();
							}
						} else {
							String msg = th.getErrorMsg();
							if (StringUtils3.isEmpty(msg)) {
								msg = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
							}
							ToastUtils.showText(ValidateFriendActivity.this, msg);
						}
					}
				});

			}
		});
		CustomerDialog builder = new CustomerDialog(this);
		builder.setCanceledOnTouchOutside(true);
		builder.addContentView(contentView);
		// Each opening of the picker starts with an empty id list.
		if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
			selectedGroupIds.clear();
		}
		// The adapter reads the activity's groups field, so the load callback's reassignment of
		// groups is what it shows afterwards.
		groupAdapter = new PersonGroupAdapter(this);
		groupList.setAdapter(groupAdapter);
		// OK marks a request as pending, then sends the ids with a comma after each one. For
		// example, groups 3 and 7 give "3,7,", and no selection sends an empty string.
		builder.setOkButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				actionState = 1;
				String ids = "";
				if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < selectedGroupIds.size(); i++) {
						sb.append(selectedGroupIds.get(i)).append(",");
					}
					ids = sb.toString();
				}
				submitFriendRequest(ids);
			}
		}).setCancelButton("取消", null);
		// Cancel, an outside touch or back leave actionState at 0, so the activity finishes
		// without a request.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (actionState == 0) {
					finish();
				}
			}
		});
		builder.show();
	}

	/**
	 * The callback casts the result to TDataList with no null check, so addFriend must deliver
	 * one. finish runs on success and on failure alike, so the caller gets RESULT_OK only for
	 * result 1 and the default canceled result otherwise.
	 */
	private void submitFriendRequest(String groupId) {
		ContactManager.getInstance(this).addFriend(friendId, friendPid, groupId, new TaskCallback() {
			@Override
			public void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onUpdateProgress(Object data) {

			}

			@Override
			public void onPostExecute(Object data) {
				actionState = 0;
				progressBar.setVisibility(View.GONE);
				TDataList result = (TDataList) data;
				if (result.getResult() == 1) {
					setResult(RESULT_OK);
				} else {
					String msg = result.getErrorMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败";
					}
					ToastUtils.showText(ValidateFriendActivity.this, msg);
				}
				finish();
			}
		});
	}

	/**
	 * Touching outside can't close this dialog. OK sets actionState before removeFriend is called,
	 * so the dismissal that follows keeps the screen open until the result arrives.
	 */
	private void confirmRemoveFriend() {
		CustomerDialog dialog = new CustomerDialog(this);
		dialog.setMessage(getString(R.string.comment_remove_follow));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelButton(getString(R.string.Timeline_code_Cancel), null);
		dialog.setOkButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				actionState = 1;
				ContactManager.getInstance(ValidateFriendActivity.this).removeFriend(friendId, friendPid, new TaskCallback() {
					@Override
					public void onPreExecute() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUpdateProgress(Object data) {

					}

					@Override
					public void onPostExecute(Object data) {
						actionState = 0;
						progressBar.setVisibility(View.GONE);
						// Removal answers with a TData, whereas an add answers with a TDataList.
						TData result = (TData) data;
						if (result.getResult() == 1) {
							setResult(RESULT_OK);
						} else {
							String msg = result.getErrorMsg();
							if (TextUtils.isEmpty(msg)) {
								msg = "操作失败";
							}
							ToastUtils.showText(ValidateFriendActivity.this, msg);
						}
						finish();
					}
				});
			}
		});
		// Cancel or back leave actionState at 0 and close the screen with nothing changed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (actionState == 0) {
					finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Must run before readIntentExtras, which sets text on the title and right button found here.
	 */
	private void bindViews() {
		rootView = findViewById(R.id.vg_validate);
		progressBar = findViewById(R.id.pbWait);
		progressBar.setVisibility(View.GONE);
		messageEdit = (EditText) findViewById(R.id.et_msg);

		leftButton = (Button) findViewById(R.id.btnLeft);
		rightButton = (Button) findViewById(R.id.btnRight);
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// A missing extra leaves the id null, and it is passed to ContactManager as is. Only some
		// starters put each extra.
		friendId = intent.getStringExtra("friendid");
		friendPid = intent.getStringExtra("friendPid");
		removeFriend = intent.getBooleanExtra("removeFriend", false);
		titleView.setText(getString(R.string.pcenter_message_addfirend_FriendVerification));
		rightButton.setText(getString(R.string.pcenter_message_addfirend_Send));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The left button behaves like the back key.
		if (v == leftButton) {
			onBackPressed();
		} else if (v == rightButton) {

		}
	}

	/**
	 * Saves a local tip message into the one-to-one chat with username, then opens
	 * ChattingActivity for that chat. The shown name falls back from the argument to the stored
	 * contact's name and then to username. For example, an empty name with no stored contact gives
	 * a tip naming the username itself.
	 */
	private void notifyFriendAdded(final String username, String personName) {
		if (TextUtils.isEmpty(username)) {
			return;
		}
		if (TextUtils.isEmpty(personName)) {
			ContactPersonInfo friend = ContactPersonInfoDao.getInstance(this).getPersonByUid(username);
			if (friend != null) {
				personName = friend.getName();
			}
		}
		if (TextUtils.isEmpty(personName)) {
			personName = username;
		}
		final String ownerName = personName;
		// Building and saving the message run on the shared chat executor, off the main thread.
		// Starting the chat screen happens in onPostExecute, on the main thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				// The body text is a single space. The readable tip travels in the chatMessageTip
				// attribute as JSON.
				EMTextMessageBody textBody = new EMTextMessageBody(" ");
				String tip = String.format("你已经添加了%s，现在可以聊天了", ownerName);
				ChatMessageTip moveTip = new ChatMessageTip();
				moveTip.setMsg(tip);
				String json = GsonHelper.getInstance().toJson(moveTip);
				// If the JSON can't be parsed, the message is still saved, just without the
				// attribute.
				try {
					message.setAttribute("chatMessageTip", new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				message.addBody(textBody);
				message.setFrom(EMClient.getInstance().getCurrentUser());
				message.setTo(username);
				message.setChatType(EMMessage.ChatType.Chat);
				message.setMsgTime(System.currentTimeMillis());
				ChatGroupHelper.saveMessage(message);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// doInBackground returns true whenever saving did not throw, so the chat opens
				// after every completed save.
				if (aBoolean) {
					Intent intent = new Intent(ValidateFriendActivity.this, ChattingActivity.class);
					intent.putExtra("imUsername", username);
					startActivity(intent);
				}
			}
		}.executeOnExecutor(executor, new Void[0]);
	}

	/**
	 * A shared executor for chat work, taken once when the class loads.
	 */
	private static Executor executor = ChatExecutors.getExecutor();

	/**
	 * Every starter puts removeFriend and animType -1 and starts for a result. The request code
	 * comes back with RESULT_OK only when the request succeeded.
	 */
	public static void startByFriendId(Activity activity, int requestCode, String friendId, boolean removeFriend) {
		Intent intent = new Intent(activity, ValidateFriendActivity.class);
		intent.putExtra("friendid", friendId);
		intent.putExtra("removeFriend", removeFriend);
		intent.putExtra("animType", -1);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only the pid is set here, so friendId stays null in this screen.
	 */
	public static void startByFriendPid(Activity activity, int requestCode, String friendPid, boolean removeFriend) {
		Intent intent = new Intent(activity, ValidateFriendActivity.class);
		intent.putExtra("friendPid", friendPid);
		intent.putExtra("removeFriend", removeFriend);
		intent.putExtra("animType", -1);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startByIdAndPid(Activity activity, int requestCode, String friendId, String friendPid,
									   boolean removeFriend) {
		Intent intent = new Intent(activity, ValidateFriendActivity.class);
		intent.putExtra("friendid", friendId);
		intent.putExtra("friendPid", friendPid);
		intent.putExtra("removeFriend", removeFriend);
		intent.putExtra("animType", -1);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The account is the friend's user id, passed on as "friendid"; the "name" extra is not read by
	 * this screen.
	 */
	public static void startByAccountAndName(Activity activity, int requestCode, String account, String name,
											 boolean removeFriend) {
		Intent intent = new Intent(activity, ValidateFriendActivity.class);
		intent.putExtra("friendid", account);
		intent.putExtra("name", name);
		intent.putExtra("removeFriend", removeFriend);
		intent.putExtra("animType", -1);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Single-choice list over the activity's groups field. It records the choice in the outer
	 * checkedPosition and selectedGroupIds, and the picker's OK reads them. getCount needs groups
	 * to be non-null.
	 */
	class PersonGroupAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		PersonGroupAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_grouping_items, null);
				holder = new GroupViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			final PersonGroup personGroup = (PersonGroup) getItem(position);
			holder.nameView.setText("" + personGroup.getName());
			// the position doubles as the view id so the previously checked box can be looked up
			holder.checkBox.setId(position);
			// The state is set with no listener attached, so rebinding a recycled row does not
			// change selectedGroupIds or checkedPosition.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(position == checkedPosition);
			// Ticking a box first unticks the previously ticked one, found in the parent by its
			// position id. That untick runs its own listener, which removes the old id and sets
			// -1, before the new id and position are stored. For example, ticking row 2 after row
			// 0 leaves only row 2's id, as long as row 0's box is found.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (checkedPosition != -1) {
							CheckBox cb = (CheckBox) parent.findViewById(checkedPosition);
							if (cb != null) {
								cb.setChecked(false);
							}
						}
						selectedGroupId = personGroup.getId();
						checkedPosition = buttonView.getId();
						selectedGroupIds.add("" + selectedGroupId);
					} else {
						// Unticking clears the position and removes this group's id string.
						checkedPosition = -1;
						selectedGroupId = personGroup.getId();
						selectedGroupIds.remove("" + selectedGroupId);
					}
				}
			});
			final GroupViewHolder finalHolder = holder;
			// Tapping anywhere on the row toggles the box, which goes through the listener above.
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finalHolder.checkBox.toggle();
				}
			});
			return convertView;
		}

		class GroupViewHolder {

			RelativeLayout contentLayout;
			TextView nameView;
			CheckBox checkBox;

			public GroupViewHolder(View view) {
				contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content_layout);
				nameView = (TextView) view.findViewById(R.id.tv_left_name);
				checkBox = (CheckBox) view.findViewById(R.id.cb_check_select);
			}
		}

	}

	/**
	 * -1 means no row is ticked. Otherwise it holds the ticked row's position, which is also that
	 * checkbox's view id.
	 */
	private int checkedPosition = -1;

}
