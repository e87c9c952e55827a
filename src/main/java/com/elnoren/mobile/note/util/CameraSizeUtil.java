/*
 * Looks up the Camera.Parameters size-list methods by reflection once, when the class loads, and
 * calls them on a given Parameters object. If the lookup fails, both methods are null and the
 * getters return null instead of throwing.
 */
package com.elnoren.mobile.note.util;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraSizeUtil {
	
	private static Method previewSizesMethod;
	private static Method pictureSizesMethod;

	static {
		initMethods();
	}

	private static void initMethods() {
		try {
			previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
			pictureSizesMethod = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			previewSizesMethod = null;
			pictureSizesMethod = null;
		}
	}
	
	public static List<Camera.Size> getPreviewSizes(Camera.Parameters parameters) {
		return invokeSizeMethod(parameters, previewSizesMethod);
	}

	public static List<Camera.Size> getPictureSizes(Camera.Parameters parameters) {
		return invokeSizeMethod(parameters, pictureSizesMethod);
	}

	/**
	 * An unchecked exception thrown by the camera method itself is rethrown unwrapped so callers
	 * see the original; a checked one is wrapped in RuntimeException, and an access failure
	 * returns null.
	 */
	private static List<Camera.Size> invokeSizeMethod(Camera.Parameters parameters, Method method) {
		if (method != null) {
			try {
				return (List<Camera.Size>) method.invoke(parameters);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				} else if (cause instanceof Error) {
					throw (Error) cause;
				} else {
					throw new RuntimeException(e);
				}
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
