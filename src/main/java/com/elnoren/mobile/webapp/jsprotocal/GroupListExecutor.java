/*
 * Opens one of three group screens, chosen by the integer "listType" in the JSON. 1 shows a group
 * category fragment inside ContainerFragmentActivity for a newly built category. 2 shows the group
 * market web page in GroupInSupermaketActivity with fixed WebViewerParams. Any other value,
 * including a missing field, which reads as 0, opens GroupListActivity. Malformed JSON or a
 * failure starting a screen is caught and only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupInSupermaketActivity;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.GroupCateFragment;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_OPEN_GROUPLIST")
public class GroupListExecutor extends BaseJsProtocalExecutor {

    public GroupListExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        try {
            JSONObject json = new JSONObject(jsonParams);
            int listType = json.optInt("listType", 0);
            // e.g. {"listType":2} takes the market branch, and {"listType":"1"} also reads as 1,
            // since optInt converts numeric strings.
            if (listType == 1) {
                openNewGroup();
            } else if (listType == 2) {
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setLoadType(1);
                webViewerParams.setTitle("小组");
                webViewerParams.setUrl("http://group.portal.example/app/circle/market");
                webViewerParams.setToolbarType(2);
                openGroupMarket(webViewerParams);
            } else {
                Intent intent = new Intent(activity, GroupListActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a category named "小组" with ispublic 0 and passes it, with isShowTopBar true, in a
     * Bundle under the "data" extra; the container learns which fragment to show from the class
     * name in the "class" extra.
     */
    private void openNewGroup() {
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        if (cate != null) {
            Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
            intent.putExtra("class", GroupCateFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowTopBar", true);
            bundle.putSerializable("cate", cate);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * The params travel as a Parcelable under "webViewerParams" directly in the intent extras,
     * unlike openNewGroup, which nests its Bundle under a single extra.
     */
    private void openGroupMarket(WebViewerParams webViewerParams) {
        Intent intent = new Intent(getActivity(), GroupInSupermaketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams",
                webViewerParams);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
