/*
 * Turns a cxstudy login link into an intent for ThirdPartyLoginActivity; JumpActivity and
 * SplashActivity both call it.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.gartetor.util.StringUtils3;

public class LoginLinkIntents {
    public static Intent buildLoginIntent(Context context, Uri linkUri) {
        if (linkUri == null) {
            return null;
        }

        String scheme = linkUri.getScheme();
        String target = linkUri.toString();

        if (StringUtils3.isEmpty(scheme)) {
            return null;
        }

        Intent linkIntent = null;
        switch (scheme) {
            case JumpActivity.CX_STUDY_SCHEME: // cxstudy://cxstudy/login?...
                String cxStudyLoginPrefix = JumpActivity.CX_STUDY_SCHEME + "://cxstudy/login?";
                if (target.startsWith(cxStudyLoginPrefix)) {
                    String params = target.substring(cxStudyLoginPrefix.length());
                    linkIntent = new Intent(context, ThirdPartyLoginActivity.class);
                    linkIntent.putExtra("params", params);
                }
                break;
        }
        return linkIntent;
    }
}
