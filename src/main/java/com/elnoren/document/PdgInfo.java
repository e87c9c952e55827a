/*
 * Serializable page data with a total, a start/end range and an Integer-to-Integer page map.
 */
package com.elnoren.document;

import java.io.Serializable;
import java.util.HashMap;

public class PdgInfo implements Serializable {
	public int totalPage;
	public int startPage;
	public int endPage; 
	public HashMap<Integer, Integer> pageInfo;
	
	public PdgInfo() {
		pageInfo = new HashMap<Integer, Integer>();
	}
}
