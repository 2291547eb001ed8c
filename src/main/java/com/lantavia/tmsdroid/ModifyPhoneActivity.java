/*
 * Changes the logged-in user's contact phone number. Validation trims the entry, rejects it if
 * empty or shorter than 11 characters, and keeps it in m_newPhoneNumber. A SetUserInfoPacket with
 * the stored user name and the new phone is then posted to the user-info endpoint. When errorCode
 * is 0, the number is saved to preferences and UserInfoActivity is opened. The overlay is shown
 * after the request starts and hidden as soon as any response arrives.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.MessageSimpleResponse;
import com.lantavia.tmsdroid.protocol.SetUserInfoPacket;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;

public class ModifyPhoneActivity extends Activity {

	private Button	  	btnBack 			= null;
	private Button	  	btnConfirm 			= null;
	private TextView 	titleName 			= null;
	private LoadingView loadingView 		= null;
	private EditText ed_newPhoneNumber  	= null;
	private LinearLayout linearLayoutLoading = null;
	private String m_newPhoneNumber = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphonenumber);
		findView();
	}
	
	private void findView(){
		initTitleBar();
		
		ed_newPhoneNumber = (EditText)this.findViewById(R.id.ed_new_phone_number);
		
		btnConfirm = (Button)this.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPhoneNumber();
			}
		});
		linearLayoutLoading = (LinearLayout)this.findViewById(R.id.linearLayout_loading);
		loadingView = (LoadingView)this.findViewById(R.id.loadingView);
		// The overlay stays hidden until a request is sent.
		StopLoadingView();
	}
	
    private void initTitleBar(){
    	titleName = (TextView)this.findViewById(R.id.bar_title);
     	titleName.setText("修改电话号码");
    	btnBack = (Button)this.findViewById(R.id.btn_menu);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPhoneActivity.this.finish();
			}
		});
     }
    
    private void modifyPhoneNumber(){
    	if(validatePhoneNumber() == false){
    		return;
    	}
    	
    	sendSetUserInfoPacket();
    }
    
    private boolean validatePhoneNumber(){
    	
    	boolean isSuccess = false;
    	String phoneNo = ed_newPhoneNumber.getText().toString().trim();
    	if(phoneNo == null || phoneNo.isEmpty()){
    		ShowToast.ShowShortToast(this,"电话号码不能为空");
    		return false;
    	}else if(phoneNo.length() < 11){
    		ShowToast.ShowShortToast(this,"电话号码长度必须为11位，或以上");
    		return false;
    	}
    	else{
    		// Stored only on success; this is the value sent and later saved locally.
    		m_newPhoneNumber = phoneNo;
    		isSuccess = true;
    	}
    	
    	return isSuccess;
    }
    
    private void sendSetUserInfoPacket(){
    	// The packet is keyed by the stored user name and carries only the new contact phone.
    	SetUserInfoPacket packet = new SetUserInfoPacket(SharedPreferenceManager.getUserName(this));
		packet.setContactPhone(m_newPhoneNumber);
		
		HttpPostAsyncTask task = new HttpPostAsyncTask();
		task.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner(){
			@Override
			public void onResponse(String json) {
				ModifyPhoneActivity.this.StopLoadingView();
				try {
					Gson gson = new Gson();
					MessageSimpleResponse ack = gson.fromJson(json, MessageSimpleResponse.class);
					// Any parsing failure, including a null ack, lands in the catch block and
					// shows the same failure toast.
					if(ack.getErrorCode()==0) {
						ModifyPhoneActivity.this.onModifyPhoneNoSuccessful();
					} else {
						ShowToast.ShowShortToast(ModifyPhoneActivity.this,  "修改电话号码失败, 请稍后重试");
						return;
					}
					
				} catch (Exception e) {
					ShowToast.ShowShortToast(ModifyPhoneActivity.this,  "修改电话号码失败, 请稍后重试");
					return;
				}
			}
		});
		String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_SET_USER_INFO;
		task.execute(url, GsonUtil.toJsonString(packet));
		this.startLoadingView();
    }
    
    private void StopLoadingView(){
    	linearLayoutLoading.setVisibility(View.GONE);
		loadingView.stop();
    }
    
    private void startLoadingView(){
    	linearLayoutLoading.setVisibility(View.VISIBLE);
		loadingView.start();
    }
    
    private void onModifyPhoneNoSuccessful(){
    	ShowToast.ShowShortToast(this,  "修改电话号码成功");
    	// The phone is saved locally only after the server accepts it. UserInfoActivity is started
    	// without finishing this activity.
    	SharedPreferenceManager.setUserPhone(this, m_newPhoneNumber);
    	
    	Intent intent = new Intent(ModifyPhoneActivity.this, UserInfoActivity.class);
		startActivity(intent);
    }
}
