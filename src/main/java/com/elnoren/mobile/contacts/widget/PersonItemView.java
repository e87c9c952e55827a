/*
 * Contact row view. After inflation it looks up its children and makes itself the click handler
 * for the call and SMS buttons. bindData fills the row from a ContactPersonInfo: the name,
 * highlighted when the hosting context supplies a keyword, a role label, the activation badge,
 * flower statistics, the avatar and a description line. setSelect switches selection mode, showing
 * the checkbox. In that mode toggleSelection and onClick flip the box and report the new state to
 * the listener, while setChecked changes it silently. setActionButtons shows the invite and delete
 * buttons and widens the container past the right edge to match.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.TextHighlighter;
import com.elnoren.util.BookFileUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.image.loader.ImageLoader2;

public class PersonItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * 是否加载联系人头像图片，否则显示默认头像。
	 */
	public static boolean useImageLoader = true;

	public static interface OnPersonSelectListener {
		void onSelectChanged(ContactPersonInfo person, boolean isSel);
	}

	public ImageView avatarView;
	public TextView nameView;
	public TextView descView;
	public TextView selfCreateLabel;
	public TextView notActiveView;
	public CheckBox selectBox;
	public ViewGroup nameContainer;
	private boolean selected = false;
	public TextView inviteView;
	public TextView deleteView;
	public View itemContainer;
	private ContactPersonInfo personInfo;
	private OnPersonSelectListener listener;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();

	public ImageView callButton;
	public ImageView smsButton;
	private int from;

	public PersonItemView(Context context) {
		this(context, null);
	}

	public PersonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Context context;
	public TextView attentionView;
	public LinearLayout attentionLayout;
	public TextView attentionMeView;
	public StatisUserDataView flowerView;

	public void setFrom(int from) {
		this.from = from;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Find View
		itemContainer = findViewById(R.id.itemContainer);
		avatarView = (ImageView) findViewById(R.id.ivPhoto);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameContainer = (ViewGroup) findViewById(R.id.vg_name);
		selfCreateLabel = (TextView) findViewById(R.id.tv_self_create);
		notActiveView = (TextView) findViewById(R.id.tv_not_active);
		selectBox = (CheckBox) findViewById(R.id.cb_selected);
		// The checkbox ignores taps itself, so its state changes only through toggleSelection,
		// onClick or setChecked.
		selectBox.setClickable(false);
		inviteView = (TextView) findViewById(R.id.tvInvite);
		deleteView = (TextView) findViewById(R.id.tvDelete);
		attentionView = (TextView) findViewById(R.id.tv_attention);
		attentionLayout = (LinearLayout)findViewById(R.id.linearl_attention);
		attentionMeView = (TextView) findViewById(R.id.tvAttentionMe);
		flowerView = (StatisUserDataView) findViewById(R.id.userFlower);

		descView = (TextView) findViewById(R.id.tv_desc);

		callButton = (ImageView) BookFileUtils.findView(this, R.id.btnPhoneCall);
		smsButton = (ImageView) BookFileUtils.findView(this, R.id.btnPhoneMessage);
		// Only these two buttons are registered here; onClick's nameContainer branch runs only if
		// this view is also set as nameContainer's click listener.
		callButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
	}

	public void setSelect(boolean selected) {
		this.selected = selected;
		if (selected) {
			selectBox.setVisibility(View.VISIBLE);
		} else {
			selectBox.setVisibility(View.GONE);
		}
	}

	public ContactPersonInfo getPersonInfo() {
		return personInfo;
	}

	public void bindData(ContactPersonInfo personInfo, int position) {
		this.personInfo = personInfo;
		String name = this.personInfo.getShowName(context);
		// When the hosting context implements Labeled, its label is the keyword that
		// highlightKeyword marks inside the name.
		if (getContext() instanceof Labeled) {
			// 设置名字 而且如果需要加亮显示
			SpannableStringBuilder tname = TextHighlighter.highlightKeyword(name, ((Labeled) getContext()).getLabel());
			nameView.setText(tname);
		} else {
			nameView.setText(name);
		}

		boolean showLabel = false;
		int cata = this.personInfo.getCata();
		// A label is shown for cata 2 or 6, or for showType 2. showType 3 and 4 change the text
		// and show it, and showType 1 hides it. For example, cata 2 with showType 1 ends hidden.
		if (cata == 2 || cata == 6 || this.personInfo.getShowType() == 2) {
			selfCreateLabel.setText(context.getString(R.string.bookCollections_Own));
			showLabel = true;
		}
		if (this.personInfo.getShowType() == 3) {
			selfCreateLabel.setText("创建人");
			showLabel = true;
		} else if (this.personInfo.getShowType() == 1) {
			showLabel = false;
		} else if (this.personInfo.getShowType() == 4) {
			selfCreateLabel.setText("示例平台用户");
			showLabel = true;
		}
		// 未激活
		if (this.personInfo.getStatus() == 2) {
			notActiveView.setVisibility(View.VISIBLE);
			showLabel = false;
			flowerView.setVisibility(View.GONE);
		} else {
			notActiveView.setVisibility(View.GONE);
			flowerView.setVisibility(View.VISIBLE);
		}
		if (showLabel) {
			selfCreateLabel.setVisibility(View.VISIBLE);
		} else {
			selfCreateLabel.setVisibility(View.GONE);
		}
		// 设置用户鲜花数据
		UserFlowerData userFlowerData = this.personInfo.getUserFlowerData();
		// This check decides the final flower visibility: data must be present and status not 2.
		// Otherwise the VISIBLE set just above is undone.
		if (userFlowerData != null && this.personInfo.getStatus() != 2) {
			UserInfo userInfo = personInfo.toUserInfo();
			flowerView.setUserData(userFlowerData, userInfo,position);
			flowerView.setVisibility(View.VISIBLE);
		} else {
			flowerView.setVisibility(View.GONE);
		}

		// Bind image resource
		if (useImageLoader) {
			ActivityUtils.loadImage(getContext(), this.personInfo.getPic(), avatarView, R.drawable.icon_user_head_portrait);
		} else {
			avatarView.setImageResource(R.drawable.icon_user_head_portrait);
		}

		// An empty description falls back to the department; both branches leave the line visible.
		if (TextUtils.isEmpty(this.personInfo.getShowDesc())) {
			descView.setVisibility(View.VISIBLE);
			descView.setText(this.personInfo.getDept());
		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(this.personInfo.getShowDesc());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == nameContainer) {
			// Outside selection mode, taps on the name area are ignored.
			if (selected) {
				if (selectBox.isChecked()) {
					selectBox.setChecked(false);
				} else {
					selectBox.setChecked(true);
				}

				// Notify listener
				if (listener != null) {
					listener.onSelectChanged(personInfo, selectBox.isChecked());
				}
			}
		} else if (v.equals(callButton)) {
			callPhone(personInfo.getPhone());
		} else if (v.equals(smsButton)) {
			sendSms(personInfo.getPhone());

		}
	}

	// 拨打电话
	private void callPhone(String phoneNumber) {
		// ACTION_CALL places the call directly, which needs the CALL_PHONE permission; without it
		// startActivity throws a SecurityException.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		getContext().startActivity(intent);
	}

	// 发送短信
	private void sendSms(String phoneNumber) {
		// SENDTO with an smsto: URI opens a messaging app addressed to that number.
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		getContext().startActivity(intent);
	}

	/**
	 * Outside selection mode nothing changes; in selection mode the box flips and the listener
	 * receives the new checked state.
	 */
	public void toggleSelection() {
		if (!selected) {
			if (personInfo.getType() == 4) {
				return;
			}
		} else {
			if (selectBox.isChecked()) {
				selectBox.setChecked(false);
			} else {
				selectBox.setChecked(true);
			}

			// Notify listener
			if (listener != null) {
				listener.onSelectChanged(personInfo, selectBox.isChecked());
			}
		}
	}

	public void setActionButtons(boolean hasInvite, boolean hasDelete) {
		// The cast requires the container's parent to give it MarginLayoutParams.
		MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
		int dp = 0;
		if (hasInvite) {
			inviteView.setVisibility(View.VISIBLE);
			dp += 60;
		} else {
			inviteView.setVisibility(View.GONE);
		}
		if (hasDelete) {
			deleteView.setVisibility(View.VISIBLE);
			dp += 80;
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// Invite adds 60dp and delete adds 80dp, so both give 140dp and neither gives 0. The
		// container is then widened past the row's right edge by that many pixels.
		int right = DisplayUtils.dp2px(getContext(), dp);
		params.rightMargin = -right;
		itemContainer.setLayoutParams(params);
	}

	/**
	 * Sets the box without calling the listener, unlike toggleSelection.
	 */
	public void setChecked(boolean checked) {
		selectBox.setChecked(checked);
	}

	public void setPersonItemListener(OnPersonSelectListener listener) {
		this.listener = listener;
	}
}
