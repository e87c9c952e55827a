/*
 * Footer for a group info list that switches among a load-more row, a loading spinner row, a
 * no-members hint, a member-count row and a quit or dismiss button. All sections start hidden in
 * bindViews, and the public show and set methods flip their visibility as the host reports list
 * state. A load-more tap moves to the loading state and calls onLoadMore; showLoadMore re-arms the
 * row once the next page arrives. Quit and member taps go straight to the FooterActionListener,
 * which may be null.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;

public class GroupInfoFooter extends RelativeLayout {

	public interface FooterActionListener{
		void onLoadMore();
		void onQuitGroup();
		void onMemberClick();
	}

	private Context context;
	/**
	 * Height of the footer after its first layout pass; 0 until then.
	 */
	private int headerHeight;
	private RelativeLayout loadMoreLayout;
	private TextView loadMoreText;
	private RelativeLayout noUserLayout;
	private RelativeLayout loadingLayout;
	private TextView noUserText;
	private View footerView;
	private RelativeLayout quitGroupLayout;
	private Button quitGroupButton;
	private FooterActionListener listener;
	private TextView memberCountText;
	private View memberLayout;
	private Group group;

	public GroupInfoFooter(Context context) {
		super(context);
		initView(context);
	}

	public GroupInfoFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GroupInfoFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		footerView = inflater.inflate(R.layout.view_group_info_footer,null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The inflated layout becomes the only child, full width and wrapped to its content
		// height.
		addView(footerView,params);
		bindViews(footerView);

		// Even an empty listener makes the footer clickable, so taps on its blank area are
		// consumed here.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headerHeight = getHeight();
				// Removed after the first call so the height is captured once and later layouts do
				// not overwrite it.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void bindViews(View footerView) {
		loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rlLoadMore);
		// This first listener is replaced by showLoadMore and cleared by showLoading.
		loadMoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
			}
		});
		loadMoreLayout.setVisibility(GONE);
		loadMoreText = (TextView) footerView.findViewById(R.id.tvLoadMore);
		loadMoreText.setVisibility(GONE);
		loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rlLoading);
		loadingLayout.setVisibility(GONE);
		noUserLayout = (RelativeLayout) footerView.findViewById(R.id.rlNoUserHint);
		noUserLayout.setVisibility(GONE);
		quitGroupLayout = (RelativeLayout) footerView.findViewById(R.id.rlQuitGroup);
		quitGroupLayout.setVisibility(GONE);
		quitGroupButton = (Button) footerView.findViewById(R.id.btnQuitGroup);
		quitGroupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onQuitGroup();
				}
			}
		});
		showQuitButton(false);
		memberLayout = footerView.findViewById(R.id.rlGroupMember);
		memberLayout.setVisibility(GONE);
		memberCountText = (TextView) footerView.findViewById(R.id.tvGroupMemberCount);
		memberLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMemberClick();
				}
			}
		});
		noUserText = (TextView) footerView.findViewById(R.id.tvNoUser);
	}

	public void showLoading() {
		noUserLayout.setVisibility(GONE);
		// Clearing the listener stops repeat taps from requesting another page while one is
		// loading; showLoadMore restores it.
		loadMoreLayout.setOnClickListener(null);
		loadMoreText.setVisibility(GONE);
		loadingLayout.setVisibility(VISIBLE);
		loadMoreLayout.setVisibility(VISIBLE);
		// The loading state is shown before the callback, so it appears even when no listener is
		// set.
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Dismiss takes precedence over quit: with status_join 1 and both dismiss and quit set to 1
	 * the button reads as dismiss. Any other status_join, or a null GroupAuth, hides it. Both
	 * labels share one button and the same onQuitGroup callback. group must not be null.
	 */
	public void setQuitGroupBtnState(Group group) {
		GroupAuth groupAuth = group.getGroupAuth();
		if(group.getStatus_join() == 1 && groupAuth != null && groupAuth.getDismiss() == 1){
			showDismissButton(true);
		}else if(group.getStatus_join() == 1 && groupAuth != null && groupAuth.getQuit() == 1){
			showQuitButton(true);
		}else{
			showQuitButton(false);
		}
	}

	/**
	 * Prefixing an empty string makes the count a String, so setText does not treat the int as a
	 * string resource id.
	 */
	public void setMemberCount(Group group) {
		//设置群成员的数量
		memberCountText.setText("" + group.getMem_count());
	}

	public void showLoadMore() {
		noUserLayout.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
		loadMoreText.setVisibility(VISIBLE);
		loadMoreLayout.setVisibility(VISIBLE);
		loadMoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
			}
		});
	}

	private void showDismissButton(boolean show) {
		if (show) {
			quitGroupButton.setText(context.getString(R.string.something_xuexitong_disgroups));
			quitGroupLayout.setVisibility(VISIBLE);
		} else {
			quitGroupLayout.setVisibility(GONE);
		}
	}

	private void showQuitButton(boolean show) {
		if (show) {
			quitGroupButton.setText(context.getString(R.string.something_xuexitong_quitgroups));
			quitGroupLayout.setVisibility(VISIBLE);
		} else {
			quitGroupLayout.setVisibility(GONE);
		}
	}

	/**
	 * Always resets to the load-more state first, which also re-arms the click listener and hides
	 * the spinner and the no-user hint, then sets only the row's visibility.
	 */
	public void setLoadMoreVisible(boolean visible) {
		showLoadMore();
		if (visible) {
			loadMoreLayout.setVisibility(VISIBLE);
		} else {
			loadMoreLayout.setVisibility(GONE);
		}
	}

	public void showNoUser() {
		// Hides the load-more row before showing the hint, so the two never show together.
		setLoadMoreVisible(false);
		noUserLayout.setVisibility(VISIBLE);
	}

	public void showNoUserHint(String text) {
		showNoUser();
		// Text is set after showNoUser so the hint is already visible when it changes.
		noUserText.setText(text);
	}

	public void setGroupInfoFooterListener(FooterActionListener listener){
		this.listener = listener;
	}

	public void setMemberLayoutVisible(boolean visible){
		if(visible){
			memberLayout.setVisibility(VISIBLE);
		}else{
			memberLayout.setVisibility(GONE);
		}
	}
}
