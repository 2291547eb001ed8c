/*
 * Request to update a user's contact phone, given either at construction or later through
 * setContactPhone.
 */
package com.lantavia.tmsdroid.protocol;

public class SetUserInfoPacket extends BasePacket {

	private String userName;
	private String contactPhone;

	public void setContactPhone(String contactPhone)
	{
		this.contactPhone=contactPhone;
	}

	public SetUserInfoPacket(String userName) {
		super(userName);
		this.userName = userName;
	}

	public SetUserInfoPacket(String userName, String contactPhone) {
		this(userName);
		this.contactPhone = contactPhone;
	}
}
