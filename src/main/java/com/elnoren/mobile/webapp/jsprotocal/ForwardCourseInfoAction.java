/*
 * Handles FORWORD_COURSE_INFO. It parses the JSON into a CourseInfoBean with Gson, wraps it in a
 * SourceData with source type 21 and passes it to ForwardLauncher.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.forward.ForwardLauncher;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "FORWORD_COURSE_INFO")
public class ForwardCourseInfoAction extends BaseJsProtocalExecutor {

    public ForwardCourseInfoAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonData) {
        // Gson fills bean fields by matching names in the payload and ignores keys that have no
        // matching field.
        CourseInfoBean courseInfoBean = GsonHelper.getInstance().fromJson(jsonData, CourseInfoBean .class);
        SourceData d = new SourceData();
        d.setSourceType(21);
        d.setCourseInfoBean(courseInfoBean);
        ForwardLauncher.launch(activity, d);

    }
}
