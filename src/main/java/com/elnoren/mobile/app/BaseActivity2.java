package com.elnoren.mobile.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.CoreApplication;
import com.elnoren.core.FragmentContainerActivity;

/**
 * Base of the app's newer screens: registers the activity with the application (so exitApp and
 * finishLiveActivities reach it), and offers opening a fragment in its own container activity and
 * hiding the soft keyboard.
 */
public abstract class BaseActivity2 extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreApplication) getApplication()).addLiveActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CoreApplication) getApplication()).addResumedActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((CoreApplication) getApplication()).removeResumedActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CoreApplication) getApplication()).removeLiveActivity(this);
    }

    public void startFragmentForResult(Intent intent, int requestCode) {
        startActivityForResult(toContainerIntent(intent), requestCode);
    }

    private Intent toContainerIntent(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        return intent;
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
