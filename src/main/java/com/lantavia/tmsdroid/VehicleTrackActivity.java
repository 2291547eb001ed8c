/*
 * Tracks one or more vehicles on a Baidu map, given as a comma-separated plate list in the "VRN"
 * extra. onCreate seeds packetList from MyApplication.lastPositions for those plates and draws
 * them. A background thread then posts a message to the main-thread handler every 30 seconds; each
 * message sends a last-position request, and the JSON reply replaces packetList and redraws the
 * map. refreshUI keys each vehicle by a 1-based index that is also its marker's z-index, so a
 * marker tap maps back to its packet and makes it the selection for the info panel, replay and
 * set-defence. onDestroy sets the flag that ends the polling loop and releases the geocoder and
 * map view.
 */
package com.lantavia.tmsdroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.GetLastPositionPacket;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.MessageSimpleResponse;
import com.lantavia.tmsdroid.protocol.SetDefenceCommandPacket;
import com.lantavia.tmsdroid.util.ConverterUitl;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.lantavia.tmsdroid.util.LiOverlayManager;
import com.lantavia.tmsdroid.util.VehicleUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 车辆实时追踪
public class VehicleTrackActivity extends Activity implements View.OnClickListener {
	private Button btnBack = null;

	private LinearLayout linear_Replay = null;
	/**
	 * Raw comma-separated plate list from the intent, also sent unchanged in each poll request;
	 * with no extras it stays empty, initData adds nothing and the first refreshUI returns at
	 * once.
	 */
	private String currentVrn = "";
	private TextView tv_speed = null;
	private TextView tv_timeText = null;
	private TextView tv_location = null;
	private TextView tv_status = null;
	private TextView tv_direction = null;
	private TextView tv_vrn = null;
	private TextView tv_setDefence = null;
	private LinearLayout linear_SetDefence = null;
	private Handler m_hanlder = null;
	private GeoCoder mGeoCoder = null;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;	
	private TextView titleName = null;
	/**
	 * 1-based key into mHashMap of the vehicle in the info panel. It is kept across refreshes, so
	 * after a redraw the panel shows whichever vehicle now holds that position in the list.
	 */
	private int m_CurrentShowIndex = 1;
	/**
	 * Plate used by replay and set-defence; set to the first listed plate in initData and to the
	 * tapped marker's plate afterwards, never by refreshUI.
	 */
	private String m_CurrentShowVrn = "";
	/**
	 * Marker z-index to packet, rebuilt on every refreshUI so marker taps and the selection
	 * resolve against the latest reply.
	 */
	private HashMap<Integer, GetLastPositionAckPacket> mHashMap = new HashMap<Integer, GetLastPositionAckPacket>();
	private int mZoomLevel = 7;
	private BitmapDescriptor bd_moto_offline = BitmapDescriptorFactory.fromResource(R.drawable.moto_offline);
	private BitmapDescriptor bd_car_online = BitmapDescriptorFactory.fromResource(R.drawable.car_online);	
	private BitmapDescriptor bd_car_offline = BitmapDescriptorFactory.fromResource(R.drawable.car_offline);
	
	/**
	 * Last list handed to refreshUI; replaced wholesale by each server reply that parses to a
	 * non-null list.
	 */
	private List<GetLastPositionAckPacket> packetList = new ArrayList<GetLastPositionAckPacket>();
	private LiOverlayManager mOverlayManager = null;
	private BitmapDescriptor bd_moto_online = BitmapDescriptorFactory.fromResource(R.drawable.moto_online);
	private LoadingView loadingView;
	private LinearLayout linearLayoutLoading;
	
	/**
	 * Checked by the polling loop before each pass; set only in onDestroy.
	 */
	private boolean m_StopThread = false;
	/**
	 * Delay between polls in milliseconds, so 30 * 1000 gives 30 seconds.
	 */
	private long SleepTime = 30 * 1000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_track);
		findView();
		initHandler();
		initBaiduMap();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			currentVrn = bundle.getString("VRN");
			Log.i("onCreate", "currentVrn: " + currentVrn);
		}
		initData();
		
		// Draws the cached positions right away, before the first server reply arrives.
		refreshUI(packetList);
		// With exactly one vehicle, the map is zoomed in to level 18 on top of the span fit done
		// in refreshUI.
		if (packetList.size() == 1) {
			MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.animateMapStatus(u2);
		}
		
		// The loop posts before it first sleeps, so a fresh request goes out as soon as the main
		// thread handles that message.
		startThread();		
		Log.i("onCreat", "end");
		stopLoadingView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the polling thread once the activity is gone
		m_StopThread = true;
		mGeoCoder.destroy();
		mMapView.onDestroy();
	}

	/**
	 * Collects cached packets for each requested plate, in plate order; for "A1,B2" the A1 packets
	 * come first, then the B2 ones. A plate with no cached packet adds nothing, and one matched by
	 * several cached packets is added once per match.
	 */
	private void initData() {
		if (!currentVrn.equals("")) {
			String[] vrns = currentVrn.split(",");
			Log.i("initData", "vrn count:" + String.valueOf(vrns.length));
			m_CurrentShowVrn = vrns[0];
			for (int i = 0;i < vrns.length;i ++) {
				for (GetLastPositionAckPacket packet : MyApplication.lastPositions) {
					if (packet.getVrn().equals(vrns[i])) {
						packetList.add(packet);
					}
				}	
			}
		}
	}

	private OverlayOptions generateOverlay(GetLastPositionAckPacket packet) {
		OverlayOptions options = new MarkerOptions()
		.position(new LatLng(packet.getLatitudeBd(), packet.getLongitudeBd()))
		.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_car_monitor));
		return null;
	}
		

	private void findView() {
		this.linearLayoutLoading = (LinearLayout) findViewById(R.id.linearLayout_loading);
		this.loadingView = (LoadingView) findViewById(R.id.loadingView);
		titleName = (TextView) findViewById(R.id.bar_title);
		titleName.setText("车辆追踪");
		btnBack = (Button) findViewById(R.id.btn_menu);
		btnBack.setOnClickListener(this);
		tv_direction = (TextView)findViewById(R.id.tv_vehicle_track_direction);
		tv_location = (TextView)findViewById(R.id.tv_vehicle_track_location);
		tv_speed = (TextView) findViewById(R.id.tv_vehicle_track_speed);
		tv_timeText = (TextView) findViewById(R.id.tv_vehicle_track_time);
		tv_status  = (TextView)findViewById(R.id.tv_vehicle_track_description);
		tv_vrn = (TextView)findViewById(R.id.tv_vehicle_track_vrn);
		tv_setDefence = (TextView)findViewById(R.id.tv_setdefence);

		linear_Replay = (LinearLayout) findViewById(R.id.layout_vehicle_track_lookback);
		linear_SetDefence = (LinearLayout) findViewById(R.id.layout_vehicle_track_setdefence);
		linear_Replay.setOnClickListener(this);
		linear_SetDefence.setOnClickListener(this);
	}

	/**
	 * Shows the loading overlay; sendSetDefenceCommand calls this before sending and hides it
	 * again with stopLoadingView when the reply arrives.
	 */
	private void startLoadingView() {
		linearLayoutLoading.setVisibility(View.VISIBLE);
		loadingView.start();
	}

	private void stopLoadingView() {
		linearLayoutLoading.setVisibility(View.GONE);
		loadingView.stop();
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread in onCreate, so messages from the polling thread run
		// getLastPositions and the later UI refresh on the main thread.
		m_hanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Defination.MSG_WHAT_SEND_POSITION_PACKET:
					getLastPositions();
					break;
				}
			}
		};
	}

	/**
	 * Posts one request for the positions of all plates in currentVrn. The reply is read as a JSON
	 * array of GetLastPositionAckPacket.
	 */
	private void getLastPositions() {
		GetLastPositionPacket packet = new GetLastPositionPacket(
				SharedPreferenceManager.getUserName(this));
		packet.setVrn(currentVrn);
		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
		httpPostAsyncTask
				.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
					@Override
					public void onResponse(String ack) {
						Log.i("track getLastPositions", "ack: " + ack);
						// This local list shadows the field; only a non-null parse result is
						// copied into the field.
						List<GetLastPositionAckPacket> packetList = new ArrayList<GetLastPositionAckPacket>();
						try {						
							Gson gson = new Gson();
							
							Type type = new TypeToken<ArrayList<GetLastPositionAckPacket>>() {
							}.getType();

							// 调用gson的方法
							packetList = gson.fromJson(ack, type);

							// A reply that parses to null, such as an empty body, keeps the
							// previous list and drawing; malformed JSON throws and is only logged.
							if (packetList != null) {
								VehicleTrackActivity.this.packetList = packetList;
								refreshUI(VehicleTrackActivity.this.packetList);								
							}

							
						} catch (Exception ex) {
							Log.e("getLastPositions", "failed reason:"+ ex.toString());
							ex.printStackTrace();
						}

					}
				});
		String URL = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_LAST_POSTION;
		Log.i("getLastPositions", "URL: " + URL);
		Log.i("getLastPositions", "Send packet: "+GsonUtil.toJsonString(packet));
		httpPostAsyncTask.execute(URL, GsonUtil.toJsonString(packet));
	}
	
	
	/**
	 * Redraws every vehicle: it clears all overlays and the index map, then for each packet adds a
	 * plate label and a marker whose z-index equals its 1-based list position. For example, the
	 * third packet gets z-index 3 and key 3. The markers are then handed to mOverlayManager, which
	 * adds them and zooms to their span, and the panel shows the packet at m_CurrentShowIndex. A
	 * null or empty list returns early and keeps the old drawing.
	 */
	public void refreshUI(List<GetLastPositionAckPacket> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		this.mBaiduMap.clear();
		this.mHashMap.clear();
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		int index = 1;
		for (GetLastPositionAckPacket track : list) {
			// Labels go straight onto the map; only the markers are handed to mOverlayManager.
			OverlayOptions ooVrnText = new TextOptions().bgColor(0x8EA1A1A1)
					.fontSize(24).fontColor(0xAA000000)
					.text(track.getVrn()).rotate(0).position(new LatLng(track.getLatitudeBd(), track.getLongitudeBd()));
			mBaiduMap.addOverlay(ooVrnText);
			options.add(new MarkerOptions()
					.position(new LatLng(track.getLatitudeBd(), track.getLongitudeBd()))
					.icon(VehicleUtil.getVehicleIcon(track)).zIndex(index));

			this.mHashMap.put(index++, track);
		}
		mOverlayManager.setData(options);

		mOverlayManager.addToMap();
		
		mOverlayManager.zoomToSpan();
		
		Log.i("refreshUI", "options:"+options.size());
		// If the new list is shorter than m_CurrentShowIndex, get returns null and showVehicleInfo
		// leaves the panel unchanged.
		showVehicleInfo(this.mHashMap.get(m_CurrentShowIndex));
	}

	@Override
	public void onClick(View view) {
		if (view == linear_Replay) {
			Intent intent = new Intent(this, PathReplayActivity.class);
			intent.putExtra("VRN", m_CurrentShowVrn);
			startActivity(intent);
		} else if (view == linear_SetDefence) {
			if (!this.mHashMap.containsKey(this.m_CurrentShowIndex)) {
				ShowToast.ShowShortToast(this, "当前无选中车辆");
			} else if (!this.mHashMap.get(this.m_CurrentShowIndex).isVehicleOnline()) {
				ShowToast.ShowShortToast(this, "离线设备无法设防");
			} else {
				// Toggle: a vehicle in the Set state gets command 0, and any other state, NA
				// included, gets 1.
				int command = mHashMap.get(m_CurrentShowIndex).getDefenceState() == GetLastPositionAckPacket.DefenceState.Set ? 0 : 1;
				// The plate comes from m_CurrentShowVrn, not from the packet; a marker tap updates
				// both together.
				sendSetDefenceCommand(m_CurrentShowVrn, command);
			}
		}
		else if (view == btnBack) {
			this.finish();
		}

	}

	/**
	 * Runs before refreshUI in onCreate, because refreshUI needs mBaiduMap and mOverlayManager.
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Fills the location line with the address for the coordinates requested in
				// showVehicleInfo.
				tv_location.setText(result.getAddress());
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// refreshUI set each marker's z-index to its packet's key, so the index identifies
				// the tapped vehicle; markers with an unknown index are ignored.
				int index = marker.getZIndex(); 
				if (mHashMap.containsKey(index)) { 
					m_CurrentShowIndex = index;
					m_CurrentShowVrn = mHashMap.get(index).getVrn();
					showVehicleInfo(mHashMap.get(index));
				}
				return false;
			}
		});
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				Log.i("OnMapLoadedCallback", "call");
				mOverlayManager.zoomToSpan();
			}
		}); 
		
		mOverlayManager = new LiOverlayManager(mBaiduMap);
	}
	
	private void relocationOnMap(LatLng latlng) {		
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);			 
	}

	
	/**
	 * Sends command 1 to set defence or 0 to clear it for one plate, showing the loading overlay
	 * until the reply arrives. An errorCode of 0 shows the success toast. Any other code, a parse
	 * error or a null response, which throws on getErrorCode inside the try, shows the failure
	 * toast. The defence label is not changed here, only when a later poll returns the new state.
	 */
	private void sendSetDefenceCommand(String vrn, int command) {
		SetDefenceCommandPacket packet = new SetDefenceCommandPacket(
				SharedPreferenceManager.getUserName(this));
		packet.setVrn(vrn);
		packet.setCommand(command);
		startLoadingView();
		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
		httpPostAsyncTask
				.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
					@Override
					public void onResponse(String ack) {
						Log.i("sendSetDefenceCommand", "ack: " + ack);
						stopLoadingView();
						try {						
							Gson gson = new Gson();							
							MessageSimpleResponse response = gson.fromJson(ack, MessageSimpleResponse.class);
							if (response.getErrorCode() == 0) {
								ShowToast.ShowShortToast(VehicleTrackActivity.this, "设防成功");
							}
							else {
								ShowToast.ShowShortToast(VehicleTrackActivity.this, "设防失败");
							}							
						} catch (Exception ex) {
							ShowToast.ShowShortToast(VehicleTrackActivity.this, "设防失败");
						}

					}
				});
		String URL = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_SET_DEFENCE;
		httpPostAsyncTask.execute(URL, GsonUtil.toJsonString(packet));
	}

	

	private void setMapCenterPoint(LatLng point) {		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.animateMapStatus(u);		
	}	

	/**
	 * Fills the info panel from one packet and starts a reverse geocode whose callback later fills
	 * the location line; a null packet changes nothing. Offline vehicles show speed 0 and a grey
	 * defence label, and the label shows the second text only when the state is Set.
	 */
	private void showVehicleInfo(GetLastPositionAckPacket packet) {
		if (packet != null) {
			tv_direction.setText(ConverterUitl.getDirectionString(packet.getDirection()));
			tv_vrn.setText(packet.getVrn());
			tv_status.setText(packet.getDescription());			
			tv_timeText.setText(ConverterUitl.DateTimeToString(packet.getGpsTime()));
			if (packet.isVehicleOnline()) {
				tv_speed.setText(String.valueOf((int)packet.getSpeed()) + "公里/小时");	
			}
			else {
				tv_speed.setText("0公里/小时");	
			}
			
			if (packet.isVehicleOnline()) {
				tv_setDefence.setTextColor(Color.BLACK);//字体设为黑色
			}
			else {
				tv_setDefence.setTextColor(0xFFC1C1C1);
			}
			GetLastPositionAckPacket.DefenceState state = packet.getDefenceState();
			if (state == GetLastPositionAckPacket.DefenceState.NA) {
				tv_setDefence.setText("设防");
			}
			else if (state == GetLastPositionAckPacket.DefenceState.Set) {
				linear_SetDefence.setEnabled(true);
				tv_setDefence.setText("撤防");	
			}
			else {
				linear_SetDefence.setEnabled(true);
				tv_setDefence.setText("设防");	
			}		
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
			.location(new LatLng(packet.getLatitudeBd(), packet.getLongitudeBd())));
		}
	}
	
	/**
	 * Polls until m_StopThread is set: each pass hands a message to m_hanlder, which sends the
	 * request on the main thread, then sleeps for SleepTime. An interruption is only logged, and
	 * the loop goes straight on to the next pass.
	 */
	private void startThread() {		
		new Thread(new Runnable() {

			@Override
			public void run() {
				while(!m_StopThread) {
					
					Message msg = new Message();  
			        msg.what = Defination.MSG_WHAT_SEND_POSITION_PACKET;  
			        msg.obj = null;  
			        m_hanlder.sendMessage(msg); 
					try {
						Thread.sleep(SleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
	}

}
