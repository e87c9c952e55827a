/*
 * Static fields holding one shared Course and one shared Clazz.
 */
package com.elnoren.fanya.common.model;

public class CourseClazzHolder {

	public static Course course;
	
	public static Clazz clazz;
}
