/*
 * Opens the resource selector in local-select mode and returns the user's picks to the page.
 * handleCall registers resourceCallback with the ResourceSelectManager singleton before starting
 * the selector. The callback serializes the chosen resources with Gson into a selectInfo string
 * and fires it as CLIENT_SELECT_RES. release() unhooks the callback from both this handler and the
 * manager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectCallback;
import com.elnoren.mobile.resource.ResourceSelectManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_SELECT_RES")
public class SelectResHandler extends BaseJsProtocalExecutor {
    private ResourceSelectCallback resourceCallback = new ResourceSelectCallback() {
        @Override
        public void onSelected(List<Resource> lists) {
            // Nothing is sent for a null or empty selection.
            if (lists == null || lists.isEmpty()) {
                return;
            }
            List<Resource> retList = new ArrayList<Resource>();
            retList.addAll(lists);
            try {
                String json = GsonHelper.getInstance().toJson(retList);
                JSONObject j = new JSONObject();
                j.put("selectInfo", json);
                triggerJs("CLIENT_SELECT_RES", j.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SelectResHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Set on each filtered call; 0 when the field is absent.
     */
    private int ignoreEmptyFolder;
    @Override
    public void handleCall(String data) {
        try {
            Intent intent;
            // Blank data opens the selector without category or suffix filters.
            if (StringUtils3.isBlank(data)) {
                intent = ResourceSelectorFragment
                        .createIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false);
            } else {
                List<String> cataids = new ArrayList<>();
                List<String> fileTypes = new ArrayList<>();
                JSONObject j = new JSONObject(data);
                // A missing cataidList leaves jCatas null and the loop throws, so the catch skips
                // opening the selector; suffixList is optional.
                JSONArray jCatas = j.optJSONArray("cataidList");
                for (int i = 0; i < jCatas.length(); i++) {
                    JSONObject aCata = jCatas.optJSONObject(i);
                    String cataid = aCata.optString("cataid");
                    // 100000017 is skipped in the loop and appended afterwards, so it appears
                    // exactly once, after the page's own ids.
                    if (!StringUtils3.isEqual(cataid, "100000017")) {
                        cataids.add(cataid);
                    }
                }
                cataids.add("100000017");
                JSONArray jTypes = j.optJSONArray("suffixList");
                if (jTypes != null) {
                    for (int i = 0; i < jTypes.length(); i++) {
                        JSONObject aType = jTypes.optJSONObject(i);
                        String suffix = aType.optString("suffix");
                        fileTypes.add(suffix);
                    }
                }
                // Example: cataidList [{"cataid":"A"},{"cataid":"100000017"}] with suffixList
                // [{"suffix":"pdf"}] gives cataids [A, 100000017, 100000019] and fileTypes [pdf].
                // With no suffixes, 100000019 is not added unless the page listed it.
                if (fileTypes.size()>0&&!cataids.contains("100000019")) {
                    cataids.add("100000019");
                }
                ignoreEmptyFolder = j.optInt("ignoreEmptyFolder",0);
                // Any non-zero ignoreEmptyFolder becomes false for the showEmpty argument.
                boolean showEmpty = ignoreEmptyFolder==0;
                intent = ResourceSelectorFragment.createFilterIntent(activity,
                        ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(),
                        false,
                        cataids,
                        fileTypes,
                        0,
                        showEmpty);
            }
            // Registered before the selector starts, so picks made there reach this handler's
            // callback.
            ResourceSelectManager.getInstance().setCallback(resourceCallback);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Clears the callback both here and in the manager, so the singleton no longer holds this
        // handler.
        resourceCallback = null;
        ResourceSelectManager.getInstance().setCallback(null);
        super.release();
    }
}
