package com.gartetor.document;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries a map in a Bundle or Intent as one Serializable value.
 */
public class SerializedMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<K, V> map;

	public SerializedMap(Map<K, V> map) {
		this.map = new HashMap<K, V>(map);
	}
}
