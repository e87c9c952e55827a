/*
 * Bean with public name and url fields that JsonBeanParser fills by key.
 */
package com.elnoren.fanya.common.model;

public class TeachClass extends BaseGearBean{

	/**
	 * 教学单元模型
	 */
	public String name,url;

}
