/*
 * Starts a stub back end and points the app's server property at it. It then taps the Mine-tab row
 * 钱包 and checks the web viewer intent: the URL is the wallet URL plus a `_st` query parameter, the
 * title is 钱包 and the client-tool flag is 1.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J100: Mine's 钱包 opens the wallet as a fresh (time-stamped) page of the back end in the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void opensTheWalletPage() throws Exception {
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        // The property is set before the tap and before getWalletUrl is read, so the tapped row
        // and the expected prefix come from the same server setting.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        Intent opened = MineTabRows.tap("钱包", WebAppViewerActivity.class);
        WebViewerParams params = opened.<WebViewerParams>getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().startsWith(ApiUrls.getWalletUrl() + "?_st="));
        assertEquals("钱包", params.getTitle());
        assertEquals(1, params.getUseClientTool());
        server.stop();
    }
}
