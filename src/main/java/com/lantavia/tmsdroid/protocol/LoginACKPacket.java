/*
 * Holds the account details returned by login: API key, name, account, contact phone, address,
 * expiry and group data. userGroupName, parentContactPhone and parentAddress have getters but no
 * setters in this class.
 */
package com.lantavia.tmsdroid.protocol;

public class LoginACKPacket {
	/**
	 * Written by setApikey and read by getApikey; stays null until set.
	 */
	private String apiKey;
	private String name;
	private String account;
	private String contactPhone;
	private String address;
	/**
	 * A long that stays 0 until setExpireDate is called; this class does not fix its unit.
	 */
	private long expireDate;
	private String parentGroupName;
	private String userGroupName;
	private String parentContactPhone;
	private String parentAddress;

	public void setContactPhone(String phone) {
		this.contactPhone = phone;
	}

	public String getContactPhone() {
		return this.contactPhone;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return this.account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setApikey(String key) {
		this.apiKey = key;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String add) {
		this.address = add;
	}

	public String getApikey()
	{
		return this.apiKey;
	}

	public void setExpireDate(long date) {
		this.expireDate = date;
	}

	public void setParentGroupName(String parentGroupName) {
		this.parentGroupName = parentGroupName;
	}

	public long getExpireDate() {
		return this.expireDate;
	}

	public String getparentGroupName() {
		return this.parentGroupName;
	}

	public String getUserGroupName() {
		return this.userGroupName;
	}

	public String getParentContactPhone() {
		return this.parentContactPhone;
	}

	public String getParentAddress() {
		return this.parentAddress;
	}
}
