/*
 * Holds one point of a vehicle's track: position, speed, direction, type, description, and the GPS
 * and receive timestamps. Every field is settable except vehicleType and description, which have
 * only getters.
 */
package com.lantavia.tmsdroid.protocol;

import java.util.Date;

public class HistoryPointElement {
	private String vrn;
	private double speed;
	private double direction;
	private int vehicleType;
	private String description;
	private double longitudeBd09;
	private double latitudeBd09;
	private long gpsTime;
	private long receiveTime;

	public int getVehicleType() {
		return vehicleType;
	}

	public String getDescription() {
		return description;
	}

	public double getLatitudeBd09() {
		return this.latitudeBd09;
	}

	public void setLatitudeBd09(double latitudeBd09) {
		this.latitudeBd09 = latitudeBd09;
	}

	public double getLongitudeBd09() {
		return this.longitudeBd09;
	}

	public void setLongitudeBd09(double longitudeBd09) {
		this.longitudeBd09 = longitudeBd09;
	}
	
	public double getSpeed() {
		return this.speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getDirection() {
		return this.direction;
	}

	public void setDirection(double direction) {
		this.direction = direction;
	}

	public long getGpsTime() {
		return this.gpsTime;
	}

	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	public long getReceiveTime() {
		return this.receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getVrn() {
		return vrn;
	}

	public void setVrn(String vrn) {
		this.vrn = vrn;
	}

	/**
	 * Unlike the last-position ack, online is judged here from receiveTime, not gpsTime: online
	 * while receiveTime plus 600000 ms is strictly later than now, so a point received at 14:00:00
	 * counts as offline from 14:10:00.
	 */
	public boolean isVehicleOnline() {
		Date d = new Date();
		if (this.receiveTime + ProtocolConst.INTERVEL_ONLINE > d.getTime()) {
			return true;
		} else {
			return false;
		}
	}
}
