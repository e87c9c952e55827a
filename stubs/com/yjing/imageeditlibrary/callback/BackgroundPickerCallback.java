// Stand-in for the image edit library (yjing): com.yjing.imageeditlibrary.callback.BackgroundPickerCallback, how
// the editor asks the app to open its background picker for a result.
package com.yjing.imageeditlibrary.callback;

import android.app.Activity;

public interface BackgroundPickerCallback {
    void openBackgroundPicker(Activity activity, int request);
}
