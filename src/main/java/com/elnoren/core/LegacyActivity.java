/*
 * Base activity that keeps itself in CoreApplication's live set for its whole lifetime, and in the
 * resumed set while resumed. It drives the ForegroundTracker from onStart and onStop, reports
 * resume and pause to the analytics agent, and reapplies the saved brightness on each start.
 * Opening and closing an activity plays the transition picked from the intent's animType extra.
 * startFragment sends an intent that names a fragment class to FragmentContainerActivity instead.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.util.AppActions;
import com.elnoren.core.util.ForegroundTracker;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.core.util.WindowBrightness;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboActivity;

@Deprecated
public class LegacyActivity extends RoboActivity {

    /**
     * Field injected by RoboGuice, so create can only be used once injection has happened.
     */
    @Inject private LayoutInflater layoutInflater;
    private ForegroundTracker appRunningInBackground;

    public <T extends View> T view(final int id) {
        return ViewUtils.findView(this, id);
    }

    public <T extends View> T view(View v, final int id) {
        return ViewUtils.findView(v, id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T create(final int layout) {
        // Inflates with no parent and without attaching, so the root's layout params are dropped
        // and the caller must add the view itself.
        return (T) layoutInflater.inflate(layout, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreApplication) getApplication()).addLiveActivity(this);
        // onStart and onStop below tell this tracker when the activity enters and leaves the
        // foreground.
        this.appRunningInBackground = ForegroundTracker.getInstance(getApplicationContext());
        appRunningInBackground.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CoreApplication)getApplication()).removeLiveActivity(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        appRunningInBackground.enterForeground();

        // 根据设置的亮度改变屏幕亮度
        float brightness = AppActions.getSavedBrightness(this);
        if (brightness >= 0) {
            WindowBrightness.setBrightness(this, brightness);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        appRunningInBackground.enterBackground();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that overridePendingTransition applies to this close. An
        // intent without animType uses 2, and a null spec keeps the system's default animation.
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forClose(getIntent().getIntExtra("animType", 2));
        if(animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CoreApplication)getApplication()).addResumedActivity(this);

       MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((CoreApplication)getApplication()).removeResumedActivity(this);

        MobclickAgent.onPause(this);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // super.startActivityForResult must be called first so the override transition applies to
        // the launch just made.
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forOpen(intent.getIntExtra("animType", 2));
        if(animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        AnimationTransitions.AnimationSpec animSpec = AnimationTransitions.forOpen(intent.getIntExtra("animType", 2));
        if(animSpec != null) {
            overridePendingTransition(animSpec.enterAnim, animSpec.exitAnim);
        }
    }

    /**
     * start fragment without tab. raise exception when the intent has no component
     */
    public void startFragment(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if(componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // The component supplies only the package and fragment class name. The intent is
        // retargeted at FragmentContainerActivity in that package, and the class name travels in
        // the fragment extra.
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        startActivity(intent);
    }

    // Resource Util
    public int getId(String name) {
        return ResourceUtil.getViewId(this, name);
    }
    public int getStringId(String str){
        return ResourceUtil.getStringId(this,str);
    }
    public int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(this, name);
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
}
