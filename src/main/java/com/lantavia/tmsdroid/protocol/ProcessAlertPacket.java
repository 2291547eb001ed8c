/*
 * Request to process alerts, carrying the user, a comma-separated id list and a remark that
 * defaults to empty.
 */
package com.lantavia.tmsdroid.protocol;

import java.util.List;

public class ProcessAlertPacket extends BasePacket {
	private String userName;
	private String alertIds;
	private String remark = "";

	public ProcessAlertPacket(String userName) {
		super(userName);
		this.userName = userName;
	}

	public void setAlertIds(String ids) {
		this.alertIds = ids;
	}

	public void setRemark(String rmk) {
		this.remark = rmk;
	}

	public void setAlertIds(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(id).append(',');
		}
		// Drops the trailing comma: [3, 7, 12] becomes 3,7,12, and an empty list gives an empty
		// string.
		this.alertIds = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
	}
}
