/*
 * Runs a monitor screen inside MainActivity that swaps one container, R.id.monitor, between a
 * Baidu SupportMapFragment and a ListMonitorFragment. onCreateView inflates the layout, wires the
 * two tab layouts, builds the map fragment and geocoder, sends a last-position request and starts
 * on the map. The map is a support-library fragment while the list goes through the platform
 * FragmentManager, so each switch removes the other fragment through its own manager before
 * replacing the container. _isShowList records which one is showing, so tapping the current tab
 * does nothing. The last-position response is parsed into GetLastPositionAckPacket objects and
 * passed to refreshUI.
 */
package com.lantavia.tmsdroid;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lantavia.tmsdroid.data.SimpleVehicleInfo;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.GetLastPositionPacket;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.ui.fragment.ListMonitorFragment;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CarMonitorFragment extends Fragment {
	private MainActivity parentActivity;
	private View parentView = null;

	private SupportMapFragment map;
	private BaiduMap baidumap;

	/**
	 * Loaded once in the constructor, from a drawable resource.
	 */
	private BitmapDescriptor bitmap_online;
	private BitmapDescriptor bitmap_offline;

	private GeoCoder _geoCoder = null;
	
	private int m_currentMonitorType;

	/**
	 * True while the list is shown; it starts true, but onCreateView ends in switchToMapMonitor,
	 * which sets it false.
	 */
	private boolean _isShowList;

	private Fragment mapMonitorFragment;
	/**
	 * Created together with this fragment, so every switch to the list reuses the same instance.
	 */
	private ListMonitorFragment listMonitorFragment = new ListMonitorFragment();

	private LinearLayout layout_list_monitor;
	private LinearLayout layout_map_monitor;


	public CarMonitorFragment() {
		bitmap_online = BitmapDescriptorFactory
				.fromResource(R.drawable.green_nw_1);
		_geoCoder = null;
		
		_isShowList = true;
	}
	
	private OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assumes the host activity is a MainActivity; any other host throws ClassCastException
		// here.
		parentActivity = (MainActivity) getActivity();
		parentView = inflater.inflate(R.layout.car_monitor, container, false);

		// Order matters: findView and the onResume call inside InitMap need parentView, and
		// switchToMapMonitor needs the map fragment that InitMap creates.
		findView();

		InitMap();
		
		getLastPositions();

		switchToMapMonitor();
		
		return parentView;
	}
	
	/**
	 * Builds map options (overlook -20, zoom 15, compass off, zoom controls on) and a new
	 * SupportMapFragment that is not attached yet, then calls onResume, whose null check covers
	 * the not-yet-ready map.
	 */
	public void InitMap() {
		// 定义一个地图状态
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(15).build();
		LatLng ll = new LatLng(31.370185, 120.73345167);
		MapStatusUpdateFactory.newLatLng(ll);

		BaiduMapOptions bo = new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(false).zoomControlsEnabled(true);

		map = SupportMapFragment.newInstance(bo);
		
		
		// The geocoder created here is released in onDestroy.
		_geoCoder = GeoCoder.newInstance();
		_geoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
		
		onResume();
	}
	
	private void findView() {
		layout_list_monitor = (LinearLayout) parentView.findViewById(R.id.layout_list_monitor);
		if (layout_list_monitor != null) {	
			layout_list_monitor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(parentView.getContext(), "show list monitor", Toast.LENGTH_SHORT).show();
					// The list tab acts only while the map is showing; switchToListMonitor sets
					// the flag itself.
					if (!_isShowList) {
						Toast.makeText(parentView.getContext(), "show list monitor now", Toast.LENGTH_SHORT).show();
						switchToListMonitor();
					}										
				}
			});
		}
		else {
			Toast.makeText(parentView.getContext(), "layout_list_monitor is null", Toast.LENGTH_SHORT).show();
		}
		
		layout_map_monitor = (LinearLayout) parentView.findViewById(R.id.layout_map_monitor);
		if (layout_map_monitor != null) {	
			layout_map_monitor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(parentView.getContext(), "show map monitor", Toast.LENGTH_SHORT).show();
					if (_isShowList) {
						// The flag is set false here and again inside switchToMapMonitor, so
						// either path leaves it consistent.
						_isShowList = false;
						switchToMapMonitor();
					}					
				}
			});
		}
		else {
			Toast.makeText(parentView.getContext(), "layout_map_monitor is null", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void switchToListMonitor() {
		_isShowList = true;
		// the map is a support fragment: only the support manager takes it out of the container
		parentActivity.getSupportFragmentManager().beginTransaction().remove(map).commit();
		// The list fragment is a platform fragment, so only the platform manager can place it in
		// the container.
		FragmentManager fm = parentActivity.getFragmentManager();
		
		fm.beginTransaction()
		.replace(R.id.monitor, listMonitorFragment, "list_fragment").commit();
	}
	
	private void switchToMapMonitor() {		
		_isShowList = false;
		parentActivity.getFragmentManager().beginTransaction().remove(listMonitorFragment).commit();
		android.support.v4.app.FragmentManager fm = parentActivity.getSupportFragmentManager();
		// The support manager puts the map into the same container, tagged "map_fragment".
		fm.beginTransaction().replace(R.id.monitor, map, "map_fragment").commit();		
		
		// Called directly to re-center the map after the swap; commit is asynchronous, so
		// getBaiduMap may still return null at this point.
		onResume();
	}
	
	
	private void getLastPositions() {

		// The request carries the fixed user name "demo_user" and an empty vrn.
		GetLastPositionPacket packet = new GetLastPositionPacket("demo_user");
		packet.setVrn("");

		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
		httpPostAsyncTask.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {

			@Override
			public void onResponse(String respond) {
				Log.i("getLastPositions", "ack: " + respond);

				List<GetLastPositionAckPacket> list = new ArrayList<GetLastPositionAckPacket>();
				try {

					Gson gson = new Gson();
					// A TypeToken is needed because the generic element type is erased at runtime;
					// the response must be a JSON array.
					Type type = new TypeToken<ArrayList<GetLastPositionAckPacket>>() {
					}.getType();
					list = gson.fromJson(respond, type);

					Log.i("getLastPositions", "list size: "
							+ String.valueOf(list.size()));

					refreshUI(list);

				} catch (Exception ex) {
					Log.e("getLastPositions",
							"failed reason:" + ex.toString());
					ex.printStackTrace();
				}
			}
		});

		Log.i("Login", GsonUtil.toJsonString(packet));
		Log.i("Login", ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_LAST_POSTION);
		httpPostAsyncTask
				.execute(
						ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_LAST_POSTION,
						GsonUtil.toJsonString(packet));

	}
	
	
	private void refreshUI(List<GetLastPositionAckPacket> list) {
	}


	private List<SimpleVehicleInfo> transferGetLastACK(
			List<GetLastPositionAckPacket> list) {

		return null;
	}

	@Override
	public void onDestroy() {
		// Guarded because onDestroy can run when onCreateView, and so InitMap, never ran.
		if (_geoCoder != null) {
			_geoCoder.destroy();
		}
		super.onDestroy();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		baidumap = this.map.getBaiduMap();
		this.map.getMapView();
		Toast.makeText(parentView.getContext(), String.valueOf(baidumap == null), Toast.LENGTH_SHORT).show();
		Log.i("onResume", String.valueOf(baidumap == null));
		// Same default center as InitMap; the map animates to it whenever it is available.
		LatLng ll = new LatLng(31.370185, 120.73345167);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		
		// the map is not available until the map fragment has created its view
		if (baidumap != null) {
			baidumap.animateMapStatus(u);
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This callback can arrive before onCreateView has created map and parentView, so nothing
		// runs until map exists.
		if(isVisibleToUser && this.map != null){

		    //只有当该Fragment第一次显示时，该回调会在onCreateView前执行，所以要判断View是否已经创建完成
			
			this.baidumap = this.map.getBaiduMap();
			this.map.getMapView();
			Toast.makeText(parentView.getContext(), String.valueOf(baidumap == null), Toast.LENGTH_SHORT).show();
			Log.i("onResume", String.valueOf(baidumap == null));
		}
	}
	

	
	private class SendPacketThread extends Thread {

		@Override
		public void run() {

		}
	}
}
