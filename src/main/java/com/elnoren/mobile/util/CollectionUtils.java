/*
 * Null-safe emptiness test in which a null collection counts as empty.
 */
package com.elnoren.mobile.util;

import java.util.Collection;

/**
 * 提供有关集合及其衍生类的通用操作.
 * 
 */
public class CollectionUtils {
	private CollectionUtils() {

	}

	public static boolean isEmpty(Collection collection) {
		return collection == null || collection.isEmpty() || collection.size() == 0;
	}
}
