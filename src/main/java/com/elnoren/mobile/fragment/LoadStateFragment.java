/*
 * Child fragment that shows a loading, failure or retry state over a host's content, and reports
 * taps on its root to an OnRetryListener. Hosts add it with newInstanceAndCommit under a fixed tag
 * and then drive it through the LoadStateView methods. The arguments can hold an image resource
 * shown in place of the progress bar, and a background flag. showFailure disables the root and
 * showRetry enables it, so a tap reaches onRetry only while a retry state is shown. The message
 * field holds caller-set text across view creation and state changes.
 */
package com.elnoren.mobile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.Logger2;

@SuppressLint("ValidFragment")
public class LoadStateFragment extends Fragment implements View.OnClickListener, LoadStateView {
	public static final String TAG;
	private static final String KEY_LOADING = "key_state_loading";
	private static final String KEY_WHITE_COLOR = "key_state_whitecolor";
	private ImageView stateImage;
	private RelativeLayout root;
	private TextView loadingText, messageText;
	private View progressBar, loadContainer;
	/**
	 * Not kept in the arguments, so an instance re-created through the no-argument constructor has
	 * no listener until newInstanceAndCommit finds it by tag and sets one.
	 */
	private OnRetryListener listener;
	private String message;
	
	static {
		TAG = "c";
	}
	
	public LoadStateFragment() {
	}
	
	public LoadStateFragment(OnRetryListener l) {
		listener = l;
	}
	
	public static interface OnRetryListener {
		public void onRetry();
	}
	
	/**
	 * Adds the fragment with no custom loading image and no white-colour key. onActivityCreated
	 * reads that missing key as 0, which gives a white background.
	 */
	public static Fragment newInstanceAndCommit(OnRetryListener l, FragmentManager fm, int id) {
		return newInstanceAndCommit(l, fm, id, 0);
	}
	
	/**
	 * Reuses an existing tagged fragment (restored after a turn) with the new listener; loadingResId
	 * is not applied, since args go only to a freshly created instance.
	 */
	public static Fragment newInstanceAndCommit(OnRetryListener l, FragmentManager fm, int id, int loadingResId) {
		Fragment f = fm.findFragmentByTag(TAG);
		Bundle args = new Bundle();
		args.putInt(KEY_LOADING, loadingResId);
		if (f == null) {
			f = new LoadStateFragment(l);
			f.setArguments(args);
			Logger2.log(TAG, "newInstanceAndCommit add");
			// commitAllowingStateLoss lets this run after the host's state is saved without
			// throwing, at the cost that the change may be lost on restore.
			fm.beginTransaction().add(id, f, TAG).commitAllowingStateLoss();
		} else {
			((LoadStateFragment) f).listener = l;
            Logger2.log(TAG, "newInstanceAndCommit replace");
			fm.beginTransaction().replace(id, f, TAG).commitAllowingStateLoss();
		}
		return f;
	}
	/**增加背景白色参数**/
	public static Fragment newInstanceAndCommit(OnRetryListener l, FragmentManager fm, int id, int loadingResId, int isWhite) {
		Fragment f = fm.findFragmentByTag(TAG);
		Bundle args = new Bundle();
		args.putInt(KEY_LOADING, loadingResId);
		args.putInt(KEY_WHITE_COLOR, isWhite);
		if (f == null) {
			f = new LoadStateFragment(l);
			f.setArguments(args);
			Logger2.log(TAG, "newInstanceAndCommit add");
			fm.beginTransaction().add(id, f, TAG).commitAllowingStateLoss();
		} else {
			((LoadStateFragment) f).listener = l;
            Logger2.log(TAG, "newInstanceAndCommit replace");
			fm.beginTransaction().replace(id, f, TAG).commitAllowingStateLoss();
		}
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_load_state, container, false);
		root = (RelativeLayout)view.findViewById(R.id.rlPbWait);
		loadContainer = view.findViewById(R.id.loadContainer);
		progressBar = view.findViewById(R.id.pbWait);
		loadingText = (TextView)view.findViewById(R.id.tvLoading);
		stateImage = (ImageView)view.findViewById(R.id.ivLoad);
		messageText = (TextView)view.findViewById(R.id.tvLoad);
		// Applies text set through setMessage before the views existed.
		if (message != null) {
			loadingText.setText(message);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments, which newInstanceAndCommit sets on every fresh instance. A non-zero
		// KEY_LOADING swaps the spinner for that image.
		if (getArguments().getInt(KEY_LOADING) != 0) {
			progressBar.setVisibility(View.GONE);
			loadContainer.setVisibility(View.VISIBLE);
			stateImage.setImageResource(getArguments().getInt(KEY_LOADING));
		}
		
		if(getArguments().getInt(KEY_WHITE_COLOR) == 0){
			root.setBackgroundResource(R.color.white);
		}
		
		root.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (message != null) {
			messageText.setText(message);
			loadingText.setText(message);
		} else {
			messageText.setText(R.string.isLoading);
			loadingText.setText(R.string.isLoading);
		}
		if (listener != null) {
			listener.onRetry();
		}
	}
	
	@Override
	public void showFailure(String message, int resId) {
		if (message != null) {
			messageText.setText(message);
			loadingText.setText(message);
		} else if (this.message != null) {
			loadingText.setText(this.message);
			messageText.setText(this.message);
		} else {
			messageText.setText(R.string.isLoading);
		}
		if(resId == 0){
			stateImage.setImageResource(R.drawable.state_loading_fail);
			loadContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			stateImage.setImageResource(resId);
		}
		root.setEnabled(false);
	}
	
	@Override
	public void showRetry(String message, int resId) {
		if(message != null) {
			messageText.setText(message);
		} else {
			messageText.setText(R.string.retry_load);
		}
		loadContainer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if(resId == 0){
			stateImage.setImageResource(R.drawable.state_loading_fail);
		}else{
			stateImage.setImageResource(resId);
		}
		root.setEnabled(true);
	}
	
	@Override
	public void removeFrom(FragmentManager fm) {
		fm.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
		if (loadingText != null) {
			loadingText.setText(this.message);
		}
	}

}
