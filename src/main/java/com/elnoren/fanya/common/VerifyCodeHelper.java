/*
 * Opens the verification-code screen when a server JSON reply carries an error. It copies the
 * error description, the form path, the code field name and the image URL into the intent extras.
 * If refresh is true, the screen is started for a result; otherwise it is started plainly.
 */
package com.elnoren.fanya.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;

import org.json.JSONObject;

public class VerifyCodeHelper {

    private static final int verifyRequestCode = 26744;

    public static void launchVerifyCode(Context context, JSONObject data, boolean refresh) {
        // optString returns "" for a missing key, so a reply without "error" does nothing.
        String error = data.optString("error");

        if (!TextUtils.isEmpty(error)) {
            String description = data.optString("error_description");
            String unlock_form_path = data.optString("unlock_form_path");
            String unlock_form_ucodename = data.optString("unlock_form_ucodename");
            String verify_png_path = data.optString("verify_png_path");

            Intent verifyIntent = new Intent(context, VerifyCodeActivity.class);
            verifyIntent.putExtra("description", description);
            verifyIntent.putExtra("path", unlock_form_path);
            verifyIntent.putExtra("imgUrl", verify_png_path);
            verifyIntent.putExtra("name", unlock_form_ucodename);

            // With refresh true, context must be an Activity or the cast throws
            // ClassCastException; that Activity gets the result in onActivityResult under request
            // code 26744.
            if (refresh) {
                ((Activity) context).startActivityForResult(verifyIntent, verifyRequestCode);
            } else {
                context.startActivity(verifyIntent);
            }
        }

    }

}
