/*
 * Serializable user record made of public String fields.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * 用户OBJECT模型
	 */
	private static final long serialVersionUID = 2652607281191485966L;
	public String id;
	public String email;
	public String password;
	public String name;
	public String school;
	public String clazz;
	public String description;
	public String imageurl;
	public String jsonString;
	public String userid;
	public String msg;
	public String roleid;
	public String weibo;
	public String website;
	public String schoolid;
	public String studentID;
	public String award;
	public String duty;
	public String username;
	public String system;
	public String department;
	public String title;

	/**
	 * The username argument goes into email, not into the username field, which stays null.
	 */
	public User(String username, String password) {
		super();
		this.email = username;
		this.password = password;
	}

	public User() {
		super();
	}

}
