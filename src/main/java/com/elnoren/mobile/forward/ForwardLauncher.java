package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the forward flow (ForwardActivity) for a SourceData: what is forwarded and its source
 * type. start, forward and launch all open the same screen, from any context.
 */
public class ForwardLauncher {

    public static void start(Context context, SourceData sourceData) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra(ForwardActivity.EXTRA_SOURCE_DATA, sourceData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void forward(Context context, SourceData sourceData) {
        start(context, sourceData);
    }

    public static void launch(Activity activity, SourceData sourceData) {
        start(activity, sourceData);
    }
}
