/*
 * Asks AppOpsManager through reflection whether op code 24 is allowed for this app, and reports
 * true only for mode 0, AppOpsManager.MODE_ALLOWED.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public class OverlayPermissionUtil {

    public static boolean isOverlayPermissionGranted(Context context) {
        try {
            Object object = context
                    .getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            // Looks up checkOp(int, int, String) on the runtime class of the service.
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = Integer.valueOf(24);
            // Outside an incoming binder call this returns the app's own uid.
            arrayOfObject[1] = Binder.getCallingUid();
            arrayOfObject[2] = context.getPackageName();
            int m = ((Integer) method.invoke(object, arrayOfObject)).intValue();
            return m == 0;
        } catch (Exception ex) {

        }
        // Reached when checkOp threw or could not be called, so any failure counts as not granted.
        return false;
    }
}
