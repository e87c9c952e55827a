package com.elnoren.mobile.resource.market;

import android.os.Bundle;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;

/**
 * The subscription market's top level (CLIENT_SUBSCRIPTION_MARKET without parameters): the
 * market folder 0 shown by ResourceFolderFragment, as SubscriptionMarketExecutor does for a
 * sub-folder.
 */
public class ResourceMarketActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ApiUrls.getMarketFolderUrl(this, 0L));
        getIntent().putExtra("title", "订阅市场");
        getIntent().putExtra("fragment", ResourceFolderFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
