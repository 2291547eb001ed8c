/*
 * Changes the logged-in user's password. The new password is entered twice; validation trims both
 * entries, rejects empty or mismatched input, and keeps the value in m_newPassword. The request is
 * a SetUserPasswordPacket built from the stored user name and stored password. When errorCode is
 * 0, the new password is saved to preferences and UserInfoActivity is opened. The loading overlay
 * is shown after the request starts and hidden as soon as any response arrives.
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
import com.lantavia.tmsdroid.protocol.SetUserPasswordPacket;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;

public class ModifyPasswordActivity extends Activity {

	private Button	  	btnBack 			= null;
	private Button	  	btnConfirm 			= null;
	private TextView 	titleName 			= null;
	private LoadingView loadingView 		= null;
	private EditText 	ed_newPassword  	= null;
	private EditText 	ed_newPassword_confirm  	= null;
	private LinearLayout linearLayoutLoading = null;
	private String m_newPassword = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		findView();
	}
	
	private void findView(){
		initTitleBar();
		ed_newPassword = (EditText)this.findViewById(R.id.ed_new_password);
		ed_newPassword_confirm = (EditText)this.findViewById(R.id.ed_new_password_confirm);
		
		btnConfirm = (Button)this.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
		linearLayoutLoading = (LinearLayout)this.findViewById(R.id.linearLayout_loading);
		loadingView = (LoadingView)this.findViewById(R.id.loadingView);
		// The overlay stays hidden until a request is sent.
		StopLoadingView();
	}
	
    private void initTitleBar(){
    	titleName = (TextView)this.findViewById(R.id.bar_title);
     	titleName.setText("修改密码");
    	btnBack = (Button)this.findViewById(R.id.btn_menu);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPasswordActivity.this.finish();
			}
		});
     }
    
    private void modifyPassword(){
    	if(validatePassword() == false){
    		return;
    	}
    	
    	sendModifyPasswrodPacket();
    }
    
    private boolean validatePassword(){
    	
    	boolean isSuccess = false;
    	// Both entries are trimmed before comparing, so "  abc " and "abc" match and "abc" is what
    	// gets sent.
    	String newPassword = ed_newPassword.getText().toString().trim();
    	String newPassword_Confirm = ed_newPassword_confirm.getText().toString().trim();
    	
    	if(newPassword == null || newPassword.isEmpty() || newPassword_Confirm == null || newPassword_Confirm.isEmpty()){
    		ShowToast.ShowShortToast(this,"密码不能为空");
    		return false;
    	}else if(newPassword.equals(newPassword_Confirm) == false){
    		ShowToast.ShowShortToast(this,"两次输入的密码不一致，请重新输入");
    		return false;
    	}
    	else{
    		// Set only when validation passes; this is the value sent and later stored.
    		m_newPassword = newPassword;
    		isSuccess = true;
    	}
    	
    	return isSuccess;
    }
    
    private void sendModifyPasswrodPacket(){
    	// Built from the stored credentials, so the request carries the current stored password
    	// alongside the new one.
    	SetUserPasswordPacket packet = new SetUserPasswordPacket(SharedPreferenceManager.getUserName(this), SharedPreferenceManager.getPassword(this));
		packet.setNewPassword(m_newPassword);
		
		HttpPostAsyncTask task = new HttpPostAsyncTask();
		task.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner(){
			@Override
			public void onResponse(String json) {
				ModifyPasswordActivity.this.StopLoadingView();
				try {
					Gson gson = new Gson();
					MessageSimpleResponse ack = gson.fromJson(json, MessageSimpleResponse.class);
					if(ack.getErrorCode()==0) {
						ModifyPasswordActivity.this.onModifyPasswordSuccessful();
					} else {
						ShowToast.ShowShortToast(ModifyPasswordActivity.this,  "修改密码失败, 请稍后重试");
						return;
					}
					
				} catch (Exception e) {
					ShowToast.ShowShortToast(ModifyPasswordActivity.this,  "修改密码失败, 请稍后重试");
					return;
				}
			}
		});
		String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_SET_PASSWORD;
		task.execute(url, GsonUtil.toJsonString(packet));
		// The overlay is turned on after the task is started; the listener turns it off on any
		// response.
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
    
    private void onModifyPasswordSuccessful(){
    	ShowToast.ShowShortToast(this,  "修改密码成功");
    	// The local password is replaced only after the server accepts the change, so later
    	// requests that read it match the server. UserInfoActivity is started without finishing
    	// this activity.
    	SharedPreferenceManager.setPassword(this, m_newPassword);
    	
    	Intent intent = new Intent(ModifyPasswordActivity.this, UserInfoActivity.class);
		startActivity(intent);
    }
}
