/*
 * Login request holding the user name and an MD5 hash of the password salted with that name.
 */
package com.lantavia.tmsdroid.protocol;

import com.lantavia.tmsdroid.util.MD5Util;

public class LoginPacket extends BasePacket {

	private String userName;
	private String password;

	public void setUserName(String name) {
		this.userName = name;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Stores the value exactly as given, without the hashing that the two-argument constructor
	 * applies.
	 */
	public void setPassword(String pwd) {
		this.password = pwd;
	}

	// md5(明文密码+"{"+登录帐号+"}")
	private String encryptePassword(String name, String rawPwd) {
		// Example: user alice with password secret hashes the string secret{alice}; a null
		// password becomes the text null through String.valueOf.
		StringBuilder sb = new StringBuilder(String.valueOf(rawPwd));
		sb.append("{").append(name).append("}");
		return MD5Util.MD5(sb.toString());
	}

	public LoginPacket(String userName, String password) {
		super(userName);
		this.userName = userName;
		this.password = encryptePassword(userName, password);
	}

	public LoginPacket() {
	}
}
