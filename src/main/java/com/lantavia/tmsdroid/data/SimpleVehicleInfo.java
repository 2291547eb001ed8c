/*
 * Mutable summary of one vehicle for display: speed, status, type, location text, description,
 * timestamp and online flag. It is filled through the full constructor, the packet constructor or
 * individual setters.
 */
package com.lantavia.tmsdroid.data;

import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;

import java.util.Date;

public class SimpleVehicleInfo {
	public SimpleVehicleInfo()
	{
		
	}
	
	/**
	 * Stamps the record with the current time rather than taking a time argument; setDate replaces
	 * it.
	 */
	public SimpleVehicleInfo(int speed,int status,int vehicleType,String description,
			String location)
	{
		this._description=description;
		this._location=location;
		this._speed=speed;
		this._status=status;
		this._vehicleType=vehicleType;
		this._time=new Date();
	}
	
	/**
	 * Copies only the description from the packet. Speed, status and type stay 0, location and
	 * time stay null, and the vehicle reads as offline.
	 */
	public SimpleVehicleInfo(GetLastPositionAckPacket packet)
	{
		this._description=packet.getDescription();
	}
	/**
	 * 我们设计的车辆图标有摩托车和小轿车
	 */
	public final static int VEHICLE_TYPE_MOTO=1;
	/**
	 * The default vehicle type 0 matches neither constant until setVehicleType is called.
	 */
	public final static int VEHICLE_TYPE_CAR=2;
	private int _vehicleType=0;
	private int _speed;
	private int _status;
	private String _location;
	private String _description;
	private Date _time;
	private boolean _isOnline=false;
	private double latitudeBd09;
	private double longitudeBd09;
	private double direction;
	
	public void setVehicleType(int vehicleType)
	{
		_vehicleType=vehicleType;
	}
	public void setSpeed(int speed)
	{
		this._speed=speed;
	}
	
	/**
	 * Stores the value read back by getTime.
	 */
	public void setDate(Date dateTime)
	{
		this._time=dateTime;
	}
	
	public void setLocation(String location)
	{
		this._location=location;
	}
	public void setStatus(int status)
	{
		this._status=status;
	}
	public void setDescription(String description)
	{
		this._description=description;
	}
	
	public String getDescription()
	{
		return this._description;
	}
	
	
	public Date getTime()
	{
		return this._time;
	}
	
	public int getStatus()
	{
		return this._status;
	}
	
	public int getVehicleType()
	{
		return this._vehicleType;
	}
	public String  getLocation()
	{
		return this._location;
	}
	public int getSpeed()
	{
		return this._speed;
	}
	
	/**
	 * 设置车辆在线状态
	 */
	public void setOnline(boolean isOnline)
	{
		this._isOnline=isOnline;
	}
	/**
	 * 获取车辆在线状态
	 */
	public boolean getOnline()
	{
		return this._isOnline;
	}
	
}
