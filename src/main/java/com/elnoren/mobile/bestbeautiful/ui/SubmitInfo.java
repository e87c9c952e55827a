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

	public String getContent() {
		return content;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDepartment() {
		return department;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
}
