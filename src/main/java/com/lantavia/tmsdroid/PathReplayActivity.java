/*
 * Replays a vehicle's recorded track on a Baidu map. On start, and whenever the vehicle or time
 * range changes, requestHistoryPoints resets playback, posts a query packet, and draws the whole
 * returned route as speed-coloured segments with start and end markers. Pressing play clears that
 * overview and starts one shared Timer. Its 100 ms ticks, gated by needRun and counted against
 * waitTimes, post step messages to mHandler. Each step moves the vehicle marker, extends the path
 * and updates the progress bar and info texts, and reverse-geocoded addresses come back through
 * the same handler. The flags isNewTask, isPause and needRun together decide whether a click
 * starts, pauses or resumes playback.
 */
package com.lantavia.tmsdroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lantavia.tmsdroid.dialog.CommonListDialog;
import com.lantavia.tmsdroid.dialog.TimeSelectDialog;
import com.lantavia.tmsdroid.protocol.GetHistoryPoinsAckPacket;
import com.lantavia.tmsdroid.protocol.GetHistoryPointsPacket;
import com.lantavia.tmsdroid.protocol.HistoryPointElement;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.util.ConverterUitl;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.lantavia.tmsdroid.util.VehicleUtil;
import com.lantavia.tmsdroid.widget.PullToRefreshListView;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@TargetApi(18) 
public class PathReplayActivity extends Activity implements View.OnClickListener{

	final private static int COLOR_OVER_SPEED = 0xAAFF4500;
	final private static int COLOR_NORMAL_SPEED = 0xAA228B22;
	/**
	 * Timer period in milliseconds. One replay step fires after more than waitTimes ticks, so a
	 * step takes (waitTimes + 1) * BASE_INTERVAL: WAIT_TIMES_QUICK gives 2 * 100 = 200 ms and
	 * WAIT_TIMES_SLOW gives 6 * 100 = 600 ms.
	 */
	final private static long BASE_INTERVAL = 100;
	final private static int WAIT_TIMES_NORMAL = 3;
	final private static int WAIT_TIMES_QUICK = 1;
	final private static int WAIT_TIMES_MIDDLE =4;
	final private static int WAIT_TIMES_SLOW = 5;
	/**
	 * Ticks counted since the last step. Pausing leaves it as it is, so a resumed replay keeps the
	 * partial count.
	 */
	private int currentWaitTimes = 0;
	/**
	 * Tick threshold for one step. It is set from the stored speed index in findView and from the
	 * speed dialog afterwards.
	 */
	private int waitTimes = WAIT_TIMES_QUICK;
	
	private MapView mMapView = null;  // 地图View
	private BaiduMap mBaiduMap = null;
	private GeoCoder mGeoCoder = null; 
	
	private LinearLayout layout_bottemLayout = null;
	private Marker end_pointMarker;
	private Marker start_pointMarker;
	private Marker currentPointMarker;

	private int m_CurrentShowIndex = 1;
	private String currentVrn = "";
	private List<HistoryPointElement> historyPointList = null;
	private Date fromDate = null;
	private Date toDate = null;
	private LinearLayout linearLayoutLoading;
	private LoadingView loadingView;
	/**
	 * Positions already replayed. drawLineOnMap only uses its last two entries, so each step adds
	 * exactly one segment.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Index of the next point to replay in historyPointList. onPlayClicked uses index 0 for the
	 * first point and leaves it at 1 before the timer takes over.
	 */
	private int currentPointsIndex = 0;
	private PullToRefreshListView pullToRefreshListView;
	private int m_speedIndex = 1;//1-normal,0-quick,3-slow
	private boolean isPause = false;
	private boolean resetTimeFlag = true;
	/**
	 * True when the next play click must restart from the first point rather than resume. It is
	 * set after loading new data and after a replay finishes.
	 */
	private boolean isNewTask = true;
	private boolean isPlaying = false;
	private String[] items = {"快速", "正常", "中速", "慢速"};
	private CommonListDialog intervalCommonListDialog = null;
	private int mDateSelectIndex = 0;
	
	private BitmapDescriptor bd_endPoint = BitmapDescriptorFactory.fromResource(R.drawable.icon_endpoint);
	private BitmapDescriptor bd_startpoint = BitmapDescriptorFactory.fromResource(R.drawable.icon_startpoint);
	private String[] timeSelections = {"前一小时", "一天前", "一周前"};
	private String timeSelected = "";
	private TimeSelectDialog timerDialog;
	private Button btnPlay;
	private Button btnInterval;
	private Button btnTime;
	private ProgressBar progressBar;
	private TextView tv_status;
	private TextView tv_timeText;
	private TextView tv_direction;
	private TextView tv_speed;
	private TextView tv_location;
	private Timer timer = null;
	/**
	 * Read on the Timer thread to decide whether ticks count toward a step. Clearing it pauses
	 * playback without cancelling the timer.
	 */
	private boolean needRun = false;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_location.setText((String) msg.obj);
				break;
			case 0:
				if(historyPointList.size() != 0){
					// The extra tick after the last point falls through this check, so the index
					// goes past size() and triggers the finish branch below.
					if(currentPointsIndex < historyPointList.size()){
						LatLng ll = new LatLng(historyPointList.get(currentPointsIndex).getLatitudeBd09(), historyPointList.get(currentPointsIndex).getLongitudeBd09());
						points.add(ll);
						MoveMaker(ll, historyPointList.get(currentPointsIndex).getDirection());
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
						mBaiduMap.setMapStatus(u);
						// Colours the new segment by the speed of its end point: above 60 uses
						// COLOR_OVER_SPEED. Points are added before drawing, so the segment runs
						// from the previous point to this one.
						drawLineOnMap(historyPointList.get(currentPointsIndex).getSpeed() > 60 ? COLOR_OVER_SPEED : COLOR_NORMAL_SPEED, points);
						updateProcessBar();
						updateVehicleInfo(historyPointList.get(currentPointsIndex));
					}
					
					currentPointsIndex ++;
					// Trace with 3 points: play shows point 0 and sets the index to 1. Ticks then
					// show points 1 and 2, and the fourth tick moves the index from 3 to 4, which
					// ends the replay. The end marker therefore appears one step after the last
					// point.
					if(currentPointsIndex > historyPointList.size()){
						// Restoring isNewTask makes the next play click restart from the first
						// point through beforePlay.
						resetTimeFlag = true;
						needRun = false;
						isNewTask = true;
						progressBar.setProgress(historyPointList.size());
						drawEndPoint(new LatLng(historyPointList.get(historyPointList.size() - 1).getLatitudeBd09(), historyPointList.get(historyPointList.size() - 1).getLongitudeBd09()));
						Toast.makeText(PathReplayActivity.this, "Done", Toast.LENGTH_SHORT).show();
						btnPlay.setBackgroundResource(R.drawable.icon_play);
					}
				}
			default:
				break;
			}
			
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path_replay);
		findView();
		// The "VRN" extra preselects that vehicle in the spinner, but only if it is present in
		// MyApplication.VrnList.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			currentVrn = bundle.getString("VRN");
			Log.i("onCreate", "currentVrn: " + currentVrn);
			String vrnString = bundle.getString("VRN");
			for (int i = 0; i < MyApplication.VrnList.size(); i++) {
				if(vrnString.equals(MyApplication.VrnList.get(i))){
					vrnSpinner.setSelection(i, true);
					currentVrn = vrnString;
					break;
				}
			}
		}
		// The spinner must already be populated by findView. initData then issues the first query,
		// and initFlags leaves the activity waiting for a play click.
		initData();
		initFlags();
	}
	
	private Spinner vrnSpinner;
	
	private void findView() {
		
		tv_direction = (TextView) findViewById(R.id.tv_replay_direction);
		tv_speed = (TextView) findViewById(R.id.tv_replay_speed);
		tv_status = (TextView) findViewById(R.id.tv_replay_description);
		tv_timeText = (TextView) findViewById(R.id.tv_replay_time);
		tv_location = (TextView) findViewById(R.id.tv_replay_location);
		
		tv_direction.setText("");
		tv_speed.setText("");
		tv_status.setText("");
		tv_timeText.setText("");
		tv_location.setVisibility(View.GONE);
		vrnSpinner = (Spinner) findViewById(R.id.spinner_replay_vrn);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_play);
		progressBar.setIndeterminate(false);
		// Assumes SharedPreferenceManager's stored index lies in 0..3, matching items and the
		// array in the next line.
		setProgressBarIndeterminateVisibility(true); 
		
		
		btnPlay = (Button) findViewById(R.id.btn_replay_play);
		btnPlay.setOnClickListener(this);
		btnInterval = (Button) findViewById(R.id.btn_replay_intervel);
		btnTime = (Button) findViewById(R.id.btn_replay_time);
		
		btnInterval.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		
		timerDialog = new TimeSelectDialog(this, mDateSelectIndex);
		intervalCommonListDialog = new CommonListDialog(this, items, SharedPreferenceManager.getSpeedIndex(this));
		intervalCommonListDialog.setTitle("播放速度");
		// Maps the stored speed index to a tick threshold in the same order as items: 0 quick, 1
		// normal, 2 middle, 3 slow.
		waitTimes = new int[] {WAIT_TIMES_QUICK, WAIT_TIMES_NORMAL, WAIT_TIMES_MIDDLE, WAIT_TIMES_SLOW}[SharedPreferenceManager.getSpeedIndex(this)];
		btnBack = (Button) findViewById(R.id.btn_replay_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PathReplayActivity.this.finish();
			}
		});
		
		linearLayoutLoading = (LinearLayout) findViewById(R.id.linearLayout_loading);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		
		initBaiduMap();
		initVrnSpinner();
		
	}

	private void initVrnSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner_item, MyApplication.VrnList.toArray(new String[MyApplication.VrnList.size()]));
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		vrnSpinner.setAdapter(adapter);
		vrnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				currentVrn = parent.getItemAtPosition(position).toString();
				// Any selection, including the first one the spinner reports, re-queries the
				// current time range for that vehicle. That query also stops and clears any
				// running replay.
				requestHistoryPoints(generatePacket());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mGeoCoder = GeoCoder.newInstance(); 
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The address is delivered through mHandler as message 1, and tv_location is also
				// set directly in this callback.
				Message message = new Message();
				message.what = 1;
				message.obj = result.getAddress();
				mHandler.sendMessage(message);
				tv_location.setText(result.getAddress());
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}
		});
		
		LatLng ll = new LatLng(31.37018500, 120.73345167);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	private void initData() {
		// init time
		toDate = new Date();
		fromDate = getToday0Clock();
		// 初始化车辆列表
		if(currentVrn == null || currentVrn.equals("")){
			// When no vehicle arrived in the intent, the first entry of MyApplication.VrnList is
			// used, so the list must be non-empty.
			currentVrn = MyApplication.VrnList.get(0);
		}
		
		// request data
		requestHistoryPoints(generatePacket());
	}
	
	/**
	 * 返回今天0点的Date
	 * 
	 * @return
	 */
	private Date getToday0Clock() {
		// Truncates the current time to the start of the local day: if it is 14:35:20.123, the
		// result is 00:00:00.000 of the same date.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	private void initFlags(){
		isPause = false;
		needRun = false;
		isNewTask = true;
	}
	
	private void requestHistoryPoints(GetHistoryPointsPacket packet) {
		// Old points are dropped and playback is reset before the request goes out. A replay
		// cannot keep running on data from a previous vehicle or range, and the play button shows
		// "no data" until the response arrives.
		if(historyPointList != null){
			historyPointList.clear();
		}
		resetPlayStatus();
		HttpPostAsyncTask task = new HttpPostAsyncTask();
		// 设置监听器
		task.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
			@Override
			public void onResponse(String response) {
				Log.i("onResponse", response);
				GetHistoryPoinsAckPacket ackPacket;
				try {
					// A response that cannot be parsed is treated as empty: the loading view is
					// hidden, a toast is shown, and historyPointList stays cleared.
					ackPacket = GsonUtil.getObjectFromJson(response,
							GetHistoryPoinsAckPacket.class);
				} catch (Exception e) {
					StopLoadingView();
					ShowToast.ShowShortToast(PathReplayActivity.this, "暂无数据");
					e.printStackTrace();
					return;
				}
				StopLoadingView();
				// Only an error code of 0 with at least one point leads to drawOverview. Every
				// other outcome just shows a toast.
				if (ackPacket != null && ackPacket.getErrorCode() == 0) {
					historyPointList = ackPacket.getData();
					if(historyPointList == null || historyPointList.size() == 0){
						Toast.makeText(PathReplayActivity.this, "暂无数据，请重新选择车辆和时间段", Toast.LENGTH_SHORT).show();
					}else{
						drawOverview(historyPointList);
					}
					
				}else{
					Toast.makeText(PathReplayActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
		});

		String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_GET_HISTORY_POINTS;
		Log.i("requestHistoryPoints", "Send packet: " + GsonUtil.toJsonString(packet));
		task.execute(url, GsonUtil.toJsonString(packet));
		startLoadingView();
	}

	private GetHistoryPointsPacket generatePacket() {
		GetHistoryPointsPacket packet = new GetHistoryPointsPacket(
				SharedPreferenceManager.getUserName(this));
		// Built from the current fields at call time, so callers must update currentVrn, fromDate
		// or toDate before calling it. The minimum speed sent is always 10.
		packet.setVrn(currentVrn);
		packet.setFromDate(ConverterUitl.DateTimeToString(fromDate));
		packet.setToDate(ConverterUitl.DateTimeToString(toDate));
		packet.setMinSpeed(10);

		return packet;
	}

	@Override
	public void onClick(View v) {
		if(v == btnPlay){
			Log.d("onClick", "play btn click");
			if(historyPointList == null || historyPointList.size() == 0){
				Toast.makeText(PathReplayActivity.this, "暂无数据，请重新选择车辆和时间段", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new task always starts. Otherwise the click toggles between pause and resume
			// depending on isPause.
			if(isNewTask){
				onPlayClicked();
			}else{
				if(!isPause){
					onPauseClicked();
				}else{
					onPlayClicked();
				}
			}
			
			//Start timer;
			if(timer == null){
				timer = new Timer();
				timer.schedule(new TimerTask() {
					Message message = null;
					
					@Override
					public void run() {
						if(needRun){
							currentWaitTimes ++;
							// The counter must exceed waitTimes, so a threshold of 1 needs two
							// ticks per step. The reset after posting starts the next wait from
							// zero.
							if(currentWaitTimes > waitTimes){
								Log.i("timer", "curTimes" + currentWaitTimes + "  waitTimes:" + waitTimes);
								
								message = new Message();
								message.what = 0;
								message.obj = null;
								mHandler.sendMessage(message);
								currentWaitTimes = 0;
							}
						}
					}
				}, 0, BASE_INTERVAL);
			}
			
		}else if(v == btnTime){
			timerDialog.setTimeSelectDialogListener(new TimeSelectDialog.TimeSelectDialogListener() {
				
				@Override
				public void onTimeSet(Date startDate, Date endDate, int index) {
					Toast.makeText(PathReplayActivity.this, "开始时间:" + ConverterUitl.DateTimeToString(startDate) + 
							"   ,结束时间:" + ConverterUitl.DateTimeToString(endDate), Toast.LENGTH_SHORT).show();
					// The new range replaces the old one for every later query, including queries
					// from later vehicle changes.
					fromDate = startDate;
					toDate = endDate;
					mDateSelectIndex = index;
					if(historyPointList != null){
						historyPointList.clear();
					}
					requestHistoryPoints(generatePacket());
				}
			});
			timerDialog.show();
		}else if(v == btnInterval){
			intervalCommonListDialog.setCommonListDialogListener(new CommonListDialog.CommonListDialogListener() {
				
				@Override
				public void onRightButtonClicked() {
				}
				
				@Override
				public void onLeftButtonClicked() {
					// The confirm button persists the choice and applies it. Tapping an item
					// already applied it through onItemSelected, so the speed can change even if
					// the dialog is cancelled.
					int index = intervalCommonListDialog.getSelectedIndex();
					SharedPreferenceManager.setSpeedIndex(PathReplayActivity.this, index);
					switch (index) {
					case 0:
						waitTimes = WAIT_TIMES_QUICK;
						break;
					case 1:
						waitTimes = WAIT_TIMES_NORMAL;
						break;	
					case 2:
						waitTimes = WAIT_TIMES_MIDDLE;
						break;
					case 3:
						waitTimes = WAIT_TIMES_SLOW;
						break;
					default:
						break;
					}
				}
				
				@Override
				public void onItemSelected(int postion) {
					m_speedIndex = postion;
					switch (postion) {
					case 0:
						waitTimes = WAIT_TIMES_QUICK;
						break;
					case 1:
						waitTimes = WAIT_TIMES_NORMAL;
						break;	
					case 2:
						waitTimes = WAIT_TIMES_MIDDLE;
						break;
					case 3:
						waitTimes = WAIT_TIMES_SLOW;
						break;
					default:
						break;
					}
				}
			});
			intervalCommonListDialog.show();
		}
	}
	/**
	 * Looks up the internal R.dimen status_bar_height field by reflection to get its resource id,
	 * then converts it to pixels. Any failure, such as a missing class or field, is caught and
	 * yields 0.
	 */
	public static int getStatusBarHeight(Context context) {
		  int statusBarHeight = 0;
		  try {
		    Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object obj = c.newInstance();
		    Field field = c.getField("status_bar_height");
		    int x = Integer.parseInt(field.get(obj).toString());
		    statusBarHeight = context.getResources().getDimensionPixelSize(x);
		  } catch (Exception e1) {
		    e1.printStackTrace();
		  }
		  return statusBarHeight;
	}
	
	private void onPauseClicked(){
		btnPlay.setBackgroundResource(R.drawable.icon_play);
		isPause = true;
		// The Timer keeps running but stops counting while needRun is false, so the marker freezes
		// at its current point.
		needRun = false;
	}
	
	private void onPlayClicked(){
		needRun = true;
		isPause = false;
		btnPlay.setBackgroundResource(R.drawable.icon_pause);
		if(isNewTask){
			// beforePlay clears the overview drawing and resets the index to 0, so the first point
			// is read from the start of the list.
			beforePlay();
			//set first point
			LatLng ll = new LatLng(historyPointList.get(currentPointsIndex).getLatitudeBd09(), historyPointList.get(currentPointsIndex).getLongitudeBd09());
			points.add(ll);
			// This marker must exist before the first step message, because MoveMaker only updates
			// it and never creates it.
			OverlayOptions ooA = new MarkerOptions().position(ll).icon(getBitmap(historyPointList.get(currentPointsIndex))).zIndex(9);
			currentPointMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			drawStartPoint(ll);
			currentPointsIndex ++;
		}else{
			needRun = true;
		}
	}
	
	private void drawStartPoint(LatLng point) {
		OverlayOptions ooB = new MarkerOptions().position(point).icon(bd_startpoint).zIndex(1);
		start_pointMarker = (Marker) (mBaiduMap.addOverlay(ooB));
	}
	
	private void drawEndPoint(LatLng point) {
		OverlayOptions ooc = new MarkerOptions().position(point).icon(bd_endPoint).zIndex(8);
		end_pointMarker = (Marker) (mBaiduMap.addOverlay(ooc));
	}
	
	private BitmapDescriptor getBitmap(HistoryPointElement element){
		// Every vehicle type other than VEHICLE_TYPE_CAR gets the moto icon.
		if(element.getVehicleType() == Defination.VEHICLE_TYPE_CAR){//car
			return BitmapDescriptorFactory.fromResource(R.drawable.car_online);
		}else{//moto
			return BitmapDescriptorFactory.fromResource(R.drawable.moto_online);
		}
	}
	
	private void beforePlay(){
		isPlaying = true;
		progressBar.setMax(historyPointList.size());
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.refreshDrawableState();
		
		// Clearing the map removes the overview drawn by drawOverview, so the replay redraws the
		// path one segment at a time.
		mMapView.getMap().clear();
		points.clear();
		currentPointsIndex = 0;
		isNewTask = false;
		isPause = false;
		
	}
	
	/**
	   * 在地图上画线,只画倒数第二个点到最后一个点之间的线段
	   * @param color
	   * @param drawPoints
	   */
	public void drawLineOnMap(int color, List<LatLng> drawPoints){
		// With fewer than two points nothing is drawn. Otherwise only the last two points form a
		// polyline, so each call adds one segment with its own colour.
		if (drawPoints.size() > 1) {
			OverlayOptions ooPolyline = new PolylineOptions().width(5)  
                    .color(color).points(drawPoints.subList(drawPoints.size() - 2, drawPoints.size()));  
             mBaiduMap.addOverlay(ooPolyline);  
        }  
	}
	
	public void MoveMaker(LatLng ll , double direction){
		// Replaces the marker icon with the directional image chosen by VehicleUtil for this
		// heading, then moves the marker.
		currentPointMarker.setIcon(BitmapDescriptorFactory.fromResource(VehicleUtil.getDirectionIcon(direction)));
		currentPointMarker.setPosition(ll);
	}
	
	private void updateProcessBar() {
		// The bar's maximum is the point count set in beforePlay, so the value tracks how many
		// points have been reached.
		progressBar.setProgress(currentPointsIndex);
	}
	
	private void updateVehicleInfo(HistoryPointElement element) {
		tv_direction.setText(ConverterUitl.getDirectionString(element.getDirection()));
		// The reverse geocode runs asynchronously. Its address arrives later through the listener
		// set in initBaiduMap, not in this call.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(element.getLatitudeBd09(), element.getLongitudeBd09())));
		tv_speed.setText(String.valueOf((int)element.getSpeed()) + "公里/小时");
		tv_status.setText(element.getDescription());
		tv_timeText.setText(ConverterUitl.DateTimeToString(element.getReceiveTime()));
	}
	
	@Override
	protected void onDestroy() {
		// The timer exists only after the first play click. Cancelling it stops ticks from posting
		// to mHandler after the map is destroyed.
		if(timer != null){
			timer.cancel();
		}
		mGeoCoder.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	private Button btnBack;
	
	private void StopLoadingView(){
		linearLayoutLoading.setVisibility(View.GONE);
		loadingView.stop();
	}
	
	private void startLoadingView(){
		linearLayoutLoading.setVisibility(View.VISIBLE);
		loadingView.start();
	}
	
	private void drawOverview(List<HistoryPointElement> hisPoints) {
		//Set center point move to first
		mMapView.getMap().clear();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(hisPoints.get(0).getLatitudeBd09(), hisPoints.get(0).getLongitudeBd09()));
		mBaiduMap.setMapStatus(u);
		drawStartPoint(new LatLng(hisPoints.get(0).getLatitudeBd09(), hisPoints.get(0).getLongitudeBd09()));
		List<LatLng> list = new ArrayList<LatLng>();
		list.add(new LatLng(hisPoints.get(0).getLatitudeBd09(), hisPoints.get(0).getLongitudeBd09()));
		
		// The list grows by one point per pass, and each drawLineOnMap call adds the segment
		// ending at point i, coloured by that point's speed. Four points give three segments.
		for (int i = 1; i < hisPoints.size(); i++) {
			list.add(new LatLng(hisPoints.get(i).getLatitudeBd09(), hisPoints.get(i).getLongitudeBd09()));
			drawLineOnMap(hisPoints.get(i).getSpeed() > 60 ? COLOR_OVER_SPEED : COLOR_NORMAL_SPEED, list);
		}
		
		drawEndPoint(list.get(list.size() - 1));
	}
	
	private void resetPlayStatus(){
		// Stops step ticks from counting and marks the next play click as a fresh start. It also
		// wipes every map overlay, so replay markers and lines do not remain over newly loaded
		// data.
		needRun = false;
		isNewTask = true;
		mMapView.getMap().clear();
		points.clear();
		currentPointsIndex = 0;
		isPause = false;
		btnPlay.setBackgroundResource(R.drawable.icon_play);
		progressBar.setProgress(0);
	}
}
