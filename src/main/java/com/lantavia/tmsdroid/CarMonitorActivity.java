/*
 * Drives the vehicle-monitoring screen. It polls the server for every vehicle's last position, its
 * alerts and its unread messages, and shows the vehicles in either a list fragment or a map
 * fragment inside the same container. Two background threads only post message codes to m_handler,
 * so every HTTP request and every view update starts on the main thread. Each position reply
 * replaces packetList, updateShownList reconciles shownList (the filtered subset the user sees)
 * against it, and refreshUI hands shownList to whichever fragment m_IsShowMap marks as visible.
 * Search, the online/offline filters, the sliding menu and logout all work on those two lists and
 * on the shared alert and message lists in MyApplication.
 */
package com.lantavia.tmsdroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavia.tmsdroid.protocol.GetAlertInfoAckPacket;
import com.lantavia.tmsdroid.protocol.GetAlertInfoPacket;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.GetLastPositionPacket;
import com.lantavia.tmsdroid.protocol.GetUnreadMessageAckPacket;
import com.lantavia.tmsdroid.protocol.GetUnreadMessagePacket;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.ui.fragment.ListMonitorFragment;
import com.lantavia.tmsdroid.ui.fragment.ListMonitorFragment.ListMonitorListener;
import com.lantavia.tmsdroid.ui.fragment.MapMonitorFragment;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.lantavia.tmsdroid.util.StringUitl;
import com.lantavia.tmsdroid.util.SystemUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenu.OnMenuListener;
import com.special.ResideMenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarMonitorActivity extends FragmentActivity implements
		OnClickListener {
	private static final String LTAG = CarMonitorActivity.class.getSimpleName(); 
	
	/**
	 * Both fragments are created once in findView and reused. Switching views replaces one with
	 * the other in R.id.monitor, so the listeners set on each fragment survive a switch.
	 */
	private MapMonitorFragment mapMonitorFragment = null;
	private ListMonitorFragment listMonitorFragment = null;

	/**
	 * Set by logout and consumed once by onResume, which then drops shownList so the next account
	 * starts from a fresh copy.
	 */
	private boolean mIsLogout = false;

    // 采用自定义loading
    private LoadingView loadingView;
    /**
     * Loading overlay container. It is shown and hidden only through startLoadingView and
     * stopLoadingView.
     */
    private LinearLayout linearLayoutLoading;

    private LinearLayout layout_list_monitor;
	private LinearLayout layout_map_monitor;

	private ImageView iv_listMonitor;
	private ImageView iv_mapMonitor;
	private TextView tv_listMonitor;
	private TextView tv_mapMonitor;
	private View view_underline_list;
	private View view_underline_map;
    /**
     * Alert and message polling thread. It shares m_stopThreadFlag and m_handler with the position
     * thread.
     */
    private ListenAlertInfoThread m_ListenAlertInfoThread;

	/**
	 * True while the map fragment occupies R.id.monitor. Only switchToListMonitor and
	 * switchToMapMonitor change it, and refreshUI, onResume and the tab listeners branch on it.
	 */
	private boolean m_IsShowMap = false;
	/**
	 * Latest full server reply of vehicle positions. It is null until the first reply parses, and
	 * each later reply replaces it outright.
	 */
	private List<GetLastPositionAckPacket> packetList = null;
	/**
	 * Subset of packetList currently on screen after a search or filter. Some paths refill it in
	 * place and others assign a new list.
	 */
	private List<GetLastPositionAckPacket> shownList = null;
    /**
     * User name that shownList was built for. It starts empty, so the first updateShownList always
     * takes the account-switch branch and copies packetList in full.
     */
    private String mCurrentUserIdString = "";
    
    private ResideMenu resideMenu;
    private EditText ed_keyword;//sliding's keyword
    private ImageButton btn_back;
    private ImageButton btn_search;
    private LinearLayout linear_search;
    private TextView tv_search;
	//各种menu item
    private ResideMenuItem itemServerInfo;
    private ResideMenuItem itemMessageCenter;
    private ResideMenuItem itemMyMap;
    private ResideMenuItem itemCarMonitor;
    private ResideMenuItem itemHistroyLine;
    private ResideMenuItem itemUpdateSoftware;
    private ResideMenuItem itemAbout;
    
    //搜索按钮的click listener
    private OnClickListener onSearchClickedListener = new OnClickListener(){
    	@Override
		public void onClick(View v) {
    		// Lower-cases the keyword just as the text watcher does, so both search paths pass the
    		// same form to search.
    		String keyword = ed_keyword.getText().toString().toLowerCase();
    		search(keyword);
		}
    };
	//resideMenu的监听器
	private OnMenuListener menuListener = new OnMenuListener(){               
		@Override
		public void onTitleImageClicked() {//点击了标题的头像
			Intent intent = new Intent(CarMonitorActivity.this,UserInfoActivity.class);
			CarMonitorActivity.this.startActivity(intent);
		}

		@Override
		public void closeMenu() {
		}

		@Override
		public void onLogoutClicked() {
			// Logout is never immediate; it goes through the confirmation dialog built in
			// showDialog.
			showDialog();
		}

		@Override
		public void onSettingClicked() {
			Intent intent = new Intent(CarMonitorActivity.this,
					NewSettingActivity.class);
			CarMonitorActivity.this.startActivity(intent);
		}

		@Override
		public void openMenu() {
		}   
    };
    
	private OnClickListener m_onListMonitorBarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the tab that is already showing is ignored, so the fragment is never
			// replaced with itself.
			if (m_IsShowMap == true) {
				switchToListMonitor();
			}

		}
	};

	private OnClickListener m_onMapMonitorBarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_IsShowMap == false) {
				switchToMapMonitor();
			}

		}
	};

	/**
	 * Shared stop flag for both polling threads. Each thread reads it at the top of its loop, and
	 * only onDestroy sets it.
	 */
	private boolean m_stopThreadFlag = false;
	private sendPacketThread thread;
	/**
	 * This handler is created on the main thread, so messages posted by the polling threads are
	 * handled here on the UI thread. That is where the HTTP tasks start and where the views are
	 * touched.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Defination.MSG_WHAT_SEND_POSITION_PACKET:
				// Position polling is skipped while the app is in the background. The alert and
				// message polling below has no such check.
				if (!SystemUtil.isBackground(CarMonitorActivity.this)) {
					getLastPositions();
				}
				break;
			case Defination.MSG_WHAT_SEND_ALERT_PACKET:
                getAlertInfo();
                getMessages();
				break;
			default:
				break;
			}
		}
	};

    /**
     * The order matters: findView creates the fragments and btn_back that setMeanIcon and the
     * transactions below rely on. The polling threads start last, once every view and listener
     * exists.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_monitor);
		findView();//找到界面上的控件
		setMeanIcon();
		getFragmentManager().beginTransaction().add(R.id.monitor, mapMonitorFragment,"fragment").commit();
		// the map fragment must be on before the list replaces it, so that its views exist
		getFragmentManager().executePendingTransactions();
		// Sets the list tab as active. shownList is still null here, so nothing is pushed to the
		// list fragment yet.
		switchToListMonitor();

		// Both threads live as long as the activity. If the login state is already true, each
		// posts its first request immediately.
		thread = new sendPacketThread();
		thread.start();
  
		m_ListenAlertInfoThread = new ListenAlertInfoThread();
		m_ListenAlertInfoThread.start();
    }

	/**
	 * Finds the views, creates both fragments and wires every listener. It ends with setUpMenu, so
	 * resideMenu exists only after this returns; btn_back's listener reads resideMenu only when
	 * clicked.
	 */
	private void findView() {
        linearLayoutLoading = (LinearLayout) findViewById(R.id.linearLayout_loading);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
		mapMonitorFragment = new MapMonitorFragment();
		listMonitorFragment = new ListMonitorFragment();
		listMonitorFragment
				.setListMonitorListener(new ListMonitorListener() {

					@Override
					public void onOnlineClicked() {
						// Keeps only the online vehicles of packetList. For example, 5 vehicles
						// with 2 online leave those 2 on screen. If none are online, the current
						// view stays as it was rather than going empty.
						if (packetList == null || shownList == null) return;
						List<GetLastPositionAckPacket> list = new ArrayList<GetLastPositionAckPacket>();
						for (GetLastPositionAckPacket info : packetList) {
							if (info.isVehicleOnline()) {
								list.add(info);
							}
						}
						if (list.size() > 0) {
							shownList.clear();
							shownList = list;
							listMonitorFragment.refreshUI(shownList);
						}
					}

					@Override
					public void onOfflineClicked() {
						// Mirror of onOnlineClicked with the test inverted. If every vehicle is
						// online, the display is left unchanged.
						if (packetList == null || shownList == null) return;
						List<GetLastPositionAckPacket> list = new ArrayList<GetLastPositionAckPacket>();
						for (GetLastPositionAckPacket info : packetList) {
							if (!info.isVehicleOnline()) {
								list.add(info);
							}
						}
						if (list.size() > 0) {
							shownList.clear();
							shownList = list;
							listMonitorFragment.refreshUI(shownList);
						}
					}

					@Override
					public void onAllClicked() {
						// Restores every vehicle by refilling shownList in place rather than
						// assigning a new list.
						if (packetList == null || shownList == null) return;
						shownList.clear();
						for(GetLastPositionAckPacket info : packetList){
							shownList.add(info);
							listMonitorFragment.refreshUI(shownList);
						}
					}

					@Override
					public void onChangeToMapMonitor() {
						switchToMapMonitor();
					}
				});
		// The list fragment reports its own requests here, so the activity's loading overlay stays
		// visible while they are in flight.
		listMonitorFragment.setRequestListener(new RequestListener() {
			@Override
			public void onResponse() {
				stopLoadingView();
			}

			@Override
			public void onRequest() {
				startLoadingView();
			}
		});
		layout_list_monitor = (LinearLayout) findViewById(R.id.layout_list_monitor);
		layout_map_monitor = (LinearLayout) findViewById(R.id.layout_map_monitor);

		iv_listMonitor = (ImageView) findViewById(R.id.iv_list_monitor);
		iv_mapMonitor = (ImageView) findViewById(R.id.iv_map_monitor);
		tv_listMonitor = (TextView) findViewById(R.id.tv_list_monitor);
		tv_mapMonitor = (TextView) findViewById(R.id.tv_map_monitor);
		//actionbar中搜索框的文字改变监听
		ed_keyword = (EditText)findViewById(R.id.et_search);
		// Searches on every keystroke. The search button and its label therefore only re-run the
		// current keyword.
		ed_keyword.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String keyword = s.toString().toLowerCase();
				search(keyword);
			}
		});
		
		view_underline_list = findViewById(R.id.view_list_monitor);
		view_underline_map = findViewById(R.id.view_map_monitor);

		// The bar, its icon and its label share one listener, so a tap anywhere on the tab
		// switches views.
		layout_list_monitor.setOnClickListener(m_onListMonitorBarClickListener);
		iv_listMonitor.setOnClickListener(m_onListMonitorBarClickListener);
		tv_listMonitor.setOnClickListener(m_onListMonitorBarClickListener);

		layout_map_monitor.setOnClickListener(m_onMapMonitorBarClickListener);
		tv_mapMonitor.setOnClickListener(m_onMapMonitorBarClickListener);
		iv_mapMonitor.setOnClickListener(m_onMapMonitorBarClickListener);
		
		btn_back = (ImageButton)findViewById(R.id.imagebtn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the menu from the left; setUpMenu disables swiping from the right.
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		btn_search = (ImageButton)findViewById(R.id.imagebtn_search);
		linear_search = (LinearLayout)findViewById(R.id.linear_search);
		tv_search = (TextView)findViewById(R.id.tv_search);
		btn_search.setOnClickListener(onSearchClickedListener);
		linear_search.setOnClickListener(onSearchClickedListener);
		tv_search.setOnClickListener(onSearchClickedListener);
		
		setUpMenu();
		// Hides the overlay at start-up, so it appears only while a list fragment request is
		// running.
		stopLoadingView();
	}
	/**
	 * sliding的关键字搜索
	 * @param keyword
	 */
	private void search(String keyword){
		// Before the first position reply there is nothing to filter, so typing has no effect
		// until data arrives.
		if (packetList == null || packetList.size() == 0) {
			return;
		}
		List<GetLastPositionAckPacket> list = new ArrayList<GetLastPositionAckPacket>();
		for(GetLastPositionAckPacket info:packetList){
			// Matching is left to StringUitl.compareString, called with the keyword and each
			// packet's getVrn value.
			if(StringUitl.compareString(keyword, info.getVrn())){
				list.add(info);
			}
		}
		// shownList is refilled in place, and then refreshUI reconciles it with packetList.
		// Example: 10 vehicles and a keyword matching 3 leave shownList at 3. Because 3 differs
		// from 10, updateShownList keeps those 3 and only refreshes their data. A keyword matching
		// all 10 gives equal sizes, so the list is rebuilt as a full copy, which is the same
		// result.
		shownList.clear();
		for (GetLastPositionAckPacket info : list) {
			shownList.add(info);
		}
		refreshUI(list);
	}
	/**
	 * 初始化sliding菜单
	 */
	private void setUpMenu(){

		// attach to current activity;
		resideMenu = new ResideMenu(this);
		// Menu appearance and behaviour are set right after the menu attaches to this activity.
		resideMenu.setBackground(R.drawable.gradient_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.5f);//设置侧滑菜单的大小
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		resideMenu.setUserAndCompany(SharedPreferenceManager.getUserName(this), SharedPreferenceManager.getUserGroupName(this));

		// create menu items;
		itemServerInfo   = new ResideMenuItem(this, R.drawable.icon_server_info	, "服务商信息");
		// Every item starts with its count badge hidden. Only the message-centre badge is later
		// shown, by updateMessageCount or refreshResideMenu.
		itemServerInfo.setCountVisible(false);
		itemMessageCenter   = new ResideMenuItem(this, R.drawable.icon_message_center, "消息中心");
		itemMessageCenter.setCountVisible(false);
		itemMyMap = new ResideMenuItem(this, R.drawable.icon_mymap, "我的地图");
		itemMyMap.setCountVisible(false);
		itemCarMonitor = new ResideMenuItem(this, R.drawable.icon_car_monitor,	"车辆监控");
		itemCarMonitor.setCountVisible(false);
		itemHistroyLine = new ResideMenuItem(this, R.drawable.icon_history,	"历史轨迹");
		itemHistroyLine.setCountVisible(false);
		itemUpdateSoftware = new ResideMenuItem(this, R.drawable.icon_update,"软件升级");
		itemUpdateSoftware.setCountVisible(false);
		itemAbout = new ResideMenuItem(this, R.drawable.icon_about, 	"关于我们");
		itemAbout.setCountVisible(false);

		// Every item routes to this activity's onClick, which tells them apart by object identity.
		itemServerInfo.setOnClickListener(this);
		itemMessageCenter.setOnClickListener(this);
		itemMyMap.setOnClickListener(this);
		itemCarMonitor.setOnClickListener(this);
		itemHistroyLine.setOnClickListener(this);
		itemUpdateSoftware.setOnClickListener(this);
		itemAbout.setOnClickListener(this);
		
		resideMenu.addMenuItem(itemServerInfo, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemMessageCenter, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemCarMonitor, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemHistroyLine, ResideMenu.DIRECTION_LEFT);

		// The saved head-image index picks an entry from MyApplication.unselectedImageList.
		// onResume and setMeanIcon repeat the same lookup, so the avatar follows changes made on
		// other screens.
		resideMenu.setHeadImageResource(MyApplication.unselectedImageList.get(SharedPreferenceManager.getHeadImageIndex(this)));
	}
	/**
	 * 设置图标
	 */
	private void setMeanIcon(){
		// Shows the same avatar as the menu header on the button that opens the menu.
		btn_back.setImageResource(MyApplication.unselectedImageList.get(SharedPreferenceManager.getHeadImageIndex(this)));
	}
	/**
	 * update the msg count icon in resideMenu
	 * @param number the number of msg
	 */
	private void updateMessageCount(int number){
		// A count of zero hides the badge; any other value shows it. For example, 3 unread
		// messages show a badge reading 3.
		boolean flag = number == 0?false:true;
		itemMessageCenter.setCountVisible(flag);
		itemMessageCenter.setCount(number);
	}
	/**
	 * 退出当前账号
	 */
	private void logout(){
		// Clearing the login state first makes both polling threads stop posting requests on their
		// next cycle. The threads themselves keep running.
		SharedPreferenceManager.setLoginState(this, false);
		Intent intent = new Intent(this, MainActivity.class);
		// mIsLogout tells the next onResume to discard shownList.
		mIsLogout = true;
		if (MyApplication.AlertInfoList != null) {
			MyApplication.AlertInfoList.clear();
		}
		if (MyApplication.MessageList != null) {
			MyApplication.MessageList.clear();
		}
		// packetList is emptied in place rather than set to null, so until a new reply arrives the
		// reconciliation code works on an empty list.
		if (packetList != null) {
			packetList.clear();
			shownList = null;
		}
		// This activity is not finished. Coming back to it goes through onResume, which refreshes
		// the menu header and requests positions for whichever user is then logged in.
		startActivity(intent);
	}
	/**
	 * sliding菜单上item的点击处理
	 */
	@Override
	public void onClick(View view) {
		// Each branch starts the matching screen. Every click, including one on the car-monitor
		// item (already showing) or on an unknown view, ends by closing the menu.
		if (view == itemServerInfo){
			Intent intent = new Intent(CarMonitorActivity.this,
					ServiceProviderInfoActivity.class);
			startActivity(intent);
		}else if (view == itemCarMonitor){
			// 当前已是车辆监控界面
		}else if (view == itemAbout){
			Intent intent = new Intent(CarMonitorActivity.this,
					AboutActivity.class);
			startActivity(intent);
		}else if(view == itemMessageCenter){
			Intent intent = new Intent(CarMonitorActivity.this,
					MessageActivity.class);
			startActivity(intent);
		}else if(view == itemHistroyLine){
			Intent intent = new Intent(CarMonitorActivity.this,
					PathReplayActivity.class);
			startActivity(intent);
		}
		
		resideMenu.closeMenu();
	}

	/**
	 * Unlike the monitor switches, this uses the support fragment manager and the
	 * R.id.main_fragment container. It first clears every view the menu was told to ignore.
	 */
	private void changeFragment(Fragment targetFragment) {
		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	private void getLastPositions() {
		// Sends the logged-in user name with the vrn field set to the empty string. The reply is
		// parsed as a JSON array of position packets.
		GetLastPositionPacket packet = new GetLastPositionPacket(SharedPreferenceManager.getUserName(this));
		packet.setVrn("");
		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
		httpPostAsyncTask
				.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
					@Override
					public void onResponse(String result) {
						// A null parse result leaves packetList and the display untouched. A body
						// Gson cannot parse throws, which only shows a toast and logs the reason.
						List<GetLastPositionAckPacket> list = new ArrayList<GetLastPositionAckPacket>();
						try {
							Gson gson = new Gson();
							list = gson.fromJson(result,
									new TypeToken<ArrayList<GetLastPositionAckPacket>>() {
									}.getType());
							if (list != null) {
								// The new list replaces packetList and is pushed to MyApplication
								// before refreshUI reconciles shownList with it.
								packetList = list;
								//更新自定义类VehicleInfo
								MyApplication.updateVehicleInfoList(list);
								Log.i("getLastPositions", "last positions count: "+list.size());
								refreshUI(list);
							}
						} catch (Exception e) {
							ShowToast.ShowShortToast(CarMonitorActivity.this, "获取数据失败，请稍后重试");
							Log.e("getLastPositions", "failed reason:"+e.toString());
							e.printStackTrace();
						}
					}
				});
		String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_LAST_POSTION;
		String jsonString = GsonUtil.toJsonString(packet);
		httpPostAsyncTask.execute(url, jsonString); // 执行
	}

	/**
	 * Always displays shownList, not the passed list, after updateShownList has aligned it with
	 * packetList. Only the visible fragment is refreshed.
	 */
	private void refreshUI(List<GetLastPositionAckPacket> list) {
		updateShownList();
		if (m_IsShowMap) {
			mapMonitorFragment.refreshUI(shownList);
		} else {
			listMonitorFragment.refreshUI(shownList);
		}
	}
	//每次更新都需要调用
	private void updateShownList(){
		//如果切换了账号，则从新赋值
		if(!mCurrentUserIdString.equals(SharedPreferenceManager.getUserName(this))){
			// A new user name also triggers this branch on the very first call, when the stored
			// name is empty. It drops the shared alerts and any filter and shows every vehicle in
			// packetList.
			mCurrentUserIdString = SharedPreferenceManager.getUserName(this);
			if(MyApplication.AlertInfoList != null){
				MyApplication.AlertInfoList.clear();
			}
			shownList = new ArrayList<GetLastPositionAckPacket>();
			for(GetLastPositionAckPacket info:packetList){
				shownList.add(info);
			}
			return;
		}
		// Differing sizes are taken to mean a filter is active. Entries no longer in packetList
		// are dropped, and the rest are replaced by their fresh packets matched on getVrn. Equal
		// sizes, or no shownList, are treated as unfiltered and rebuilt as a full copy. Example:
		// with 3 of 10 shown, a new 10-vehicle reply refreshes those 3, while a 3-vehicle reply
		// shows all 3.
		if (shownList != null && shownList.size() != packetList.size()) {
			//找出那部分车辆离线了，并且已经在我的视图中删除
			removeOldVehicle();
			//遍历表单，将存在的更新
			for (int i = 0; i < shownList.size(); i++) {
				// There is no break in this loop, so if two packets share a getVrn value, the last
				// one in packetList wins.
				for (GetLastPositionAckPacket info : packetList) {
					if (shownList.get(i).getVrn().equals(info.getVrn())) {
						shownList.set(i, info);
					}
				}
			}

		} else {
			shownList = new ArrayList<GetLastPositionAckPacket>();
			for (GetLastPositionAckPacket info : packetList) {
				shownList.add(info);
			}
		}
	}
	/**
	 * 删除旧的
	 */
	private void removeOldVehicle(){
		// After a removal the index steps back, so the element that shifted into slot i is checked
		// next. Example: removing C from [A,B,C,D] moves D to index 2, and i-- keeps D from being
		// skipped.
		for (int i = 0; i < shownList.size(); i++) {
			boolean bfind = false;
			for (GetLastPositionAckPacket info : packetList) {
				if (info.getVrn().equals(shownList.get(i).getVrn())) {
					bfind = true;
					break;
				}
			}
			if (!bfind) {
				shownList.remove(i);
				i--;
			}
		}
	}
	/**
	 * Makes the list the visible view. The menu's ignore registration for the container is removed
	 * here, while switchToMapMonitor adds it, so menu swipes behave differently over the map.
	 */
	private void switchToListMonitor() {
		m_IsShowMap = false;
		tv_mapMonitor.setTextColor(Color.rgb(161, 161, 161));
		tv_listMonitor.setTextColor(Color.BLACK);
		iv_listMonitor.setImageResource(R.drawable.list_select);
		view_underline_list.setBackgroundResource(R.color.darkpurple);
		iv_mapMonitor.setImageResource(R.drawable.map_unselect);
		view_underline_map.setBackgroundResource(R.color.white);
		// Replace keeps a single fragment, tagged "fragment", in R.id.monitor.
		getFragmentManager().beginTransaction().replace(R.id.monitor, listMonitorFragment,"fragment").commit();
		if (shownList != null) {
			// Existing data is pushed immediately, so the list does not wait for the next poll.
			listMonitorFragment.setPacketList(shownList);
			listMonitorFragment.refreshUI(shownList);
		}
		resideMenu.removeIgnoredView(findViewById(R.id.monitor));
	}

	/**
	 * Mirror of switchToListMonitor for the map, which receives shownList only through refreshUI.
	 */
	private void switchToMapMonitor() {
		m_IsShowMap = true;
		tv_listMonitor.setTextColor(Color.rgb(161, 161, 161));
		tv_mapMonitor.setTextColor(Color.BLACK);
		iv_listMonitor.setImageResource(R.drawable.list_unselect);
		view_underline_map.setBackgroundResource(R.color.darkpurple);
		iv_mapMonitor.setImageResource(R.drawable.map_select);
		view_underline_list.setBackgroundResource(R.color.white);
		getFragmentManager().beginTransaction().replace(R.id.monitor, mapMonitorFragment,"fragment").commit();
		if (shownList != null) {
			mapMonitorFragment.refreshUI(shownList);
		}
		resideMenu.addIgnoredView(findViewById(R.id.monitor));
	}
    // 获取报警信息列表
    private void getAlertInfo() {
        GetAlertInfoPacket packet = new GetAlertInfoPacket(SharedPreferenceManager.getUserName(this));
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
        httpPostAsyncTask
                .setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
                    @Override
                    public void onResponse(String result) {
                        List<GetAlertInfoAckPacket> list = new ArrayList<GetAlertInfoAckPacket>();
                        try {
                            Gson gson = new Gson();
                            list = gson.fromJson(result,
                                    new TypeToken<ArrayList<GetAlertInfoAckPacket>>() {
                                    }.getType());
                            Log.i("getAlertInfo", "alert info count:" + list.size());
                            // Any non-empty reply replaces MyApplication.AlertInfoList and calls
                            // notifyNewAlert, so every 30-second poll that returns alerts notifies
                            // again. An empty reply leaves the previous list as it was.
                            if (list != null && list.size() > 0) {
                                MyApplication.AlertInfoList = list;
                                notifyNewAlert();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_REALTIME_ALERT;

        String jsonString_packet = GsonUtil.toJsonString(packet);
        httpPostAsyncTask.execute(url, jsonString_packet); // 执行

    }

    // 获取服务器端消息
    private void getMessages() {
        GetUnreadMessagePacket packet = new GetUnreadMessagePacket(SharedPreferenceManager.getUserName(this));
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
        httpPostAsyncTask
                .setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            Gson gson = new Gson();
                            List<GetUnreadMessageAckPacket> list = gson
                                    .fromJson(result,
                                            new TypeToken<ArrayList<GetUnreadMessageAckPacket>>() {
                                            }.getType());
                            // A null parse result also lands here and sets the badge count to 0. A
                            // parse exception leaves MessageList unchanged, and the badge below
                            // still updates from the old list.
                            MyApplication.MessageList = list;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //更新通知消息数量
                        int count = 0;
                        if (MyApplication.MessageList != null&& MyApplication.MessageList.size() != 0) {
                            count = MyApplication.MessageList.size();
                        }
                        updateMessageCount(count);
                    }
                });
        String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_GET_UNREAD_MESSAGE;

        String jsonString_packet = GsonUtil.toJsonString(packet);
        httpPostAsyncTask.execute(url, jsonString_packet); // 执行
    }

	/**
	 * Each cycle posts one position request while logged in, then sleeps for the stored refresh
	 * interval. The interval is read in seconds and multiplied by 1000. It is re-read every cycle,
	 * so a changed setting applies after the current sleep.
	 */
	private class sendPacketThread extends Thread {
		public void run() {
			while (m_stopThreadFlag == false) {
				if (SharedPreferenceManager.getLoginState(CarMonitorActivity.this) == true) {
					Message msg = new Message();
					msg.what = Defination.MSG_WHAT_SEND_POSITION_PACKET;
					m_handler.sendMessage(msg);
				}
				try {
                    int time = SharedPreferenceManager.getRefreshInterval(CarMonitorActivity.this) * 1000;
                    Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}

    /**
     * Same loop as sendPacketThread but with a fixed 30000 ms sleep. Each tick drives both an
     * alert request and an unread-message request.
     */
    public class ListenAlertInfoThread extends Thread {
        public void run() {
            while (m_stopThreadFlag == false) {
                if (SharedPreferenceManager.getLoginState(CarMonitorActivity.this) == true) {
                    Message msg = new Message();
                    msg.what = Defination.MSG_WHAT_SEND_ALERT_PACKET;
                    m_handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        ;
    }

	/**
	 * Vibration and sound each depend on their own preference switch. Both fragments are told
	 * about the alert whichever one is visible.
	 */
	private void notifyNewAlert() {
		if (SharedPreferenceManager.getSwitchShockState(CarMonitorActivity.this)) {
			SystemUtil.shock(CarMonitorActivity.this);
		}

		if (SharedPreferenceManager.getSwitchSoundState(CarMonitorActivity.this)) {
			SystemUtil.playSound(CarMonitorActivity.this, R.raw.alert_music);
		}
		listMonitorFragment.notifyAlertComing();
		mapMonitorFragment.notifyAlertComing();
	}
	/**
	 * 刷新显示
	 */
	private void refreshResideMenu(){
		// Same badge rule as updateMessageCount but read from MyApplication.MessageList, so
		// onResume shows counts that were fetched while another screen was in front.
		if(MyApplication.MessageList != null && MyApplication.MessageList.size() != 0){
			itemMessageCenter.setCountVisible(true);
			itemMessageCenter.setCount(MyApplication.MessageList.size());
		}else{
			itemMessageCenter.setCountVisible(false);
			itemMessageCenter.setCount(0);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新侧滑栏
		resideMenu.setUserAndCompany(SharedPreferenceManager.getUserName(this), SharedPreferenceManager.getUserGroupName(this));
		// The menu header is rebuilt on every resume, so name, group and avatar changes made on
		// other screens show up here.
		resideMenu.setHeadImageResource(MyApplication.unselectedImageList.get(SharedPreferenceManager.getHeadImageIndex(this)));
		// refreshUI runs only once packetList exists, because updateShownList iterates over it.
		if(packetList != null){
			refreshUI(packetList);
		}
		// 退出登录后清空显示列表
		if(mIsLogout){
			// Runs after refreshUI, so after a logout the stale shownList is dropped just before
			// the fresh request below.
			shownList = null;
			mIsLogout = false;
		}
		// A position request goes out on every resume, separate from the polling thread's timer.
		getLastPositions();
		//刷新"消息"通知
		refreshResideMenu();
		setMeanIcon();
		// Only the visible fragment refreshes its alert icon.
		if (m_IsShowMap) {
			mapMonitorFragment.refreshAlertIcon();
		} else {
			listMonitorFragment.refreshAlertIcon();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The polling threads are never interrupted, so each one finishes its current sleep before
		// it sees the stop flag.
		super.onDestroy();
		// both polling threads end after their current sleep
		m_stopThreadFlag = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so back never leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isExit = false;
	private Timer timer = new Timer();
	private TimerTask task = null;

	/**
	 * Two-press exit. The first call shows a toast and arms a 2000 ms timer that resets isExit; a
	 * second call inside that window closes the app. The reset runs on the Timer's own thread.
	 */
	public void exitApp() {

		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
			task = new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			};
			timer.schedule(task, 2000);
		} else {
			appClose();
		}
	}

	/**
	 * Finishes the activity and then ends the whole process.
	 */
	public void appClose() {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		MyApplication.needToExit = true;
	}

    /**
     * Shows the overlay and starts its animation. The list fragment's RequestListener pairs this
     * with stopLoadingView.
     */
    private void startLoadingView() {
        linearLayoutLoading.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    private void stopLoadingView() {
        linearLayoutLoading.setVisibility(View.GONE);
        loadingView.stop();
    }
    /**
     * 显示对话框
     */
    private void showDialog() {
        // Confirm sits on the negative button and cancel on the neutral one. An exception thrown
        // by logout is logged rather than escaping the dialog callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("您确定要退出当前账号吗？");
        builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    logout();
                } catch (Exception e) {
                    Log.e("Logout",e.toString());
                    e.printStackTrace();
                }
            }
        });
        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
