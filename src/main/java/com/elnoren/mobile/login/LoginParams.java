/*
 * Mutable set of login inputs that LoginTask.buildParams turns into request name-value pairs.
 * Username, password, school and account type are always sent, with the numbers as decimal text.
 * Phone, email and unifiedPassword are sent only when non-empty, and areaId only when non-zero, so
 * 0 acts as unset.
 */
package com.elnoren.mobile.login;

public class LoginParams {
	private String username;
	private String password;
	private int accountTypeId;
	private int schoolId;
	private int areaId;
	private String phone;
	private String email;
	/**
	 * Sent as the upwd parameter when non-empty.
	 */
	private String unifiedPassword;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public int getAccountTypeId() {
		return accountTypeId;
	}
	public void setAccountTypeId(int accountTypeId) {
		this.accountTypeId = accountTypeId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

    public String getUnifiedPassword() {
        return unifiedPassword;
    }

    public void setUnifiedPassword(String unifiedPassword) {
        this.unifiedPassword = unifiedPassword;
    }
}
