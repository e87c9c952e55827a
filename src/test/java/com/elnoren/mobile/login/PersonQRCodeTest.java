/*
 * Robolectric tests for the personal QR code screen. With a user signed in, the screen shows the
 * nickname and unit name and a QR bitmap of the user id, which the first test checks by decoding
 * the bitmap with ZXing. The layout must keep the code inside the window. With no session, the
 * screen shows a toast and finishes. LoginSession is a singleton shared by every test, so each
 * test sets its own sign-in state before building the activity.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.PersonQRCodeActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My QR code: it encodes my user id; nobody signed in, no code. */
@RunWith(RobolectricTestRunner.class)
public class PersonQRCodeTest {

    @Test
    public void codeCarriesMyUid() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("1234");
        user.setNickName("Ann");
        UnitInfo unit = new UnitInfo();
        unit.setName("Unit");
        // The login has to come before the activity is built, because setup() runs onCreate, which
        // is where the screen gets its user and unit.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, unit);

        PersonQRCodeActivity activity = Robolectric.buildActivity(PersonQRCodeActivity.class).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tvGroupName)).getText().toString());
        assertEquals("Unit", ((TextView) activity.findViewById(R.id.tvUnitName)).getText().toString());
        // The cast expects a BitmapDrawable; any other drawable type would throw
        // ClassCastException and fail the test.
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // The stride equals the width, so the pixels fill the array row by row with no gaps, as
        // RGBLuminanceSource expects.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the ARGB luminance into black and white; decode throws if it finds
        // no QR code, which also fails the test.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("1234", new QRCodeReader().decode(image).getText());
    }

    /** J14: the card's avatar took the whole screen and pushed my QR code below its bottom. */
    @Test
    public void codeShowsOnTheScreen() {
        UserInfo user = new UserInfo();
        user.setId("1234");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, new UnitInfo());

        // visible() attaches the window so that layout runs; without it the view heights would
        // stay 0.
        PersonQRCodeActivity activity = Robolectric.buildActivity(PersonQRCodeActivity.class).setup().visible().get();
        ImageView code = (ImageView) activity.findViewById(R.id.ivQRCode);
        assertTrue(code.getHeight() > 0);
        // The image's bottom edge must lie within the decor view's height, so the code is not
        // pushed off the screen.
        assertTrue(code.getBottom() <= activity.getWindow().getDecorView().getHeight());
    }

    @Test
    public void nobodySignedInGoesBack() {
        // Logging out clears any session that an earlier test left in the shared singleton.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        PersonQRCodeActivity activity = Robolectric.buildActivity(PersonQRCodeActivity.class).setup().get();
        // This is the not-signed-in toast text that the screen shows.
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
