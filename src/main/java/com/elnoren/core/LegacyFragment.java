/*
 * Base support fragment that caches its host activity, watches its root view's layout changes to
 * detect the soft keyboard, and consumes touches on its root. Its launch helpers rewrite an intent
 * that names a fragment class, so that it opens FragmentContainerActivity or an action-addressed
 * home-tab activity with the class name in the fragment extra. It works with
 * LegacyFragmentActivity through consumesBack and onBackAction. On destroy it reports itself to
 * the leak watcher, and on detach it clears its child fragment manager.
 */
package com.elnoren.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ViewUtils;

import java.lang.reflect.Field;

import roboguice.fragment.RoboFragment;

/**
 * Base fragment class containing common functionality.
 */
@Deprecated
public class LegacyFragment extends RoboFragment
        implements View.OnLayoutChangeListener, View.OnTouchListener {
    /**
     * Set in onAttach; hideKeyboard and showKeyboard read it, so they need the fragment to be
     * attached.
     */
    protected FragmentActivity activity;

    /**
     * Minimum change, in pixels, of the root view's bottom edge that counts as the keyboard
     * opening or closing. onAttach sets it to one fifth of the screen height, for example 1920 / 5
     * = 384 px.
     */
    protected int keyboardThreshold = 0;
    private boolean keyboardShown = false;

    public <T extends View> T findActivityView(final int id) {
        return ViewUtils.findView(getActivity(), id);
    }

    public <T extends View> T findViewIn(View view, final int id) {
        return ViewUtils.findView(view, id);
    }

    /**
     * 查找所在 Activity 中的 view
     */
    public <T extends View> T findView(final int id) {
        return findActivityView(id);
    }

    public boolean isUnavailable() {
        // True when there is no host, the host is finishing, or the fragment is detached or not
        // added.
        return getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded();
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        activity = getActivity();
        keyboardThreshold = DensityUtil.getScreenHeight(a) / 5;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // Layout changes of the root view feed onLayoutChange for keyboard detection.
            getView().addOnLayoutChangeListener(this);
        }
    }

    /**
     * start fragment without tab. raise exception when the intent has no component
     */
    public void startFragment(Intent intent) {
        // A request code of 0 makes startFragmentForResult use plain startActivity on the host.
        startFragmentForResult(intent, 0);
    }

    /**
     * start fragment with a FragmentActivity and requestCode. raise exception when the intent
     * has no component
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());

        // Launches through the host activity, so a result reaches the host's onActivityResult,
        // which LegacyFragmentActivity forwards to every fragment.
        if (requestCode != 0) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Does the same rewrite as startFragmentForResult but launches through this fragment's own
     * methods, so the host routes any result back to this fragment.
     */
    public void startFragmentInActivity(Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());

        if (requestCode != 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain launch goes out as a request with code 0. It also passes through the host's
        // startActivityFromFragment, which in LegacyFragmentActivity applies the animType
        // transition.
        super.startActivityForResult(intent, 0);
    }

    /**
     * start fragment in home view tab. raise exception when the intent has no component
     */
    public void startHomeTab(Intent intent, String tabTag) {
        startHomeTabForResult(intent, 0, tabTag);
    }

    /**
     * Drops the explicit component and addresses the intent by action and package, so the system
     * resolves whichever activity declares that action. A null or empty tabTag becomes tabHome.
     */
    public void startHomeTabForResult(Intent intent, int requestCode, String tabTag) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        if (TextUtils.isEmpty(tabTag)) {
            tabTag = "tabHome";
        }
        intent.setComponent(null);
        intent.setPackage(componentName.getPackageName());
        intent.setAction("com.elnoren.mobile.common.FragmentWithHomeBottomActivity");
        intent.putExtra("fragment", componentName.getClassName());
        intent.putExtra("tabTag", tabTag);
        if (requestCode != 0) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            getActivity().startActivity(intent);
        }
    }

    // Resource Util
    public int lookupId(String name) {
        return ResourceUtil.getViewId(getActivity(), name);
    }

    public int lookupStringId(String name) {
        return ResourceUtil.getStringId(getActivity(), name);
    }

    public int lookupLayoutId(String name) {
        return ResourceUtil.getLayoutId(getActivity(), name);
    }

    public int lookupDrawableId(String name) {
        return ResourceUtil.getDrawableId(getActivity(), name);
    }

    public int lookupAnimId(String name) {
        return ResourceUtil.getAnimId(getActivity(), name);
    }

    public int lookupColorId(String name) {
        return ResourceUtil.getColorId(getActivity(), name);
    }

    public int lookupDimenId(String name) {
        return ResourceUtil.getDimenId(getActivity(), name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches on the root are consumed by onTouch below, so they don't pass through to views
        // beneath this fragment.
        view.setOnTouchListener(this);
    }

    public void hideKeyboard() {
        // Uses the focused view's window token; nothing happens when no view has focus.
        if (activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showKeyboard(View focus) {
        if (focus == null) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        mgr.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 这里消耗掉 touch
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    protected void onKeyboardShow() {
    }

    protected void onKeyboardHidden() {
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Passes where either bottom is 0 are ignored, because the view had not been laid out.
        // With a threshold of 384, a bottom that moves from 1800 to 1000 shrinks by 800 and counts
        // as shown. The reverse growth counts as hidden, and smaller changes leave the state
        // unchanged.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            keyboardShown = true;
            onKeyboardShow();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
            keyboardShown = false;
            onKeyboardHidden();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the RefWatcher installed in CoreApplication.onCreate.
        CoreApplication.getRefWatcher().watch(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflectively sets the support Fragment's private mChildFragmentManager to null. If
            // the field is missing or inaccessible, the stack trace is printed and detach carries
            // on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return true to receive onBackAction from the host's onBackPressed; the host then skips its
     * default back handling.
     */
    public boolean consumesBack() {
        return false;
    }

    public void onBackAction() {
    }
}
