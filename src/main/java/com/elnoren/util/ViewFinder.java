package com.elnoren.util;

import android.view.View;

/**
 * Finds a view by id below a root view.
 */
public class ViewFinder {

	public static View findView(View root, int id) {
		return root.findViewById(id);
	}
}
