/*
 * Shows the signed-in user's company, name, phone and head image, all read from
 * SharedPreferenceManager. Taps on the rows open the password or phone editing screens, and a tap
 * on the head image opens a picker popup. onCreate inflates the layout, and findView wires the
 * views and listeners before calling initData to fill the text fields. onResume calls initData
 * again, so values stored while another screen was in front appear on return. A picked head image
 * is shown at once and its index saved; the next creation uses that index to pick the image from
 * MyApplication.unselectedImageList.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavia.tmsdroid.widget.HeadImagePopupWindow;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private LinearLayout linear_password = null;
	private LinearLayout linear_phone = null;
	private TextView titleName = null;
	private Button btnBack = null;
	private TextView tv_company = null;
	private TextView tv_userName = null;
	private TextView tv_phone = null;
	private ImageView iv_headImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		findView();
	}

	private void findView() {
		titleName = (TextView) findViewById(R.id.bar_title);
		titleName.setText("用户信息");		
		btnBack = (Button) findViewById(R.id.btn_menu);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		tv_company = (TextView) findViewById(R.id.tv_user_info_company);
		tv_userName = (TextView) findViewById(R.id.tv_user_info_username);
		tv_phone = (TextView) findViewById(R.id.tv_user_info_phone);
		linear_phone = (LinearLayout) findViewById(R.id.linear_phone);
		linear_phone.setOnClickListener(this);
		linear_password = (LinearLayout) findViewById(R.id.linear_password);
		linear_password.setOnClickListener(this);
		iv_headImage = (ImageView)findViewById(R.id.iv_userinfo_user);
		// The saved index is used directly as a list position, so it must lie within
		// MyApplication.unselectedImageList's bounds or get throws.
		iv_headImage.setImageResource(MyApplication.unselectedImageList.get(SharedPreferenceManager.getHeadImageIndex(this)));
		iv_headImage.setOnClickListener(this);
		
		initData();
	}

	private void initData() {
		tv_company.setText(SharedPreferenceManager.getUserGroupName(this));
		tv_phone.setText(SharedPreferenceManager.getUserPhone(this));
		tv_userName.setText(SharedPreferenceManager.getUserName(this));
	}

	/**
	 * One listener serves both rows and the head image, matching the clicked view by reference
	 * against the fields set in findView.
	 */
	@Override
	public void onClick(View v) {
		if (v == linear_password) {
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
		}
		if (v == linear_phone) {
			Intent intent = new Intent(this, ModifyPhoneActivity.class);
			startActivity(intent);
		}		
		
		if (v == iv_headImage) {
			HeadImagePopupWindow popupWindow = new HeadImagePopupWindow(UserInfoActivity.this, v);
			popupWindow.create();
			popupWindow.setListener(new HeadImagePopupWindow.HeadImagePopupWindowListener(){
				@Override
				public void OnSettingClicked(int index) {
					// The view is updated and the index stored together, so findView shows the
					// same image the next time the screen is created.
					iv_headImage.setImageResource(MyApplication.unselectedImageList.get(index));
					SharedPreferenceManager.setHeadImageIndex(UserInfoActivity.this, index);		
				}

				@Override
				public void OnCancelClicked() {
				}
			});
			
			popupWindow.showPopupWindow(findViewById(R.id.userinfo));
		}
	}

	/**
	 * Android runs this after onCreate too, so on first display initData fills the fields twice;
	 * later calls refresh them after returning from the editing screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
}
