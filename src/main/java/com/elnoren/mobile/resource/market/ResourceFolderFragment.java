package com.elnoren.mobile.resource.market;

import android.os.Bundle;

import com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketFragment;

/**
 * The resources of one subscription-market folder (argument "url", from
 * ApiUrls.getMarketFolderUrl, and "title"): a folder holds channels and apps, so it is read with
 * isCata 0 unless the arguments say otherwise.
 */
public class ResourceFolderFragment extends SubscribeMarketFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (!args.containsKey("isCata")) {
            args.putInt("isCata", 0);
        }
        String title = args.getString("title");
        if (title != null) {
            getActivity().setTitle(title);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
