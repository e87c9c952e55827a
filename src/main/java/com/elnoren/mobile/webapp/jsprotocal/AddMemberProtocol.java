/*
 * Opens the add-student screen for a course when the page asks for it, and reloads the page when
 * that screen returns RESULT_OK. handleCall parses the payload and builds a Bundle of class,
 * course, member type and verification options. It then starts AddStudentActivity for a result.
 * The host must forward onActivityResult here so the request code can be matched.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_ADD_MEMBER")
public class AddMemberProtocol extends BaseJsProtocalExecutor {

    /**
     * Request code that pairs the startActivityForResult call below with the check in
     * onActivityResult.
     */
    private static final int ADD_MEMBER_REQUEST_CODE = 0x0000FFE8;

    /**
     * These hold the same activity and client passed to the super constructor; they are used to
     * start the screen and to reload the page.
     */
    private Activity hostActivity;
    private WebClient client;

    public AddMemberProtocol(Activity hostActivity, WebClient client) {
        super(hostActivity, client);
        this.hostActivity = hostActivity;
        this.client = client;
    }

    @Override
    public void handleCall(String data) {
            showAddMemberPage(data);
    }

    private void showAddMemberPage(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Only showType 1 does anything. Type 0, which is also the default when the key is
            // missing, returns at once, and any other value falls through with no action.
            int showType = object.optInt("showType", 0);
            if (showType == 0) {
                return;
            } else if (showType == 1) {
                JSONObject objectData = object.optJSONObject("data");
                if (objectData == null) return;
                String classId = objectData.optString("classId");
                String courseId = objectData.optString("courseId");

                boolean needVerification = objectData.optBoolean("needVerification");

                int memberType = objectData.optInt("memberType");

                // A course id is required, while an empty classId is still passed on.
                if (StringUtils3.isEmpty(courseId)) return;

                Bundle args = new Bundle();
                args.putString("classId", classId);
                args.putString("courseId", courseId);
                args.putInt("memberType", memberType);
                args.putBoolean("needVerification", needVerification);
                // "chooseGroup" is only put when verification is needed; otherwise the key is
                // absent from the bundle.
                if (needVerification) {
                    args.putBoolean("chooseGroup", true);
                }
                args.putString("title", hostActivity.getString(R.string.pcenter_notes_group_new_member));

                Intent intent = new Intent(hostActivity, AddStudentActivity.class);
                intent.putExtra("args", args);
                hostActivity.startActivityForResult(intent, ADD_MEMBER_REQUEST_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the page as it is.
        if (requestCode == ADD_MEMBER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            client.reload();
        }
    }
}
