package com.elnoren.fanya.common.model;

/**
 * Model class
 * 
 * 省份等地区信息
 */
public class Area extends BaseGearBean {

	/**
	 * Only adds a name to the inherited id and JSON handling.
	 */
	private static final long serialVersionUID = -4824944129772329422L;

	public String name; // 名称
}
