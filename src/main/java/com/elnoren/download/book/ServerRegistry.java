/*
 * A static map from URL to AsynPathRequestHelper, shared across the process. register replaces any
 * existing entry, while get and unregister return null for an unknown URL.
 */
package com.elnoren.download.book;

import com.elnoren.pathserver.AsynPathRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ServerRegistry {
	
	private static Map<String, AsynPathRequestHelper> registry = 
			new HashMap<String, AsynPathRequestHelper>();
	
	public static void register(String url, AsynPathRequestHelper server) {
		registry.put(url, server);
	}
	
	public static AsynPathRequestHelper get(String url) {
		return registry.get(url);
	}
	
	public static boolean contains(String url) {
		return registry.containsKey(url);
	}
	
	public static AsynPathRequestHelper unregister(String url) {
		return registry.remove(url);
	}
}
