/*
 * Application object that starts the Baidu map SDK when the process starts and holds static state
 * that other screens read and write: vehicle constants, the default refresh interval, vehicle and
 * alert lists, login and exit flags, and two image-resource lists. updateVehicleInfoList swaps in
 * a new batch of last-position packets and rebuilds the registration list from it in the same
 * order. initImageList fills the selected and unselected image lists in lockstep during onCreate,
 * so both lists exist from then on and their indexes line up.
 */
package com.lantavia.tmsdroid;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.lantavia.tmsdroid.protocol.GetAlertInfoAckPacket;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.GetUnreadMessageAckPacket;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application{
	public static final boolean DEBUG = false;
	public static final int VEHICLE_MOTO = 2;//摩托车
	public static final int VEHICLE_CAR = 1;//汽车
	public static final int VEHICLE_STATUS_ONLINE = 1;//状态在线
	/**
	 * Value in seconds: 30 matches the "30秒" entry that the settings screen writes as 30.
	 */
	public static int DEFAULT_REFRESH_INTERVAL = 30;//默认刷新间隔
	/**
	 * Stays null until updateVehicleInfoList first runs. After that it holds one entry per packet,
	 * in the same order as lastPositions.
	 */
	public static List<String> VrnList = null; 
	public static List<GetAlertInfoAckPacket> AlertInfoList = null;
	public static List<GetUnreadMessageAckPacket> MessageList = null;
	public static boolean needToExit = false;
	public static boolean NeedLogin = true;

	/**
	 * Parallel to unselectedImageList: index i in each refers to the same image in its selected
	 * and unselected form. Both stay null until onCreate calls initImageList.
	 */
	public static List<Integer> selectedImageList = null;
	public static List<Integer> unselectedImageList = null;
	
	public static List<GetLastPositionAckPacket> lastPositions = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs in Application.onCreate, which comes before any activity is created, so the map SDK
		// is ready before any map view is inflated.
		SDKInitializer.initialize(this);
		initImageList();
	}
	
	/**
	 * Keeps the caller's list reference as lastPositions, then refills VrnList with each packet's
	 * getVrn() in list order. For example, three packets give three entries, and entry i belongs
	 * to lastPositions.get(i). A null list is stored first and then throws NullPointerException in
	 * the loop.
	 */
	public static void updateVehicleInfoList(List<GetLastPositionAckPacket> list)
	{
		lastPositions = list;
		// After the first call the same VrnList object is cleared and reused, so any reference
		// already held elsewhere sees the new contents.
		if(VrnList == null)
		{
			VrnList = new ArrayList<String>();
		}
		else{
			VrnList.clear();
		}
		for(GetLastPositionAckPacket item:list)
		{
			VrnList.add(item.getVrn());
		}
	}
	
	/**
	 * Adds 36 pairs, each adding one unselected and one selected drawable, so both lists end with
	 * equal size and matching order. Any new image must be added to both lists at the same
	 * position.
	 */
	private static void initImageList()
	{
		selectedImageList = new ArrayList<Integer>();
		unselectedImageList = new ArrayList<Integer>();
		
		selectedImageList.clear();
		unselectedImageList.clear();
		
		unselectedImageList.add(R.drawable.baiyang);
		selectedImageList.add(R.drawable.baiyang_selected);
		
		unselectedImageList.add(R.drawable.chunv);
		selectedImageList.add(R.drawable.chunv_selected);
		
		unselectedImageList.add(R.drawable.jinniu);
		selectedImageList.add(R.drawable.jinniu_selected);
		
		unselectedImageList.add(R.drawable.juxie);
		selectedImageList.add(R.drawable.juxie_selected);
		
		unselectedImageList.add(R.drawable.mojie);
		selectedImageList.add(R.drawable.mojie_selected);
		
		unselectedImageList.add(R.drawable.sheshou);
		selectedImageList.add(R.drawable.sheshou_selected);
		
		unselectedImageList.add(R.drawable.shizi);
		selectedImageList.add(R.drawable.shizi_selected);
		
		unselectedImageList.add(R.drawable.shuangyu);
		selectedImageList.add(R.drawable.shuangyu_selected);
		
		unselectedImageList.add(R.drawable.shuangzi);
		selectedImageList.add(R.drawable.shuangzi_selected);
		
		unselectedImageList.add(R.drawable.shuiping);
		selectedImageList.add(R.drawable.shuiping_selected);
		
		unselectedImageList.add(R.drawable.tianping);
		selectedImageList.add(R.drawable.tianping_selected);
		
		unselectedImageList.add(R.drawable.tianxie);
		selectedImageList.add(R.drawable.tianxie_selected);		
				
		
		// Second group of twelve pairs.
		unselectedImageList.add(R.drawable.head_gou);
		selectedImageList.add(R.drawable.head_gou_selected);
		
		unselectedImageList.add(R.drawable.head_hou);
		selectedImageList.add(R.drawable.head_hou_selected);
		
		unselectedImageList.add(R.drawable.head_hu);
		selectedImageList.add(R.drawable.head_hu_selected);
		
		unselectedImageList.add(R.drawable.head_ji);
		selectedImageList.add(R.drawable.head_ji_selected);
		
		unselectedImageList.add(R.drawable.head_long);
		selectedImageList.add(R.drawable.head_long_selected);
		
		unselectedImageList.add(R.drawable.head_ma);
		selectedImageList.add(R.drawable.head_ma_selected);
		
		unselectedImageList.add(R.drawable.head_niu);
		selectedImageList.add(R.drawable.head_niu_selected);
		
		unselectedImageList.add(R.drawable.head_she);
		selectedImageList.add(R.drawable.head_she_selected);
		
		unselectedImageList.add(R.drawable.head_shu);
		selectedImageList.add(R.drawable.head_shu_selected);
		
		unselectedImageList.add(R.drawable.head_tu);
		selectedImageList.add(R.drawable.head_tu_selected);
		
		unselectedImageList.add(R.drawable.head_yang);
		selectedImageList.add(R.drawable.head_yang_selected);
		
		unselectedImageList.add(R.drawable.head_zhu);
		selectedImageList.add(R.drawable.head_zhu_selected);
		
		// Third group of twelve pairs. The selected variants use the headimage_selcected_3_N
		// resource names as they stand.
		unselectedImageList.add(R.drawable.headimage_3_1);
		selectedImageList.add(R.drawable.headimage_selcected_3_1);
		
		unselectedImageList.add(R.drawable.headimage_3_2);
		selectedImageList.add(R.drawable.headimage_selcected_3_2);

		unselectedImageList.add(R.drawable.headimage_3_3);
		selectedImageList.add(R.drawable.headimage_selcected_3_3);

		unselectedImageList.add(R.drawable.headimage_3_4);
		selectedImageList.add(R.drawable.headimage_selcected_3_4);

		unselectedImageList.add(R.drawable.headimage_3_5);
		selectedImageList.add(R.drawable.headimage_selcected_3_5);	

		unselectedImageList.add(R.drawable.headimage_3_6);
		selectedImageList.add(R.drawable.headimage_selcected_3_6);

		unselectedImageList.add(R.drawable.headimage_3_7);
		selectedImageList.add(R.drawable.headimage_selcected_3_7);

		unselectedImageList.add(R.drawable.headimage_3_8);
		selectedImageList.add(R.drawable.headimage_selcected_3_8);

		unselectedImageList.add(R.drawable.headimage_3_9);
		selectedImageList.add(R.drawable.headimage_selcected_3_9);		

		unselectedImageList.add(R.drawable.headimage_3_10);
		selectedImageList.add(R.drawable.headimage_selcected_3_10);

		unselectedImageList.add(R.drawable.headimage_3_11);
		selectedImageList.add(R.drawable.headimage_selcected_3_11);

		unselectedImageList.add(R.drawable.headimage_3_12);
		selectedImageList.add(R.drawable.headimage_selcected_3_12);

	}
	
	
}
