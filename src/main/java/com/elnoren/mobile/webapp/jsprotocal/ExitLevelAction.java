/*
 * Closes a given number of stacked pages for the CLIENT_EXIT_LEVEL call. The page receiving the
 * call finishes, and when more pages must close it returns the remaining count in its result. Each
 * page beneath picks up the count in onActivityResult, lowers it by one and finishes in turn until
 * the count reaches zero.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_EXIT_LEVEL")
public class ExitLevelAction extends BaseJsProtocalExecutor {
    // Remaining pages to close, handed back down the stack in each result (not kept past the pages that close)
    private static final String EXTRA_LEVEL = "exitLevel";

    public ExitLevelAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonData) {
        handleLevel(jsonData);
    }

    public void handleLevel(String jsonData) {
        // Nothing happens on a page that is already finishing or on MainTabActivity, so the chain
        // stops at the main tabs.
        if (ActivityUtils.isFinishing(activity)) return;

        if (activity instanceof MainTabActivity) return;
        int level = 0;
        try {
            if (!StringUtils3.isEmpty(jsonData)) {
                JSONObject object = new JSONObject(jsonData);
                // A missing, empty or malformed payload leaves level at 0, and so does a payload
                // without a level key; each of these closes only this page.
                level = object.optInt("level", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: level 3 finishes this page with exitLevel 2. The page below finishes with 1,
        // the next finishes with 0, and the one after that stops, so three pages close in all.
        if (level > 1) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_LEVEL, level - 1));
            activity.finish();
            return;
        }
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under the request code checked here pass the count on, and a count of 0
        // ends the chain.
        if (requestCode == 20565 && resultCode == Activity.RESULT_OK && data != null) {
            int currentLevel = data.getIntExtra(EXTRA_LEVEL, 0);
            if (currentLevel > 0) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_LEVEL, currentLevel - 1));
                activity.finish();
            }
        }
    }

}
