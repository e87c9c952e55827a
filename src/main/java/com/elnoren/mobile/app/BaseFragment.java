package com.elnoren.mobile.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.FragmentContainerActivity;

/**
 * Base of the app's newer fragments: back handling for hosts (HubFragment asks canGoBack and
 * onBackPressed), the finishing state of the host, opening a fragment in its own container
 * activity and hiding the soft keyboard.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * @return true when the fragment handled the back press itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean canGoBack() {
        return false;
    }

    /**
     * Goes back as the back key does in the host activity.
     */
    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * True when the fragment is detached or its activity is finishing.
     */
    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving();
    }

    public void startFragment(Intent intent) {
        startActivity(toContainerIntent(intent));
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
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
