/*
 * Reads and writes the system screen brightness and its automatic mode through Settings.System,
 * and separately sets a single window's brightness. load takes a snapshot of both settings; the
 * instance setters write the setting and then update that snapshot.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class WindowBrightness {
    public static final int UNSET_BRIGHTNESS = -1;
    /**
     * Written straight to the setting, so they match the platform values for automatic (1) and
     * manual (0) mode.
     */
    public static final int  MODE_AUTO = 1;
    public static final int  MODE_MANUAL = 0;
    public static final int DEFAULT_BRIGHTNESS = 75;
    public static final int MAX_PERCENT = 100;
    public static final int MIN_PERCENT = 0;
    private static final int MAX_BRIGHTNESS = 255;
    private static final int MIN_BRIGHTNESS = 10;

    private Context context;
    private boolean autoMode;
    private int brightness;

    private WindowBrightness(Context context, int brightness, boolean autoMode) {
        this.context = context;
        this.brightness = brightness;
        this.autoMode = autoMode;
    }

    public static WindowBrightness load(Context context) {
        int brightness;
        boolean autoMode;

        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS);
            autoMode = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            // Returns null when either setting is absent, so callers must check before use.
            return null;
        }

        return new WindowBrightness(context, brightness, autoMode);
    }

    public boolean isAutoMode() {
        return this.autoMode;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public void setAutoMode(int mode) {
        // Any other mode value is ignored without writing anything.
        if (mode != MODE_AUTO && mode != MODE_MANUAL) return;

        this.autoMode = (mode == MODE_AUTO);
        Settings.System.putInt(context.getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    public void setBrightness(int percent) {
        int factor = MAX_BRIGHTNESS - MIN_BRIGHTNESS;
        // Maps 0 to 100 percent onto 10 to 255: 50 gives 10 + 245 × 50 / 100 = 132.5, truncated to
        // 132; 0 gives 10 and 100 gives 255. Percent is not clamped.
        int brightness = (int) (MIN_BRIGHTNESS + ((float) factor * percent) / ((float) MAX_PERCENT));
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        this.brightness = brightness;
    }

    public static void setBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Affects only this activity's window, not the system setting.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    public static void setWindowBrightnessScaled(Activity activity, float percent) {
        // Lifts the 0 to 1 fraction so it never falls below 10/255: 0 gives about 0.039, 0.5 gives
        // about 0.52, and 1 stays 1.
        float brightness = percent + (1 - percent) * (10.0f / MAX_BRIGHTNESS);
        setBrightness(activity, brightness);
    }
}
