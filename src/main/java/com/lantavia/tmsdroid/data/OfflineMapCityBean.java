/*
 * Data holder for one offline-map city entry: name, numeric code, download progress, size, state
 * text, download flag, map center point and the search record it came from. A city can own child
 * cities. These are kept in a list that is created on first use and deduplicated by city code. The
 * size is kept as a raw count and rendered as a K or M string on request.
 */
package com.lantavia.tmsdroid.data;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapCityBean {
	private String cityName = "";
	private int cityCode = 0;
	private int progress = 0;
	private int mapSize = 0;
	private String state="";
	/**
	 * Stays null until addChildCity or setCityList supplies a list, so getCityList can return
	 * null.
	 */
	private List<OfflineMapCityBean> cityList = null;
	private LatLng cityPoint;
	//下载标记
	public enum Flag{
		NO_STATUS, PAUSE, DOWNLOADING
	}

	private Flag flag = Flag.NO_STATUS;
	private MKOLSearchRecord record;
	public OfflineMapCityBean() {}
	
	public OfflineMapCityBean(String cityName, int cityCode, int progress) {
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.progress = progress;
	}

	public List<OfflineMapCityBean> getCityList() {
		return cityList;
	}
	
	public void setState(String state)
	{
		this.state=state;
	}
	public String getState()
	{
		return state;
	}
	
	public void setCityList(List<OfflineMapCityBean> cityList) {
		this.cityList = cityList;
	}

	/**
	 * Creates the list on first use and silently ignores a child whose cityCode is already
	 * present, so adding code 131 twice leaves one entry; only the code is compared, not the name.
	 */
	public void addChildCity(OfflineMapCityBean city){
		if(cityList == null){
			cityList = new ArrayList<OfflineMapCityBean>();
		}
		for(OfflineMapCityBean cityBean : cityList){
			if(cityBean.cityCode == city.cityCode){
				return ;
			}
		}
		cityList.add(city);
	}
	
	/**
	 * False for both a null list and an empty one.
	 */
	public boolean hasChildCitys(){
		return cityList == null || cityList.size() == 0 ? false : true;
	}
	
	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getCityCode() {
		return cityCode;
	}
	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setCitySize(int size){
		this.mapSize = size;
	}
	
	public int getCitySize(){
		return this.mapSize;
	}
	
	public String getSizeString()
	{
		return this.formatDataSize(this.mapSize);
	}
	
	public MKOLSearchRecord getMkolSearchRecord()
	{
		return this.record;
	}
	public void setMkolSearchRecord(MKOLSearchRecord newRecord)
	{
		this.record=newRecord;
	}
	
	public void setCityPoint(LatLng ll)
	{
		this.cityPoint=ll;
	}
    public LatLng getCityPoint()
    {
    	return this.cityPoint;
    }
    
	/**
	 * Treats size as bytes. Under 1048576 it prints whole kilobytes by integer division, so 1500
	 * gives "1K" and 1000 gives "0K". Otherwise it prints one decimal of megabytes, so 2621440
	 * gives "2.5M".
	 */
	private  String formatDataSize(int size){		
		String ret ="";
		if(size<(1024*1024)){
			ret = String.format("%dK", size/1024);
		}else{
			ret = String.format("%.1fM", size/(1024*1024.0));
		}
		return ret;
	}
}
