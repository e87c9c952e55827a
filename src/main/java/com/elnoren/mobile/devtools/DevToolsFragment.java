/*
 * Builds a plain text report from the package manager, the Build constants, the display metrics
 * and the login session, then shows it in a selectable TextView inside a ScrollView, all made in
 * code without a layout file.
 */
package com.elnoren.mobile.devtools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;

/**
 * Developer information for bug reports: the app version, the device and screen, and the signed-in
 * user's ids.
 */
public class DevToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        StringBuilder info = new StringBuilder();
        try {
            // Flag 0 asks only for the basic package info, which is enough for versionName and
            // versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.append("应用：").append(context.getPackageName()).append(' ')
                    .append(packageInfo.versionName).append(" (").append(packageInfo.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the line still names the package, only without a version.
            info.append("应用：").append(context.getPackageName()).append('\n');
        }
        // Manufacturer, model, Android release and SDK level are read from the Build constants,
        // with no permission needed.
        info.append("设备：").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append("，Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height are in raw pixels; density is the scale factor from dp to pixels.
        info.append("屏幕：").append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                .append("，density ").append(metrics.density).append('\n');
        UserInfo user = LoginSession.getInstance(context).getUser();
        // When the session returns no user, the user line is left out and the rest of the report
        // still shows.
        if (user != null) {
            info.append("用户：").append(user.getName()).append("，uid ").append(user.getId())
                    .append("，puid ").append(user.getPuid()).append("，单位 ").append(user.getUnitId()).append('\n');
        }

        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        // Selectable text lets the report be copied into a bug report.
        textView.setTextIsSelectable(true);
        textView.setText(info);
        // The ScrollView keeps a long report readable on small screens.
        scrollView.addView(textView);
        return scrollView;
    }
}
