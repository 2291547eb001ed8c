/*
 * Turns Baidu offline-map search records into OfflineMapCityBean objects, copying ID, name and
 * size. It attaches download progress and position from any update element with the same city ID.
 * A record with child cities becomes a parent bean that holds one child bean per child record, and
 * then only the children get progress; a record with no children gets progress itself. Output
 * order follows the input records.
 */
package com.lantavia.tmsdroid.util;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapUtil {
	
	public static List<OfflineMapCityBean> fromMKRecordToCityBeans(List<MKOLSearchRecord> records, List<MKOLUpdateElement> updateInfos){
		List<OfflineMapCityBean> citys = new ArrayList<OfflineMapCityBean>();
		
		OfflineMapCityBean city;
		//非首字母分区的城市信息形式
		for ( MKOLSearchRecord r : records ) {
			city = new OfflineMapCityBean();
			city.setCityCode(r.cityID);
			city.setCityName(r.cityName);
			city.setCitySize(r.size);
			// Only top-level beans keep their source record; child beans are built without one.
			city.setMkolSearchRecord(r);
			if ( r.childCities != null && r.childCities.size()>0 ) {
				// 首字母分区的城市信息结构
				for ( MKOLSearchRecord temp : r.childCities ) {
					OfflineMapCityBean childCity = new OfflineMapCityBean();
					childCity.setCityCode(temp.cityID);
					childCity.setCityName(temp.cityName);
					childCity.setCitySize(temp.size);
					
					if(updateInfos!=null ) {
						// Every matching element is applied, so when two elements share a city ID
						// the last one in the list wins. A null list, or one with no match, leaves
						// progress and point unset.
						for(MKOLUpdateElement ue : updateInfos){
							if(ue.cityID==childCity.getCityCode()){
								childCity.setProgress(ue.ratio);
								childCity.setCityPoint(ue.geoPt);
							}
						}
						
					}
					city.addChildCity( childCity );
				}
			}
			else {
				if(updateInfos!=null ) {
					// Same matching as for child cities, applied to the record itself because it
					// has no children to carry the progress.
					for(MKOLUpdateElement ue : updateInfos){
						if(ue.cityID==city.getCityCode()){
							city.setProgress(ue.ratio);
							city.setCityPoint(ue.geoPt);
						}
					}
					
				}
			}
			
			citys.add( city );
		}
		
		return citys;
	}

}
