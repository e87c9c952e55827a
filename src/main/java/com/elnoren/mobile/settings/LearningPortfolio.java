/*
 * Opens a WebAppWebViewer screen with both its header and the done button hidden; if the done
 * button is made visible again, tapping it acts as back.
 */
package com.elnoren.mobile.settings;

import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;

public class LearningPortfolio extends WebAppWebViewer {
	private ImageView doneButton;
	
	@Override
	protected void initViews(){
		super.initViews();
		
		headerView.setVisibility(View.GONE);
		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setVisibility(View.GONE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
