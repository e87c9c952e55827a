/*
 * Teacher bean whose public String fields JsonBeanParser fills by key; both hooks do nothing, so
 * joinFieldNames(true) adds no parameters.
 */
package com.elnoren.fanya.common.model;

public class Teacher extends BaseGearBean {

	private static final long serialVersionUID = 7177557736481371931L;

	/**
	 * 教师模型
	 */
 
	public String personid;
	public String personname;
	public String personavatar;
	public String description;
	public String duty;//职务
	public String job;//职称
	public String unit;

	@Override
	public void parseJsonData() {
		 
	}

	@Override
	public String appendUrlParms() {
	 
		return null;
	}

	 
}
