/*
 * A loading screen that shows a layout and, on startLoading, runs the subclass's buildResult on
 * the injected Executor. It passes the result code and Intent to the parent activity when
 * embedded, or to itself otherwise, and then finishes.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;
import com.google.inject.Inject;

import java.util.concurrent.Executor;

public abstract class PathLoadingActivity extends LegacyActivity {
	@Inject Executor executor;

	private class ResultTask implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent();
			int resultCode = buildResult(intent);

			Activity parent = getParent();
			if (parent == null) {
				setResult(resultCode, intent);
			} else {
				parent.setResult(resultCode, intent);
			}
			finish();
		}
	}

	/**
	 * Back presses do nothing, so the screen closes through ResultTask's finish().
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getResourceId(this, "layout", "loading_path"));
	}

	public void startLoading() {
		executor.execute(new ResultTask());
	}

	protected abstract int buildResult(Intent data);
}
