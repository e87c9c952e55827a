/*
 * Shows a rationale dialog that can send the user to the app's system settings page for a
 * permission, reporting back through a PermissionCallback. Activity and Fragment callers share one
 * path: the caller is resolved to an Activity, a stored per-permission flag in PreferenceUtil is
 * checked, and only then is the dialog built. The settings page is started from the original
 * caller with the given request code, so the result returns to that caller. Choosing cancel with
 * the cb_dont_ask box ticked stores 0, which makes later calls skip the dialog.
 */
package com.elnoren.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

public class PermissionHelper {

    public interface PermissionCallback {
        /**
         * Called after the settings page has been started from the positive button.
         */
        void onSettingsRedirect(String permission);
        /**
         * Called whenever the flow ends without going to settings: no Activity, empty permission,
         * a stored 0 flag, or the cancel button.
         */
        void onPermissionResult(String permission);
    }

    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode, PermissionCallback callback) {
        requestPermissionInternal(activity, permission, rationale, requestCode, callback);
    }

    public static void requestPermission(Fragment fragment, String permission, String rationale, int requestCode, PermissionCallback callback) {
        requestPermissionInternal(fragment, permission, rationale, requestCode, callback);
    }

    @MainThread
    private static void requestPermissionInternal(Object caller, String permission, String rationale, final int requestCode, final PermissionCallback callback) {
        final Activity activity = resolveActivity(caller);

        // A detached Fragment gives a null Activity; the flow then ends at once with
        // onPermissionResult.
        if (activity == null || StringUtils3.isEmpty(permission)) {
            if (callback != null) {
                callback.onPermissionResult(permission);
            }
            return;
        }

        // The permission string itself is the preference key; a missing key reads as -1, so the
        // dialog keeps showing until cancel with the box ticked has written 0.
        int storedState = getStoredPermissionState(activity, permission);
        if (storedState == 0) {
            if (callback != null) {
                callback.onPermissionResult(permission);
            }
            return;
        }

        final View dialogView = LayoutInflater.from(activity).
                inflate(R.layout.dialog_ask_permission, null);

        TextView tvRationale = (TextView) dialogView.findViewById(R.id.tv_rationale);
        tvRationale.setText(rationale);
        final CheckBox box = (CheckBox) dialogView.findViewById(R.id.cb_dont_ask);
        // Back presses and outside taps can't dismiss the dialog, so each showing ends in one of
        // the two button handlers and thus in one callback.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_settings)
                .setView(dialogView)
                .setPositiveButton(R.string.public_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startSettingsForResult(caller, intent, requestCode); // 以此打开 Activity 可以在 onActivityResult() 获得返回结果
                        if (callback != null) {
                            callback.onSettingsRedirect(permission);
                        }
                    }
                })
                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (box.isChecked()) {
                            resetPermissionState(activity, permission);
                        }
                        if (callback != null) {
                            callback.onPermissionResult(permission);
                        }
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private static int getStoredPermissionState(Context context, String permission) {
        return PreferenceUtil.getInt2(context, permission, -1);
    }

    private static void resetPermissionState(Context context, String permission) {
        PreferenceUtil.putInt2(context, permission, 0);
    }

    /**
     * Handles Activity, support Fragment and platform Fragment; any other caller yields null.
     */
    private static Activity resolveActivity(@NonNull Object caller) {
        Activity activity = null;
        if (caller instanceof Activity) {
            activity = (Activity) caller;
        } else if (caller instanceof Fragment) {
            Fragment fragment = (Fragment) caller;
            activity = fragment.getActivity();
        } else if (caller instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) caller;
            activity = fragment.getActivity();
        }
        return activity;
    }

    /**
     * Dispatches on the same three caller kinds as resolveActivity, so a caller that got this far
     * always matches one branch.
     */
    private static void startSettingsForResult(@NonNull Object caller, Intent intent, int requestCode) {
        if (caller instanceof Activity) {
            ((Activity) caller).startActivityForResult(intent, requestCode);
        } else if (caller instanceof Fragment) {
            ((Fragment) caller).startActivityForResult(intent, requestCode);
        } else if (caller instanceof android.app.Fragment) {
            ((android.app.Fragment) caller).startActivityForResult(intent, requestCode);
        }
    }

}
