/*
 * Request for a vehicle's history points. The constructor stores the user name and lets BasePacket
 * derive its key. The setters fill the vehicle and the time range; any string left unset stays
 * null and minSpeed stays 0.
 */
package com.lantavia.tmsdroid.protocol;

public class GetHistoryPointsPacket extends BasePacket {
	private String userName;
	private String vrn;
	// "yyyy-MM-dd HH:mm:ss"
	private String fromDate;
	private String toDate;
	/**
	 * Stays 0 unless setMinSpeed is called.
	 */
	private int minSpeed;

	public GetHistoryPointsPacket(String userName) {
		super(userName);
		this.userName = userName;
	}

	public void setVrn(String vrn) {
		this.vrn = vrn;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public void setMinSpeed(int minSpeed) {
		this.minSpeed = minSpeed;
	}
}
