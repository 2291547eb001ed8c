/*
 * Password change request carrying the user name, the old password hashed as MD5 of
 * password{name}, and the new password stored exactly as passed.
 */
package com.lantavia.tmsdroid.protocol;

import com.lantavia.tmsdroid.util.MD5Util;

public class SetUserPasswordPacket extends BasePacket {

	private String userName;
	private String password;
	private String newPassword;

	/**
	 * Takes the password first and the name second: old password p for user bob hashes the string
	 * p{bob}, the same scheme the constructor uses.
	 */
	public void setPassword(String pwd, String name) {
		StringBuilder sb = new StringBuilder(String.valueOf(pwd));
		sb.append("{").append(name).append("}");
		this.password = MD5Util.MD5(sb.toString());
	}

	public String getPassword() {
		return this.password;
	}

	public String getNewPassword() {
		return this.newPassword;
	}

	public void setNewPassword(String pwd) {
		this.newPassword = pwd;
	}

	public SetUserPasswordPacket(String userName, String password) {
		super(userName);
		StringBuilder sb = new StringBuilder(String.valueOf(password));
		sb.append("{").append(userName).append("}");
		this.password = MD5Util.MD5(sb.toString());
		this.userName = userName;
	}

	public SetUserPasswordPacket(String userName, String oldPassword,
			String newPassword) {
		this(userName, oldPassword);
		this.newPassword = newPassword;
	}
}
