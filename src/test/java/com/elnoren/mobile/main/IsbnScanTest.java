package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The scan tile's loading screen refuses a code that holds no ISBN, before any lookup. */
@RunWith(RobolectricTestRunner.class)
public class IsbnScanTest {

    @Test
    public void codeWithoutIsbnIsRefused() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setName("ann");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // AppLauncher passes the scanned text as the extra "CaptureIsbn".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureISBNLoading.class)
                .putExtra(CaptureISBNLoading.EXTRA_ISBN, "http://not-a-book.example/x");
        CaptureISBNLoading activity = Robolectric.buildActivity(CaptureISBNLoading.class, intent).setup().get();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
