/*
 * One unread message as received: id, text, send time and sending group name, with getters only.
 */
package com.lantavia.tmsdroid.protocol;

public class GetUnreadMessageAckPacket {
	private int id;
	private String content;
	private long sendTime;
	private String fromUserGroupName;

	public int getId() {
		return this.id;
	}

	public String getContent() {
		return this.content;
	}

	public long getSendTime() {
		return this.sendTime;
	}

	public String getFromUserGroupName() {
		return this.fromUserGroupName;
	}
}
