/*
 * Holds a vehicle's last reported position, motion and status text, and derives three states from
 * them. Online status compares gpsTime with the clock, standing status adds a speed limit on top
 * of being online, and the defence state is read from the description text.
 */
package com.lantavia.tmsdroid.protocol;

import com.lantavia.tmsdroid.Defination;

import java.util.Date;

public class GetLastPositionAckPacket {

	public enum DefenceState
	{
		Set,
		Unset,
		NA
	};

	private double latitudeBd09;
	private double longitudeBd09;
	private double speed;
	private double direction;
	private long gpsTime;
	private long receiveTime;
	private int vehicleType;
	private String vrn;
	private String description;

	public void setLatitudeBd(double lat) {
		this.latitudeBd09 = lat;
	}

	public double getLatitudeBd() {
		return this.latitudeBd09;
	}

	public void setLongitudeBd(double lng) {
		this.longitudeBd09 = lng;
	}

	public double getLongitudeBd() {
		return this.longitudeBd09;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getSpeed() {
		return this.speed;
	}

	public void setDirection(double direction) {
		this.direction = direction;
	}

	public double getDirection() {
		return this.direction;
	}

	public void setGpsTime(long timeStamp) {
		this.gpsTime = timeStamp;
	}

	public long getGpsTime() {
		return this.gpsTime;
	}

	public void setReceiveTime(long timeStamp) {
		this.receiveTime = timeStamp;
	}

	public long getReceiveime() {
		return this.receiveTime;
	}

	public void setVehicleType(int vt) {
		this.vehicleType = vt;
	}

	public int getVehicleType() {
		return this.vehicleType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public String getVrn() {
		return this.vrn;
	}

	/**
	 * Online while gpsTime plus INTERVEL_ONLINE (600000 ms) is strictly later than now: a fix at
	 * 09:00:00 stays online until 09:09:59.999 and is offline from 09:10:00 on.
	 */
	public boolean isVehicleOnline()
	{
		Date d = new Date();
		if (this.gpsTime + ProtocolConst.INTERVEL_ONLINE > d.getTime()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isVehicleStand()
	{
		return (isVehicleOnline() && speed <= Defination.SPEED_STAND);
	}


	/**
	 * description must be non-null, since contains is called on it. The Unset marker is tested
	 * first because it ends with the Set marker, so testing Set first would report every unset
	 * vehicle as Set; text with neither marker stays NA.
	 */
	public DefenceState getDefenceState()
	{
		String def="未设防";
		DefenceState state = DefenceState.NA;

		if(description.contains(def))
		{
			state = DefenceState.Unset;
		}else {
			def = "设防";
			if (description.contains(def))
				state = DefenceState.Set;
		}
		return state;
	}

}
