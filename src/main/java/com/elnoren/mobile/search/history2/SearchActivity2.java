/*
 * Variant of the search screen with its own layout and an extra submit button whose click goes to
 * the onSubmit hook. Both the back button and the back key set RESULT_CANCELED with the launching
 * intent before the parent finishes the screen. Clicks on any other view fall through to
 * SearchActivity.
 */
package com.elnoren.mobile.search.history2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class SearchActivity2 extends SearchActivity implements View.OnClickListener, TextView.OnEditorActionListener, SearchHistoryFragment2.OnHistoryClickListener {
    protected Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_search2);
    }

    @Override
    protected void bindViews() {
        // The parent binds the shared views first; submitButton is found after that, and before
        // bindListeners attaches to it.
        super.bindViews();
        submitButton = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                //提交按钮 点击
                onSubmit();
                break;
            // Goes through onBackPressed instead of the parent's direct finish, so the cancel
            // result is set here too.
            case R.id.btnBack:
                //返回按钮 点击
                hideKeyboard3(keywordInput);
                onBackPressed();
                break;
            default:
				super.onClick(v);
                break;
        }
    }

    public Button getSubmitButton(){
		return this.submitButton;
	}

	/**
	 * Empty hook for subclasses; the submit button calls only this.
	 */
	public void onSubmit(){
	}
    @Override
    public void onBackPressed() {
        // The launching intent is returned as the result data, with the cancel code.
        setResult(Activity.RESULT_CANCELED,getIntent());
        super.onBackPressed();
    }

}
