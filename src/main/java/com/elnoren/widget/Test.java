/*
 * Reads by reflection the annotations on ReaderEx4Phone's public field mBookView and prints the
 * first.
 */
package com.elnoren.widget;

import java.lang.annotation.Annotation;

public class Test {
	public static void main(String[] args) throws Exception {

		Class<?> visionactivity = ReaderEx4Phone.class;
		Annotation[] ann = visionactivity.getField("mBookView").getAnnotations();
		System.out.println(ann[0]);
	}
}
