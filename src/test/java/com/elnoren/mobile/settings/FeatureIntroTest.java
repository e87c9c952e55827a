/*
 * Opens the About screen from the Mine tab's 关于 row and taps its feature row, then builds the
 * intro activity from the intent that tap started. The test checks that the pager holds one page
 * for each drawable in the intro array, that it can reach the last page, and that tapping the
 * close control finishes the activity.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MineTabRows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J90: the About screen (Mine's 关于) opens the feature intro, which pages through the intro pictures and closes. */
@RunWith(RobolectricTestRunner.class)
public class FeatureIntroTest {

    @Test
    public void pagesThroughTheIntroAndCloses() {
        // The intent comes from MineTabRows.tap for the 关于 row, so the screen starts as it would
        // from the Mine tab.
        AboutSuperlibActivity about = Robolectric.buildActivity(AboutSuperlibActivity.class,
                MineTabRows.tap("关于", AboutSuperlibActivity.class)).setup().get();
        about.findViewById(R.id.rlFunction).performClick();
        Intent intro = shadowOf(about).getNextStartedActivity();

        IntroducedFunctionActivity activity = Robolectric.buildActivity(IntroducedFunctionActivity.class, intro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.myContentContainer);
        // The expected page count comes from the drawable array resource, so adding or removing a
        // picture does not break the test.
        int pages = activity.getResources().obtainTypedArray(R.array.introduce_function_drawables).length();
        assertEquals(pages, pager.getAdapter().getCount());
        pager.setCurrentItem(pages - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages - 1, pager.getCurrentItem());

        // The close control is taken as the last child of the pager's grandparent.
        ViewGroup root = (ViewGroup) pager.getParent().getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }
}
