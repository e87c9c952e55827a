package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.PowerManager;

/** A counted partial wake lock that keeps the CPU running while a request is in flight. */
public class WakeLockPhone {
    private final PowerManager.WakeLock wakeLock;

    public WakeLockPhone(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rkcloud:WakeLockPhone");
        wakeLock.setReferenceCounted(true);
    }

    public void wake() {
        wakeLock.acquire();
    }

    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
