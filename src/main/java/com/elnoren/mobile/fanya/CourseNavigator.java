/*
 * Opens a course screen from a JSON string that describes the course. openStudentCourse builds a
 * Clazz wrapping a Course and starts StudentCourseActivity. openTeacherCourse delegates to
 * openCourseActivity, which builds only a Course and starts either the knowledge activity or
 * TeacherCourseActivity. Both paths strip any prefix ending in "_fy_" from ids and, unless the
 * course is a mirror, clear the global ServerConfig URLs before starting the activity. Malformed
 * JSON is caught and printed, and then no activity is started.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.gartetor.util.StringUtils3;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程跳转
 */

public class CourseNavigator {
    /**
     * 学生的课程
     */
    public static void openStudentCourse(final Context context, String data) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // optString yields an empty string for a missing key, so an absent id passes through
            // as empty and skips the prefix stripping below.
            String classId = jsonObj.optString("classid");
            String courseId = jsonObj.optString("courseid");
            String bbsid = jsonObj.optString("bbsid");
            String coursename = jsonObj.optString("coursename");
            String teacherfactor = jsonObj.optString("teacherfactor");
            String imageUrl = jsonObj.optString("imageUrl");
            int isthirdaq = jsonObj.optInt("isthirdaq");
            clazz.id = classId;
            clazz.isthirdaq = isthirdaq;
            if (!StringUtils3.isEmpty(classId)) {
                // Keeps only the text after the marker: "abc_fy_123" gives idx 3 and substring(7)
                // = "123"; a class id with the marker also forces isthirdaq to 0, whatever the
                // JSON said.
                int idx = classId.indexOf("_fy_");
                if (idx > -1) {
                    String cid = classId.substring(idx + 4);
                    clazz.id = cid;
                    clazz.isthirdaq = 0;
                }
            }
            clazz.bbsid = bbsid;
            course.id = courseId;
            if (!StringUtils3.isEmpty(courseId)) {
                int idx = courseId.indexOf("_fy_");
                if (idx > -1) {
                    String cid = courseId.substring(idx + 4);
                    course.id = cid;
                }
            }

            // A missing isMirror counts as 0, so only an explicit 1 keeps the current server URLs.
            int isMirror = jsonObj.optInt("isMirror", 0);
            course.isMirror = isMirror;
            if (course.isMirror != 1) {
                // 非镜像课程时重置服务器地址
                ServerConfig.setUrls(null, null, null, null, null, null);
            }

            course.name = coursename;
            course.imageurl = imageUrl;
            course.teacherfactor = teacherfactor;

            clazz.course = course;
            Intent intent = new Intent(context, StudentCourseActivity.class);
            // The cast selects the Serializable overload of putExtra under the key "clazz".
            intent.putExtra("clazz", (Serializable) clazz);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 老师的课程
     */
    public static void openTeacherCourse(final Context context, String data) {
        openCourseActivity(context, data, false);
    }
    /**
     * isKnowledge chooses the target: true opens TeacherCourseKnowledgeActivity, false opens
     * TeacherCourseActivity; unlike the student path, no class id, bbsid or isthirdaq is read.
     */
    public static void openCourseActivity(final Context context, String data, final boolean isKnowledge) {
        Course course = new Course();
        try {
            JSONObject jsonObj = new JSONObject(data);
            String courseId = jsonObj.optString("courseid");
            String coursename = jsonObj.optString("coursename");
            String teacherfactor = jsonObj.optString("teacherfactor");
            String imageUrl = jsonObj.optString("imageUrl");
            course.id = courseId;
            if (!StringUtils3.isEmpty(courseId)) {
                int idx = courseId.indexOf("_fy_");
                if (idx > -1) {
                    String cid = courseId.substring(idx + 4);
                    course.id = cid;
                }
            }
            int isMirror = jsonObj.optInt("isMirror", 0);
            course.isMirror = isMirror;
            if (course.isMirror != 1) {
                // 非镜像课程时重置服务器地址
                ServerConfig.setUrls(null, null, null, null, null, null);
            }

            course.name = coursename;
            course.imageurl = imageUrl;
            course.teacherfactor = teacherfactor;
            Intent intent = null;

            if (isKnowledge) {
                intent = new Intent(context, TeacherCourseKnowledgeActivity.class);
            } else {
                intent = new Intent(context, TeacherCourseActivity.class);
            }
            // Passed as a Parcelable under the key "course", unlike the Serializable Clazz of the
            // student path.
            intent.putExtra("course", (Parcelable) course);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
