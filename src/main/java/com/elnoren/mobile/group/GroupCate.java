/*
 * Stores a group category's ispublic value, name and logo path as a Serializable bean with one
 * setter and getter per field.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class GroupCate implements Serializable{
	private int  ispublic;
	private String  cateName;
	private String  logoPath;
	
	public void setIspublic(int  ispublic){
		this.ispublic= ispublic;
	}

	public int  getIspublic(){
		return this.ispublic;
	}
	public void setCateName(String cateName){
		this.cateName= cateName;
	}

	public String  getCateName(){
		return this.cateName;
	}
	public void setLogoPath(String logoPath){
		this.logoPath= logoPath;
	}

	public String  getLogoPath(){
		return this.logoPath;
	}
}
