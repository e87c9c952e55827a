/*
 * Supplies a fixed login name and password to a JavaMail session: whenever the session asks for
 * credentials, getPasswordAuthentication wraps the two stored values.
 */
package com.elnoren.email.bean;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class LoginAuthenticator extends Authenticator {
	private  String loginName;
	private String password;

	public LoginAuthenticator(String loginName, String password) {
		this.loginName = loginName;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(loginName, password);
	}
}
