/*
 * Answer to a history-points request: an error code and a list of points, with getters only.
 */
package com.lantavia.tmsdroid.protocol;

import java.util.List;

public class GetHistoryPoinsAckPacket {
	private int errorCode;
	private List<HistoryPointElement> data;

	public int getErrorCode() {
		return this.errorCode;
	}

	public List<HistoryPointElement> getData() {
		return this.data;
	}
}
