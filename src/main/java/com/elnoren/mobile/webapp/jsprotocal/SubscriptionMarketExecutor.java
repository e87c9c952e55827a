/*
 * Opens the resource market. An empty call opens ResourceMarketActivity. A call with "hasSubItem"
 * 1 and a positive "folderId" opens that folder as a ResourceFolderFragment inside
 * FragmentContainerActivity, sliding in from the right. Any other non-empty input, or bad JSON,
 * opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.market.ResourceFolderFragment;
import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_SUBSCRIPTION_MARKET")
public class SubscriptionMarketExecutor extends BaseJsProtocalExecutor {

    public SubscriptionMarketExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        if (StringUtils3.isEmpty(jsonParams)) {
            activity.startActivity(new Intent(activity, ResourceMarketActivity.class));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                int hasSubItem = jsonObject.optInt("hasSubItem");
                if (hasSubItem == 1) {
                    String folderName = jsonObject.optString("folderName");
                    int folderId = jsonObject.optInt("folderId");
                    // folderId is read as an int and widened to long for the URL; 0 from a missing
                    // key, or any negative id, opens nothing.
                    if (folderId > 0) {
                        Intent intent = new Intent(activity, FragmentContainerActivity.class);
                        intent.putExtra("url", ApiUrls.getMarketFolderUrl(activity, (long) folderId));
                        intent.putExtra("title", folderName);
                        // The container learns which fragment to build from its class name, and
                        // gets the folder URL and title as extras.
                        intent.putExtra("fragment", ResourceFolderFragment.class.getName());
                        activity.startActivity(intent);
                        // The transition is set right after startActivity so that it applies to
                        // the screen just started.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
