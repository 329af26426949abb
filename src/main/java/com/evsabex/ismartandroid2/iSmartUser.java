package com.evsabex.ismartandroid2;

/**
 * The signed-in cloud account, kept by iSmartApplication: the login name and password the user
 * typed, and the e-mail and account id the cloud returned.
 */
public class iSmartUser {

	private String userName;
	private String password;
	private String email;
	private String loginID;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}
}
