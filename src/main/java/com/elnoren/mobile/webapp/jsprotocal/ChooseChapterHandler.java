/*
 * Serves a page request to pick a course chapter. The JSON's courseId and courseTitle fill a
 * Course, which is passed as the "course" extra to CourseChapterSelectorActivity, started for a
 * result. When that result comes back, onActivityResult passes a successful selection on as the
 * host activity's own result and then closes the host.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_LESSON_CHOOSECHPATER")
public class ChooseChapterHandler extends BaseJsProtocalExecutor {
    /**
     * Request code 0x1234 (4660) lets onActivityResult tell this handler's result apart from
     * others.
     */
    private static final int REQUEST_CHOOSE_CHAPTER = 0x1234;

    public ChooseChapterHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        JSONObject j = null;
        try {
            j = new JSONObject(data);
            String courseId = j.optString("courseId", "");
            String courseTitle = j.optString("courseTitle");
            Course course = new Course();
            course.id = courseId;
            course.name = courseTitle;
            Intent intent = new Intent(getActivity(), CourseChapterSelectorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("course", course);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_CHOOSE_CHAPTER);
        } catch (Exception e) {
            // Malformed JSON lands here, and no selector is started.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_CHAPTER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    activity.setResult(Activity.RESULT_OK, data);
                }
            }
            // The host finishes for this request code whatever the outcome; on cancel or with no
            // data it closes without setting RESULT_OK.
            activity.finish();
        }
    }
}
