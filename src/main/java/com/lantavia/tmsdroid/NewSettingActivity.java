/*
 * Settings screen that shows and changes stored preferences through SharedPreferenceManager: the
 * vehicle refresh interval and the sound and shock alert switches, plus a link to the offline map
 * screen. onCreate calls initData first, which turns the stored interval into a list index.
 * findView then binds the views, displays the stored values and builds the interval popups and
 * dialog from that index. All clicks on the screen's own views go through onClick, which
 * dispatches by comparing the clicked view with the stored field references. List positions 0 to 3
 * map to 30, 60, 120 and 300 seconds, and the text field accepts any non-negative integer.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lantavia.tmsdroid.dialog.CommonListDialog;
import com.lantavia.tmsdroid.widget.MyListPopupWindow;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class NewSettingActivity extends Activity implements View.OnClickListener {

	private TextView titleName;
	private Button btnBack;
	private LinearLayout linear_alert_top,linear_alert_bottom;
	private LinearLayout linear_interva_bottom,linear_interva_top;
	private LinearLayout linear_offlineMap;
	private TextView tv_interval;
	private Button btnSetInterval;
	private EditText ed_interval;
	private ImageView shorkSwitch,soundSwitch;
	/**
	 * Starts false, so the first tap on the alert header shows the details panel.
	 */
	private boolean isShowAlertDetail = false;
	private boolean isShowIntervalDetail = false;
	private CommonListDialog intervalCommonListDialog = null;
	/**
	 * Index into the four-item interval list. initData sets it before findView passes it to
	 * CommonListDialog as the initial selection.
	 */
	private int m_intervalIndex = 0;
	private ListPopupWindow popupWindow;
	/**
	 * Position order matters: every handler maps position 0, 1, 2, 3 to 30, 60, 120, 300 seconds.
	 */
	private List<String> list = new ArrayList<String>();

	MyListPopupWindow myPopupWindow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_new);
		// Must run before findView, because findView builds the dialog from m_intervalIndex.
		initData();
		findView();
	}

	private void findView(){
		initTitleBar();
		linear_alert_top = (LinearLayout) findViewById(R.id.linear_setting_alert_top);
		linear_alert_bottom = (LinearLayout) findViewById(R.id.linear_setting_alert);
		linear_interva_bottom = (LinearLayout) findViewById(R.id.linear_setting_interval);
		linear_interva_top = (LinearLayout) findViewById(R.id.linear_setting_interval_top);
		linear_offlineMap = (LinearLayout) findViewById(R.id.linear_setting_offlinemap);

		linear_alert_top.setOnClickListener(this);
		linear_interva_top.setOnClickListener(this);
		linear_offlineMap.setOnClickListener(this);

		tv_interval = (TextView) findViewById(R.id.tv_setting_interval_value);
		// A stored 30, 60, 120 or 300 is shown as its label; any other value, such as 45 typed in
		// the field, is shown as the raw number.
		tv_interval.setText(integerToString(SharedPreferenceManager.getRefreshInterval(this)));
		btnSetInterval = (Button) findViewById(R.id.btn_setting_interval);
		btnSetInterval.setOnClickListener(this);
		ed_interval = (EditText) findViewById(R.id.et_setting_interval);		
		soundSwitch = (ImageView) findViewById(R.id.switch_setting_sound);
		shorkSwitch = (ImageView) findViewById(R.id.switch_setting_shock);
		soundSwitch.setOnClickListener(this);
		shorkSwitch.setOnClickListener(this);
		// Switch images are set from the stored state so the screen opens showing the saved
		// settings.
		if(SharedPreferenceManager.getSwitchShockState(this)){
			shorkSwitch.setImageResource(R.drawable.switch_on);
		}
		else {
			shorkSwitch.setImageResource(R.drawable.switch_off);
		}
		if(SharedPreferenceManager.getSwitchSoundState(this)){
			soundSwitch.setImageResource(R.drawable.switch_on);
		}
		else {
			soundSwitch.setImageResource(R.drawable.switch_off);
		}
		popupWindow=new ListPopupWindow(this);
		list=new ArrayList<String>();
		list.add("30秒");
		list.add("1分钟");
		list.add("2分钟");
		list.add("5分钟");
		popupWindow.setAdapter(new ArrayAdapter<String>(this, R.layout.item_pop_list,list));
		// Its listener uses the same position-to-seconds mapping as the ListPopupWindow handlers
		// below, and it saves the choice immediately.
		myPopupWindow = new MyListPopupWindow(this, list, 0);
		myPopupWindow.setListener(new MyListPopupWindow.MyListPopupWindowListener() {
			
			@Override
			public void onItemClicked(int postion) {
				tv_interval.setText(list.get(postion));
				int value = MyApplication.DEFAULT_REFRESH_INTERVAL;
				if(postion==0)//30秒
				{
					value = 30;
				}
				else if(postion==1)//一分钟
				{
					value = 60;
				}
				else if(postion==2)//两分钟
				{
					value = 2*60;
				}
				else if(postion==3)
				{
					value = 5*60;
				}
				SharedPreferenceManager.setRefreshInterval(NewSettingActivity.this, value);				
			}
		});
		// The list holds exactly four labels, so the array passed to toArray is filled exactly.
		String[] items = list.toArray(new String[4]);
		intervalCommonListDialog = new CommonListDialog(this, items, this.m_intervalIndex);
		intervalCommonListDialog.setTitle("刷新间隔");			
	}

	/**
	 * Maps the stored seconds back to a list position. For example, 120 gives index 2, and any
	 * value not in the list, such as 45, falls back to index 0.
	 */
	private void initData(){
		int interval = SharedPreferenceManager.getRefreshInterval(this);				
		switch (interval) {
		case 30:
			m_intervalIndex = 0;
			break;
		case 60:
			m_intervalIndex = 1;
			break;
		case 2*60:
			m_intervalIndex = 2;
			break;
		case 5*60:
			m_intervalIndex = 3;
			break;
		default:
			m_intervalIndex = 0;
			break;
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){

		titleName = (TextView) findViewById(R.id.bar_title);
		titleName.setText("设置");
		btnBack = (Button) findViewById(R.id.btn_menu);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewSettingActivity.this.finish();				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by reference identity against the fields bound in findView, so each branch
		// depends on findView having run.
		if(v==linear_offlineMap)
		{
			Intent intent = new Intent(NewSettingActivity.this,OfflineMapActivity_new.class);
			startActivity(intent);
		}
		else if(v==linear_alert_top)
		{//警情设置
			showOrHideAlertSettingDetails();
		}
		else if(v==linear_interva_top)
		{//刷新间隔
			// The anchor, size and listeners are set again on every tap of the interval row, so
			// each tap replaces the previous listeners.
			popupWindow.setAnchorView(tv_interval);
			popupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
			popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

			popupWindow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					tv_interval.setText(list.get(position));
					int value = MyApplication.DEFAULT_REFRESH_INTERVAL;
					if(position==0)//30秒
					{
						value = 30;
					}
					else if(position==1)//一分钟
					{
						value = 60;
					}
					else if(position==2)//两分钟
					{
						value = 2*60;
					}
					else if(position==3)
					{
						value = 5*60;
					}
					SharedPreferenceManager.setRefreshInterval(NewSettingActivity.this, value);
					popupWindow.dismiss();	
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					tv_interval.setText(list.get(position));
					int value = MyApplication.DEFAULT_REFRESH_INTERVAL;
					if(position==0)//30秒
					{
						value = 30;
					}
					else if(position==1)//一分钟
					{
						value = 60;
					}
					else if(position==2)//两分钟
					{
						value = 2*60;
					}
					else if(position==3)
					{
						value = 5*60;
					}
					SharedPreferenceManager.setRefreshInterval(NewSettingActivity.this, value);
					popupWindow.dismiss();				
				}
			});


			// The dialog listener is also replaced on each tap. Only the left button saves; the
			// right button and item taps do nothing here.
			intervalCommonListDialog.setCommonListDialogListener(new CommonListDialog.CommonListDialogListener() {
				@Override
				public void onItemSelected(int postion) {

				}

				@Override
				public void onLeftButtonClicked() {
					// Maps the dialog index to seconds and falls back to DEFAULT_REFRESH_INTERVAL
					// for any other index. For example, index 3 saves 300, and the label then
					// reads "五分钟".
					int index = intervalCommonListDialog.getSelectedIndex();
					m_intervalIndex = index;
					int interval = MyApplication.DEFAULT_REFRESH_INTERVAL;
					switch (index) {
					case 0:
						interval = 30;
						break;
					case 1:
						interval = 60;
						break;
					case 2:
						interval = 2*60;
						break;
					case 3:
						interval = 5*60;
						break;
					default:
						interval = MyApplication.DEFAULT_REFRESH_INTERVAL;
						break;
					}
					SharedPreferenceManager.setRefreshInterval(NewSettingActivity.this, interval);
					tv_interval.setText(integerToString(interval));
				}

				@Override
				public void onRightButtonClicked() {

				}
			});
			intervalCommonListDialog.show();
		}
		else if (v==btnSetInterval) {
			//从框里取数字
			int interval = 0;
			try {
				// parseInt throws on empty text, non-digits or values outside the int range. The
				// catch shows the error toast and returns without saving.
				interval = Integer.parseInt(ed_interval.getText().toString());
				// Negative values are rejected, but 0 is accepted and saved.
				if(interval<0)
				{
					ShowToast.ShowShortToast(this, "刷新间隔输入错误");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowToast.ShowShortToast(this, "刷新间隔输入错误");
				return;
			}
			SharedPreferenceManager.setRefreshInterval(this, interval);
			// Shows raw digits, so entering 60 displays "60" here, while reopening the screen
			// shows "一分钟" through integerToString.
			tv_interval.setText(String.valueOf(interval));
		}
		else if(v==shorkSwitch)
		{
			onShockSwitchClicked();
		}
		else if(v==soundSwitch)
		{
			onSoundSwitchClicked();
		}		
	}

	/**
	 * Reads the stored state, writes its inverse and then sets the matching image, so the icon
	 * follows the saved value rather than a local flag.
	 */
	private void onSoundSwitchClicked() {
		if(SharedPreferenceManager.getSwitchSoundState(this))
		{
			SharedPreferenceManager.setSwitchSoundState(this, false);
			soundSwitch.setImageResource(R.drawable.switch_off);
		}
		else
		{
			SharedPreferenceManager.setSwitchSoundState(this, true);
			soundSwitch.setImageResource(R.drawable.switch_on);
		}
	}

	/**
	 * Same toggle pattern as the sound switch, applied to the shock preference.
	 */
	private void onShockSwitchClicked() {
		if(SharedPreferenceManager.getSwitchShockState(this))
		{
			SharedPreferenceManager.setSwitchShockState(this, false);
			shorkSwitch.setImageResource(R.drawable.switch_off);
		}
		else
		{
			SharedPreferenceManager.setSwitchShockState(this, true);
			shorkSwitch.setImageResource(R.drawable.switch_on);
		}
	}
	/**
	 * Turns seconds into the display label: 30, 60, 120 and 300 get their fixed text, and anything
	 * else, such as 45, becomes "45". The initial "30秒" is replaced in every branch.
	 */
	private String integerToString(int seconds)
	{
		String value = "30秒";
		if(seconds==30)
		{
			value = "30秒";
		}
		else if(seconds==60)
		{
			value = "一分钟";
		}
		else if(seconds==(2*60))
		{
			value = "两分钟";
		}
		else if(seconds==(5*60))
		{
			value = "五分钟";
		}
		else{value = String.valueOf(seconds);}
		return value;
	}
	/**
	 * Flips the flag and the alert details panel's visibility together, so they stay in step
	 * across taps.
	 */
	private void showOrHideAlertSettingDetails(){
		if(isShowAlertDetail){
			isShowAlertDetail = false;
			this.linear_alert_bottom.setVisibility(View.GONE);
		}
		else
		{
			isShowAlertDetail = true;
			this.linear_alert_bottom.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same toggle for the interval details panel, using its own flag.
	 */
	private void showOrHideIntervalSettingDetails(){
		if(isShowIntervalDetail){
			isShowIntervalDetail = false;
			this.linear_interva_bottom.setVisibility(View.GONE);
		}
		else
		{
			isShowIntervalDetail = true;
			this.linear_interva_bottom.setVisibility(View.VISIBLE);
		}
	}
}
