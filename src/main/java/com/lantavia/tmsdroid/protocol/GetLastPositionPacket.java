/*
 * Last-position request carrying the user name and an optional vrn.
 */
package com.lantavia.tmsdroid.protocol;

public class GetLastPositionPacket extends BasePacket {
	private String userName;
	private String vrn;
	
	/**
	 * vrn starts as an empty string rather than null, so the one-argument form always yields a
	 * non-null vrn.
	 */
	public GetLastPositionPacket(String userName) {
		super(userName);
		vrn = "";
		this.userName = userName;
	}
	
	public GetLastPositionPacket(String userName, String vrn) {
		this(userName);
		this.vrn = vrn;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setVrn(String vrn) {
		this.vrn = vrn;
	}

	public String getVrn() {
		return this.vrn;
	}
}
