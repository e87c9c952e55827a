/*
 * Base fragment-hosting activity with the same lifecycle bookkeeping as LegacyActivity: the live
 * and resumed sets, foreground tracking, analytics, saved brightness and animType transitions.
 * Activity results are forwarded to every fragment. A RESULT_TO_MAIN_PAGE result finishes each
 * activity it reaches and passes the result on, until the main tab activity takes it and switches
 * tab. Back presses go first to a LegacyFragment that consumes back, and the root view's layout
 * changes are watched for the soft keyboard.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.util.AppActions;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ForegroundTracker;
import com.elnoren.core.util.WindowBrightness;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

@Deprecated
public class LegacyFragmentActivity
        extends RoboFragmentActivity
        implements View.OnLayoutChangeListener {
    /**
     * Result code that makes each receiving activity finish and pass it on until the main tab
     * activity takes it; it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_TO_MAIN_PAGE = -3;
    private ForegroundTracker appRunningInBackground = null;
    /**
     * Layout shrink, in pixels, treated as the keyboard. onCreate sets it to a quarter of the
     * screen height, for example 1920 / 4 = 480 px.
     */
    protected int keyHeight = 0;

    /**
     * onActivityResult calls this with the tab tag from a RESULT_TO_MAIN_PAGE result. It does
     * nothing here, so a subclass must override it for the tab to change.
     */
    public void setCurTab(String tag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreApplication) getApplication()).addLiveActivity(this);
        this.appRunningInBackground = ForegroundTracker.getInstance(getApplicationContext());
        appRunningInBackground.start();
        keyHeight = DensityUtil.getScreenHeight(this) / 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CoreApplication) getApplication()).removeLiveActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 根据设置的亮度改变屏幕亮度
        float brightness = AppActions.getSavedBrightness(this);
        if (brightness >= 0) {
            WindowBrightness.setBrightness(this, brightness);
        }
        appRunningInBackground.enterForeground();

        // The content frame's first child is the view set by setContentView, and is null if none
        // has been set yet.
        View rootView = getRootView();
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        appRunningInBackground.enterBackground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        // The manager's list can be null or contain null entries, so both are checked. Each
        // fragment sees every result, including ones it did not request.
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    f.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (resultCode == RESULT_TO_MAIN_PAGE) {
            // Only an activity named package + ".main.ui.MainTabActivity" ends the chain. For
            // package com.example that is com.example.main.ui.MainTabActivity, which switches tab
            // when the tag is non-empty and stays open.
            if ((getPackageName() + ".main.ui.MainTabActivity").equals(getClass().getName())) {
                String tag = null;
                if (data != null) {
                    tag = data.getStringExtra("tag");
                    if (!TextUtils.isEmpty(tag)) {
                        setCurTab(tag);
                    }
                }
                return;
            }
            // Any other activity returns the same code and data to its caller and finishes, so the
            // chain unwinds one activity per step.
            this.setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments that consume back get onBackAction, and the activity then skips its default
        // back handling.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                // Fragments are asked in list order, and only the first one that consumes back
                // gets onBackAction.
                if (f != null && f instanceof LegacyFragment) {
                    LegacyFragment cf = (LegacyFragment) f;
                    if (cf.consumesBack()) {
                        cf.onBackAction();
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close transition from animType, with 2 as the default,
        // applies to this finish.
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forClose(getIntent().getIntExtra("animType", 2));
        if (animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CoreApplication) getApplication()).addResumedActivity(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((CoreApplication) getApplication()).removeResumedActivity(this);
        // Closes any soft keyboard open for the focused view whenever the activity pauses.
        hideKeyboard();
        MobclickAgent.onPause(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forOpen(intent.getIntExtra("animType", 2));
        if (animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Uses super so that this class's startActivityForResult override does not apply a second
        // transition on top of the one below.
        super.startActivityForResult(intent, 0);
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forOpen(intent.getIntExtra("animType", 2));
        if (animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Launches made by support fragments arrive here, so they get the animType transition too.
        super.startActivityFromFragment(fragment, intent, requestCode);
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forOpen(intent.getIntExtra("animType", 2));
        if (animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    /**
     * start fragment without tab. raise exception when the intent has no component
     */
    public void startFragment(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // Retargets the intent at FragmentContainerActivity in the component's package and passes
        // the fragment class name in the fragment extra.
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        startActivity(intent);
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
        startActivityForResult(intent, requestCode);
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager m = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT, unlike the forced show in LegacyFragment, lets the system close the
        // keyboard on its own.
        m.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private View getRootView() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    // Resource Util
    public int getId(String name) {
        return ResourceUtil.getViewId(this, name);
    }

    public int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(this, name);
    }

    public int getStringId(String name) {
        return ResourceUtil.getStringId(this, name);
    }

    public int getDrawableId(String name) {
        return ResourceUtil.getDrawableId(this, name);
    }

    public int getAnimId(String name) {
        return ResourceUtil.getAnimId(this, name);
    }

    public int getColorId(String name) {
        return ResourceUtil.getColorId(this, name);
    }

    public int getDimenId(String name) {
        return ResourceUtil.getDimenId(this, name);
    }

    @Override
    public void onLayoutChange(View vew, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Same test as LegacyFragment's but with the keyHeight threshold. No shown or hidden state
        // is stored, so subclasses only get the two callbacks.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            onKeyboardShow();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            onKeyboardHiden();
        }
    }

    protected void onKeyboardShow() {
    }

    protected void onKeyboardHiden() {
    }

}
