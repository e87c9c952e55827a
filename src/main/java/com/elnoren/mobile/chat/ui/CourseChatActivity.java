package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.chat.ChatCourseInfo;

/**
 * The group chat of a course (extras "imGroupName" and "chatCourseInfo"). The course of the open
 * course chat is kept in {@link #course}, where the chat's attachments read its class id; the
 * classroom tools are on.
 */
public class CourseChatActivity extends ChattingActivity {
    public static ChatCourseInfo course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        course = getIntent().getParcelableExtra("chatCourseInfo");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        course = getIntent().getParcelableExtra("chatCourseInfo");
        super.onResume();
    }

    @Override
    public boolean isQaEnabled() {
        return true;
    }
}
