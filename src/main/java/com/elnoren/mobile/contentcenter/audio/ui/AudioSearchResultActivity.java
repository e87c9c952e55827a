/*
 * Hosts an AudioContentFragment in search mode for the keyword passed in the launching intent,
 * under a titled bar whose back button closes the screen with a slide-out animation.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class AudioSearchResultActivity extends LegacyFragmentActivity
		implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;

	private AudioContentFragment searchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_search_result);
		backButton = (ImageView) findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("搜索结果");
		backButton.setOnClickListener(this);

		// A rebuilt screen keeps the search fragment the FragmentManager restored.
		if (savedInstanceState == null) {
			showSearchFragment();
		}
	}

	private void showSearchFragment() {
		// If the intent carries no keyWord, the fragment's search load never starts, because it
		// requires a non-null keyword.
		String keyWord = getIntent().getStringExtra("keyWord");
		searchFragment = new AudioContentFragment();
		Bundle b = new Bundle();
		b.putString("keyWord", keyWord);
		// isSearch makes the fragment build search URLs from keyWord instead of category URLs.
		b.putBoolean("isSearch", true);
		searchFragment.setArguments(b);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fg_audio, searchFragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}
	
    @Override 
    public void finish()
    {
    	super.finish();
    	// Putting this in finish applies the exit animation to the back button and to any other
    	// caller of finish.
    	overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }
}
