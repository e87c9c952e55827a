/*
 * Wraps one AttChatCourse given to the constructor and returns that same reference from getCourse.
 */
package com.elnoren.mobile.chat.event;

import com.elnoren.mobile.chat.AttChatCourse;

public class CourseHolder {
    private AttChatCourse course;

    public AttChatCourse getCourse() {
        return course;
    }

    public CourseHolder(AttChatCourse course) {
        this.course = course;
    }
}
