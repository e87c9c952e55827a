package com.elnoren.fanya.aphone.ui.course;

/**
 * The class the course screens currently show; static, so every screen shares it. The class menu
 * highlights it and the statistics pages are built for it.
 */
public class CourseContext {

    public static String clazzId;
}
