/*
 * Picks map marker icons and drawable IDs for vehicles and alerts. Position packets and history
 * points are reduced to an online flag, heading, vehicle type and speed. getDirectionInteger
 * buckets the heading into eight compass sectors. The icon set is chosen by vehicle type
 * (motorcycle or anything else) and by state (offline, online and standing, or online and moving),
 * and the sector then picks one of eight images. Alert icons come from a numeric type or from
 * keywords in the alert text, and direction arrows reuse the same sector index.
 */
package com.lantavia.tmsdroid.util;

import android.util.Log;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.lantavia.tmsdroid.Defination;
import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.HistoryPointElement;

public class VehicleUtil {

	public static BitmapDescriptor getVehicleIcon(GetLastPositionAckPacket o) {
		// Logs the online flag, heading and type joined with no separators between them.
		Log.i("VehicleUtil-getVehicleIcon",String.valueOf(o.isVehicleOnline())+ o.getDirection() + o.getVehicleType());
		// Speed is truncated toward zero, so 12.7 becomes 12 before it is compared with
		// Defination.SPEED_STAND.
		return getVehicleIcon(o.isVehicleOnline(), o.getDirection(),
				o.getVehicleType(), (int) o.getSpeed());
	}

	public static BitmapDescriptor getVehicleIcon(HistoryPointElement o) {
		// Same reduction for a history track point, so live and replayed positions get matching
		// icons.
		return getVehicleIcon(o.isVehicleOnline(), o.getDirection(),
				o.getVehicleType(), (int) o.getSpeed());
	}

	public static BitmapDescriptor getVehicleIcon(boolean isOnline,
			double direction, int vehicleType, int speed) {
		int direction_temp = getDirectionInteger(direction);
		// Any type other than VEHICLE_TYPE_MOTO falls through to the car icons.
		if (vehicleType == Defination.VEHICLE_TYPE_MOTO) {
			return getMotoVehicleIcon(isOnline, direction_temp, speed);
		} else
			return getCarVehicleIcon(isOnline, direction_temp, speed);
	}

	// -----------------------------------------------------------------------------
	// 摩托车
	// -----------------------------------------------------------------------------
	private static BitmapDescriptor getMotoVehicleIcon(boolean isOnline,
			int direction, int speed) {
		// Offline status comes first: an offline vehicle gets the offline image whatever its
		// speed, and only online vehicles are split by whether speed equals SPEED_STAND.
		BitmapDescriptor bmp;
		// 在线
		if (isOnline) {
			// 停车
			if (speed == Defination.SPEED_STAND) {
				bmp = getMotoStayVehicleIcon(direction);
			}
			// 行驶中
			else {
				bmp = getMotoOnlineVehicleIcon(direction);
			}
		}
		// 离线
		else {
			bmp = getMotoOfflineVehicleIcon(direction);
		}

		return bmp;
	}

	// 摩托-停车
	private static BitmapDescriptor getMotoStayVehicleIcon(int direction) {
		// Cases 0 to 7 follow getDirectionInteger's sectors clockwise from north to northwest.
		// That method only returns 0 to 7, so the null fallback is not reached from
		// getVehicleIcon.
		switch (direction) {
		case 0:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_0);
		case 1:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_1);
		case 2:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_2);
		case 3:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_3);
		case 4:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_4);
		case 5:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_5);
		case 6:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_6);
		case 7:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_stay_7);
		default:
			break;
		}
		return null;
	}

	// 摩托-在线
	private static BitmapDescriptor getMotoOnlineVehicleIcon(int direction) {
		// Same sector-to-image mapping as the standing set, using the moving-motorcycle images.
		switch (direction) {
		case 0:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online0);
		case 1:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online1);
		case 2:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online2);
		case 3:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online3);
		case 4:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online4);
		case 5:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online5);
		case 6:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online6);
		case 7:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_online7);
		default:
			break;
		}
		return null;
	}

	// 摩托-离线
	private static BitmapDescriptor getMotoOfflineVehicleIcon(int direction) {
		// Same sector-to-image mapping, using the offline-motorcycle images.
		switch (direction) {
		case 0:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_0);
		case 1:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_1);
		case 2:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_2);
		case 3:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_3);
		case 4:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_4);
		case 5:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_5);
		case 6:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_6);
		case 7:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.moto_offline_7);
		default:
			break;
		}
		return null;
	}

	// -----------------------------------------------------------------------------
	// 小汽车等其它
	// -----------------------------------------------------------------------------
	private static BitmapDescriptor getCarVehicleIcon(boolean isOnline,
			int direction, int speed) {
		// Mirrors the motorcycle branch: offline first, then standing versus moving, with the same
		// speed test.
		BitmapDescriptor bmp;
		// 在线
		if (isOnline) {
			// 停车
			if (speed == Defination.SPEED_STAND) {
				bmp = getCarStayVehicleIcon(direction);
			}
			// 行驶中
			else {
				bmp = getCarOnlineVehicleIcon(direction);
			}
		}
		// 离线
		else {
			bmp = getCarOfflineVehicleIcon(direction);
		}
		return bmp;
	}

	// 汽车-停车
	private static BitmapDescriptor getCarStayVehicleIcon(int direction) {
		// Standing-car images, indexed by the same eight sectors as the motorcycle sets.
		switch (direction) {
		case 0:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_0);
		case 1:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_1);
		case 2:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_2);
		case 3:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_3);
		case 4:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_4);
		case 5:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_5);
		case 6:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_6);
		case 7:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_stay_7);
		default:
			break;
		}
		return null;
	}

	// 汽车-在线
	private static BitmapDescriptor getCarOnlineVehicleIcon(int direction) {
		// Moving-car images, same sector order.
		switch (direction) {
		case 0:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_0);
		case 1:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_1);
		case 2:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_2);
		case 3:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_3);
		case 4:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_4);
		case 5:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_5);
		case 6:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_6);
		case 7:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_online_7);
		default:
			break;
		}
		return null;
	}

	// 汽车-离线
	private static BitmapDescriptor getCarOfflineVehicleIcon(int direction) {
		// Offline-car images, same sector order.
		switch (direction) {
		case 0:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_0);
		case 1:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_1);
		case 2:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_2);
		case 3:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_3);
		case 4:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_4);
		case 5:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_5);
		case 6:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_6);
		case 7:
			return BitmapDescriptorFactory
					.fromResource(R.drawable.car_offline_7);
		default:
			break;
		}
		return null;
	}
	
	
	// 图标资源
	public static int getVehicleIconResource(){
		
		return 0;
	}

	// -----------------------------------------------------------------------------
	// Utils
	// -----------------------------------------------------------------------------
	private static int getDirectionInteger(double direction) {
		// Java's % keeps the sign, so a heading like -400 becomes -40, and adding 360 brings it
		// back into range. Sector k covers headings above 22+45(k-1) up to 22+45k, and north
		// covers above 337 up to 22. For example, 45 gives ceil(23/45)=1, northeast; 337 gives
		// 315/45=7, northwest; 338 gives ceil(316/45)=8, which %8 turns into 0, north. NaN and
		// infinite headings end up as (int)NaN = 0, so every input yields 0 to 7.
		double direction_temp = direction % 360;
		// 0:正北 1:东北 2:正东 3:东南 4:正南 5:西南 6:正西 7:西北
		int type = (int) Math.ceil((direction_temp - 22 + 360) % 360 / 45) % 8;
		return type;
	}

	// 报警类型
	public static int getAlertTypeIconResource(int alertType) {
		// Types 0 to 3 map to the collision, power-loss, overspeed and theft icons; any other
		// value gets the generic list alert icon.
		switch (alertType) {
		case 0:
			return R.drawable.alert_hit;
		case 1:
			return R.drawable.alert_lose_power;
		case 2:
			return R.drawable.alert_overspeed;
		case 3:
			return R.drawable.alert_stolen;
		default:
			return R.drawable.icon_list_alert;
		}
	}

	public static int getAlertTypeIconResource(String alertDescription) {
		// Keywords are checked in order: theft, robbery or illegal ignition first, then power cut,
		// overspeed and collision. Text that matches several, such as theft and overspeed
		// together, gets the stolen icon.
		if (alertDescription.contains("盗") || alertDescription.contains("劫")
				|| alertDescription.contains("非法点火"))
			return R.drawable.alert_stolen;
		else if (alertDescription.contains("断电"))
			return R.drawable.alert_lose_power;
		else if (alertDescription.contains("超速"))
			return R.drawable.alert_overspeed;
		else if (alertDescription.contains("碰撞"))
			return R.drawable.alert_hit;
		else
			return R.drawable.icon_list_alert;
	}
	
	public static int getDirectionIcon(double direction) {
		// Reuses the heading sector to pick one of eight arrow drawables. resourceId starts at 0
		// for the default branch, which the 0-to-7 range never reaches.
		int direct = getDirectionInteger(direction);
		//0:正北 1:东北 2:正东 3:东南 4:正南 5:西南 6:正西 7:西北
		int resourceId = 0;
		switch (direct) {
		case 0:
			resourceId = R.drawable.direction_0;
			break;
		case 1:
			resourceId = R.drawable.direction_1;
			break;
		case 2:
			resourceId = R.drawable.direction_2;
			break;
		case 3:
			resourceId = R.drawable.direction_3;
			break;
		case 4:
			resourceId = R.drawable.direction_4;
			break;
		case 5:
			resourceId = R.drawable.direction_5;
			break;
		case 6:
			resourceId = R.drawable.direction_6;
			break;
		case 7:
			resourceId = R.drawable.direction_7;
			break;
		default:
			break;
		}
		return resourceId;
	}
}
