package com.elnoren.util;

/**
 * Which field types JniParm does not expand: primitives, their wrappers and String.
 */
public class TypeUtils {

	public static boolean isBasicType(Class<?> c) {
		return c.isPrimitive() || c == String.class || c == Integer.class || c == Long.class
				|| c == Short.class || c == Byte.class || c == Float.class || c == Double.class
				|| c == Boolean.class || c == Character.class;
	}
}
