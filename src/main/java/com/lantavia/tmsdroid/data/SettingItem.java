/*
 * Plain name and remark pair for a settings entry. Both fields start as empty strings because
 * their initializers run before any constructor body, so the one-argument constructor leaves the
 * remark empty.
 */
package com.lantavia.tmsdroid.data;

public class SettingItem {
	public SettingItem(){
		this.setItemName("");
		this.setItemRemark("");
	}
	public SettingItem(String name)
	{
		this.setItemName(name);
		
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemRemark(String remark)
	{
		this.itemRemark=remark;
	}
	public String getItemRemark()
	{
		return this.itemRemark;
	}
	
	public SettingItem(String name,String remark)
	{
		this(name);
		this.setItemRemark(remark);
	}
	private String itemName="";
	private String itemRemark="";
}
