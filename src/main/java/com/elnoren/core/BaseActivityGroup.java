/*
 * Base activity group that forwards back presses to the child activity its local activity manager
 * reports as current, and reapplies the saved screen brightness each time it starts. Subclasses
 * can stop a child from finishing the group through canFinish. View lookup and name-to-resource-id
 * helpers delegate to ViewUtils and ResourceUtil.
 */
package com.elnoren.core;

import android.app.Activity;
import android.view.View;

import com.elnoren.core.util.AppActions;
import com.elnoren.core.util.WindowBrightness;
import com.elnoren.core.util.ViewUtils;

import roboguice.activity.RoboActivityGroup;

public class BaseActivityGroup extends RoboActivityGroup {

    @Override
    public void onBackPressed() {
        // With no current child the press is dropped, so the group itself never handles back.
        Activity activeActivity = getLocalActivityManager().getCurrentActivity();
        if (activeActivity != null) {
            activeActivity.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 根据设置的亮度改变屏幕亮度
        float brightness = AppActions.getSavedBrightness(this);
        // A negative saved value skips the override and leaves the window brightness as it is.
        if (brightness >= 0) {
            WindowBrightness.setBrightness(this, brightness);
        }
    }

    @Override
    public void finishFromChild(Activity child) {
        // When canFinish returns false, a child's finish request is ignored and the group stays
        // open.
        if (canFinish()) {
            super.finishFromChild(child);
        }
    }

    public <T extends View> T findView(final int id) {
        return ViewUtils.findView(this, id);
    }

    public int lookupId(String name) {
        return ResourceUtil.getViewId(this, name);
    }

    public int lookupStringId(String name) {
        return ResourceUtil.getStringId(this, name);
    }

    public int lookupLayoutId(String name) {
        return ResourceUtil.getLayoutId(this, name);
    }

    public int lookupDrawableId(String name) {
        return ResourceUtil.getDrawableId(this, name);
    }

    public int lookupAnimId(String name) {
        return ResourceUtil.getAnimId(this, name);
    }

    public int lookupColorId(String name) {
        return ResourceUtil.getColorId(this, name);
    }

    public int lookupDimenId(String name) {
        return ResourceUtil.getDimenId(this, name);
    }

    protected boolean canFinish() {
        return true;
    }
}
