package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J100: the wallet opens as a fresh (time-stamped) page of the back end in the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void opensTheWalletPage() throws Exception {
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WalletLauncher.openWallet(activity);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        WebViewerParams params = opened.<WebViewerParams>getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().startsWith(ApiUrls.getWalletUrl() + "?_st="));
        assertEquals("钱包", params.getTitle());
        assertEquals(1, params.getUseClientTool());
        server.stop();
    }
}
