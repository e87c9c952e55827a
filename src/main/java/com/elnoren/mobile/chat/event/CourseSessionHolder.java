/*
 * Bundles a Context, a name, a number and optionally an AttChatCourse, all fixed at construction.
 * The three-argument constructor leaves course null, so readers of such holders must null-check
 * getCourse. The four-argument form takes course before number.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;

public class CourseSessionHolder {
  private Context context;
  private String name;
  private int number;
  private AttChatCourse course;

  public CourseSessionHolder(Context context, String name, AttChatCourse course,int number) {
    this.context = context;
    this.name = name;
    this.course = course;
    this.number = number;
  }

  public CourseSessionHolder(Context context, String name,int number) {
    this.context = context;
    this.name = name;
    this.number = number;
  }

  public Context getContext() {
    return context;
  }

  public String getName() {
    return name;
  }

  public int getNumber() {
    return number;
  }

  public AttChatCourse getCourse() {
    return course;
  }
}
