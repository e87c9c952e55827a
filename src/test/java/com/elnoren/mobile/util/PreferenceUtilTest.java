package com.elnoren.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void storesByTypeAndNullRemoves() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.putValue(context, "count", 3);
        PreferenceUtil.putValue(context, "name", "ann");
        assertEquals(3, PreferenceUtil.getValue(context, "count", 0));
        assertEquals("ann", PreferenceUtil.getValue(context, "name", ""));
        // a default of another type than the stored one yields null
        assertNull(PreferenceUtil.getValue(context, "count", ""));

        PreferenceUtil.putValue(context, "name", null);
        assertFalse(PreferenceUtil.contains2(context, "name"));
    }
}
