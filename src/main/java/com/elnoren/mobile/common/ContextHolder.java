/*
 * Base class that keeps a Context for its subclasses to use.
 */
package com.elnoren.mobile.common;

import android.content.Context;

public class ContextHolder {

	protected Context context;
	
	protected ContextHolder(Context context) {
		this.context = context;
	}
}
