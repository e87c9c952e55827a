package com.elnoren.mobile.bestbeautiful.ui;

/**
 * One work handed in to the contest: an image and/or text, and the sender's name, department,
 * phone and (optional) email. BestSubmitTask posts it.
 */
public class SubmitInfo {
	private String imagePath;
	private String content;
	private String displayName;
	private String department;
	private String phone;
	private String email;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
