/*
 * Hosts WifiSendFragment in the layout's content container and plays custom animations when the
 * screen closes.
 */
package com.elnoren.bookshelf.wifi;

import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.core.ResourceUtil;

public class WifiSendActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "wifi_send_activity"));
        // A rebuilt screen keeps the fragment the FragmentManager restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(ResourceUtil.getViewId(this, "content"), new WifiSendFragment(), "WIFI_SEND").commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the transition applies to this closing screen; the fragment's
        // back button reaches here through getActivity().finish().
        overridePendingTransition(ResourceUtil.getResourceId(this, "anim", "scale_in_left"), ResourceUtil.getResourceId(this, "anim", "slide_out_right"));
    }

}
