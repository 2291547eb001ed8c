/*
 * Login screen that collects a user name and password, posts them as JSON to the login URL and, on
 * a matching reply, saves the account details to preferences and opens CarMonitorActivity. A
 * button click runs validateInput and then Login, which shows the loading overlay through
 * LoginProcess before starting the async request. The response callback ends in either
 * LoginSuccess or LoginFailed, and both hide the overlay and restore the cursors. When
 * MyApplication.NeedLogin is false the button skips the request and opens the monitor screen
 * directly.
 */
package com.lantavia.tmsdroid.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavia.tmsdroid.CarMonitorActivity;
import com.lantavia.tmsdroid.LoadingView;
import com.lantavia.tmsdroid.MainActivity;
import com.lantavia.tmsdroid.MyApplication;
import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.LoginACKPacket;
import com.lantavia.tmsdroid.protocol.LoginPacket;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.lantavia.tmsdroid.util.SystemUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.special.ResideMenu.ResideMenu;

public class LoginFragment  extends Fragment {

    private View parentView;
    private ResideMenu resideMenu;
    private EditText et_UserName;
    private EditText et_Password;
    private Button btnLogin;
    private TextView tv_bottom;
    private LinearLayout linearLayoutLoading;
    private LoadingView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.login, container, false);
        findView();
        // Starts with the loading overlay hidden and the field cursors visible.
        ResetLoadingView();
        return parentView;
    }

    private void findView(){

        // The host must be MainActivity, otherwise this cast throws.
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();

        et_UserName = (EditText) parentView.findViewById(R.id.et_username);
        et_UserName.setAlpha(0.6f);
        et_Password = (EditText) parentView.findViewById(R.id.et_password);
        et_Password.setAlpha(0.6f);

        tv_bottom = (TextView) parentView.findViewById(R.id.tv_bottom);
        tv_bottom.setText(
            SystemUtil.getVersion(parentView.getContext(), true, "版本号：")
        );

        linearLayoutLoading = (LinearLayout) parentView.findViewById(R.id.linearLayout_loading);
        loadingView = (LoadingView) parentView.findViewById(R.id.loadingView);

        btnLogin = (Button) parentView.findViewById(R.id.btn_login);
        btnLogin.setAlpha(0.4f);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When no login is needed, the fields are neither checked nor sent.
                if(!MyApplication.NeedLogin){
                    Intent intent = new Intent(getActivity(), CarMonitorActivity.class);
                    startActivity(intent);
                }else if (validateInput()){
                    Login(et_UserName.getText().toString().trim(), et_Password.getText().toString().trim());
                }else {
                    Toast.makeText(parentView.getContext(), "请输入用户名和密码", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean validateInput(){

        // True only when both fields hold non-empty text; the check uses the raw text, while Login
        // sends the trimmed values.
        return ( null != et_UserName.getText() && !(et_UserName.getText().toString().equals(""))
                 &&  null != et_Password.getText() && !(et_Password.getText().toString().equals(""))
               ) ? true : false;

    }

    private void Login(String strID, String strPSW){

        // The overlay is shown and the cursors hidden before the request starts, so the screen
        // shows progress while the request runs.
        LoginProcess();

        LoginPacket packetLogin = new LoginPacket(strID, strPSW);
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
        httpPostAsyncTask.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {

            @Override
            public void onResponse(String response) {

                Log.i("Login", "login ack: " + response);

                try {
                    LoginACKPacket loginAck = GsonUtil.getObjectFromJson(response, LoginACKPacket.class);
                    // Success requires a parsed reply whose name equals the trimmed user name
                    // typed in. A null name throws inside the try and is treated as a failure.
                    if ( null != loginAck && loginAck.getName().equals(et_UserName.getText().toString().trim()) ){

                        LoginSuccess(loginAck);
                        return;
                    }

                }catch (Exception ex){

                    Log.e("Login","failed reason:" + ex.toString());
                    ex.printStackTrace();
                }
                // Reached on a parse error, a null reply or a name mismatch.
                LoginFailed();
            }
        });

        Log.i("Login", ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_LOGIN_STRING);
        // The first argument is the full login URL and the second is the JSON body built from the
        // packet.
        httpPostAsyncTask.execute(ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_LOGIN_STRING, GsonUtil.toJsonString(packetLogin));
    }

    private void LoginSuccess( LoginACKPacket packet ){

        //save the userInfo;
        saveUserInfo( packet );

        // Redirect
        Intent intent = new Intent(getActivity(), CarMonitorActivity.class);
        startActivity(intent);

        ResetLoadingView();
    }

    private void saveUserInfo( LoginACKPacket packet ){

        // The stored credentials are the trimmed typed values, not values from the reply. The
        // contact, service-provider and group fields come from the reply, and the group name later
        // heads ListMonitorFragment.
        SharedPreferenceManager.setUserName(parentView.getContext(), et_UserName.getText().toString().trim());
        SharedPreferenceManager.setPassword(parentView.getContext(), et_Password.getText().toString().trim());
        SharedPreferenceManager.setLoginState(parentView.getContext(), true);
        SharedPreferenceManager.setUserPhone(parentView.getContext(), packet.getContactPhone());

        SharedPreferenceManager.setServiceProviderAddress(parentView.getContext(), packet.getParentAddress());
        SharedPreferenceManager.setServiceProviderName(parentView.getContext(), packet.getparentGroupName());
        SharedPreferenceManager.setServiceProviderPhone(parentView.getContext(), packet.getParentContactPhone());

        //set UserGroupName
        SharedPreferenceManager.setUserGroupName(parentView.getContext(), packet.getUserGroupName());
    }

    private void LoginProcess(){

        startLoadingView();
        et_UserName.setCursorVisible(false);
        et_Password.setCursorVisible(false);
    }

    private void LoginFailed(){

        // The overlay is hidden before the toast so the user can retry at once.
        ResetLoadingView();
        String strReason = "登录失败，请检查网络和用户名密码";
        Toast.makeText(parentView.getContext(), strReason, Toast.LENGTH_LONG).show();
    }

    private void ResetLoadingView(){

        stopLoadingView();
        et_UserName.setCursorVisible(true);
        et_Password.setCursorVisible(true);
    }

    private void startLoadingView(){

        linearLayoutLoading.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    private void stopLoadingView(){

        linearLayoutLoading.setVisibility(View.GONE);
        loadingView.stop();
    }
}
