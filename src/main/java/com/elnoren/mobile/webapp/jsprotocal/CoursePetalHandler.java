/*
 * Shows a course petal dialog for the page. handleCall parses the same JSON twice: once into
 * MoocStaticData from the petalInfo array and userInfo.uid, and once for the isTeamTeacher flag.
 * It opens a PetalDialog only when the first parse succeeded. The dialog is registered with
 * DialogManager, and its refresh callback fires CLIENT_REFRESH_EVENT back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.fanya.flower.PetalDialog;
import com.elnoren.mobile.fanya.flower.model.MoocStaticData;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示课程花瓣
 */

@ApiInfo(name = "CLIENT_SHOW_COURSE_PETAL")
public class CoursePetalHandler extends BaseJsProtocalExecutor {

    public CoursePetalHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Empty input returns before any parsing.
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        MoocStaticData moocStaticData = parsePetalData(data);
        boolean isTeamTeacher = parseIsTeamTeacher(data);
        if (moocStaticData != null) {
            showPetalDialog(moocStaticData, isTeamTeacher);
        }
    }

    /**
     * Builds one MoocStaticDataItem per petalInfo entry; absent numeric fields read as 0 and
     * absent strings as empty. A missing petalInfo array, an entry that is not an object or a
     * missing userInfo object throws, and the catch returns null so no dialog appears.
     */
    private MoocStaticData parsePetalData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            MoocStaticData moocStaticData = new MoocStaticData();
            JSONArray x = json.getJSONArray("petalInfo");
            List<MoocStaticDataItem> dataItems = new ArrayList<>();
            for (int i = 0; i < x.length(); i++) {
                MoocStaticDataItem item = new MoocStaticDataItem();
                JSONObject jsonObject = x.getJSONObject(i);
                item.setId(jsonObject.optInt("id"));
                item.setAddScore(jsonObject.optInt("addScore"));
                item.setScore(jsonObject.optInt("score"));
                item.setType(jsonObject.optInt("type"));
                item.setUid(jsonObject.optString("uid"));
                item.setClassId(jsonObject.optString("classId"));
                dataItems.add(item);
            }
            moocStaticData.setDataItems(dataItems);
            moocStaticData.setUid(json.optJSONObject("userInfo").optString("uid"));
            return moocStaticData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean parseIsTeamTeacher(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // An absent isTeamTeacher yields false, and JSON that cannot be parsed also gives
            // false through the catch.
            return json.optBoolean("isTeamTeacher");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showPetalDialog(MoocStaticData moocStaticData, boolean isTeamTeacher) {
        PetalDialog dialog = new PetalDialog(activity);
        dialog.bindPetals(moocStaticData.getDataItems(), isTeamTeacher);
        dialog.setListener(new PetalDialog.PetalDialogListener() {
            @Override
            public void onRefresh() {
                // 通知h5刷新界面
                if (webClient != null) {
                    // Guarded because webClient may be null, in which case the refresh is dropped.
                    webClient.fireEvent("CLIENT_REFRESH_EVENT");
                }
            }
        });
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }
}
