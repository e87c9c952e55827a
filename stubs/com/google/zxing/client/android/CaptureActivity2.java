// Stand-in for the app's fork of the ZXing Android client: com.google.zxing.client.android.CaptureActivity2, the
// barcode scanning screen. There is no camera scanner here: the screen is empty and returns no result.
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity2 extends Activity {
}
