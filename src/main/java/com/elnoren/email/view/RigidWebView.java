/*
 * Before Lollipop, smooths size changes on a WebView by delaying any change that arrives within
 * MIN_DELAY_MS of the last one passed to the superclass. A burst of changes schedules the
 * throttle, which later dispatches the latest stored size once. That delayed dispatch also marks
 * the next change to be dropped if it comes too soon. On Lollipop and later, every change goes
 * straight through.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.Clock;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.Throttle;
import com.tencent.smtt.sdk.WebView;

/**
 * Subclass of {@link com.tencent.smtt.sdk.WebView WebView} that throttles rapid size changes.
 */
public class RigidWebView extends WebView {
    private static final String TAG = "RigidWebView.class";
    private static final int MIN_DELAY_MS = 200; // in Ms
    private static final int DELAY_MS = 300;// in Ms
    private static final boolean IS_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private static Handler mainThreadHandler;

    private final Clock clock = Clock.INSTANCE;
    /**
     * This is built during construction, which is why getMainThreadHandler is static and creates
     * the shared handler on first use.
     */
    private final Throttle delayedSizeTask = new Throttle(getClass().getName(), new Runnable() {
        @Override
        public void run() {
            applyPendingSize();
        }
    }, getMainThreadHandler(), MIN_DELAY_MS, DELAY_MS);

    /**
     * These always hold the newest requested size, so a delayed dispatch reports that size rather
     * than the one that started the burst.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Starting at -1 makes the first change count as not bursting, so it applies at once.
     */
    private long lastSizeChangeTime = -1;
    private boolean ignoreNextSizeChange;

    public RigidWebView(Context context) {
        super(context);
    }

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (IS_LOLLIPOP) {
            // Workaround is not enabled on Lollipop and later.
            super.onSizeChanged(w, h, ow, oh);
            return;
        }
        lastWidth = w;
        lastHeight = h;
        // Example: a change applied at t=1000 records that time. A change at t=1150 is 150 ms
        // later, which is under 200, so it is scheduled instead; a change at t=1300 would apply at
        // once.
        boolean bursting = (clock.now() - lastSizeChangeTime) < MIN_DELAY_MS;

        // applyPendingSize sets this flag. It drops one follow-up change that arrives within
        // MIN_DELAY_MS of the delayed dispatch; a later change clears the flag and is handled
        // normally.
        if (ignoreNextSizeChange) {
            ignoreNextSizeChange = false;

            if (bursting) {
                if (AppConfig.isDebug()) {
                    LogUtils2.d(TAG, "Supressing size change in RigidWebView");
                }
                return;
            }
        }

        if (bursting) {
            delayedSizeTask.schedule();
        } else {
            superSizeChanged(ow, oh);
        }
    }

    private void superSizeChanged(int ow, int oh) {
        super.onSizeChanged(lastWidth, lastHeight, ow, oh);
        lastSizeChangeTime = clock.now();
    }

    private void applyPendingSize() {
        ignoreNextSizeChange = true;
        // The current width and height are passed as the old size, while the new size comes from
        // lastWidth and lastHeight.
        superSizeChanged(getWidth(), getHeight());
    }

    public static Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mainThreadHandler;
    }
}
