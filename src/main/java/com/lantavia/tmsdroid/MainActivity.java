/*
 * Entry activity that picks the first screen from stored preferences. A logged-in user is sent
 * straight to CarMonitorActivity, a first install gets GuideFragment, and everyone else gets
 * LoginFragment in the main_fragment container. onCreate fills the shared display metrics before
 * making that choice. onResume repeats the choice only when the container is still empty and the
 * user is not logged in. Side-menu items all report to onClick, which tells them apart by object
 * identity. The back key sends the app to the home screen instead of finishing this activity.
 */
package com.lantavia.tmsdroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lantavia.tmsdroid.ui.fragment.GuideFragment;
import com.lantavia.tmsdroid.ui.fragment.LoginFragment;
import com.lantavia.tmsdroid.util.Utilities;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

	private MainActivity mContext;
	private ResideMenu resideMenu;
	private ResideMenuItem itemServerInfo;
	private ResideMenuItem itemMessageCenter;
	private ResideMenuItem itemMyMap;
	private ResideMenuItem itemHistroyLine;
	private ResideMenuItem itemCarMonitor;
	private ResideMenuItem itemAbout;
	private ResideMenuItem itemUpdateSoftware;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        mContext = this;
        
        // Fills the shared static Utilities.dm with the default display's size and density,
        // replacing any earlier instance, before any screen is chosen.
        Utilities.dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(Utilities.dm);
		
        // Login state wins over the first-install flag. On that branch no fragment is placed, so
        // this activity stays underneath CarMonitorActivity with an empty container.
        if(SharedPreferenceManager.getLoginState(this))
		{
			Intent intent_Login = new Intent(this, CarMonitorActivity.class);
			startActivity(intent_Login);
		}
        else if(SharedPreferenceManager.getFirstInstallFlag(this) == true)
        {
        	changeFragment(new GuideFragment());
        }
        else
        {
        	changeFragment(new LoginFragment());
        }
    }

    /**
     * Builds the side menu and assigns resideMenu, so getResideMenu returns null until this method
     * has run.
     */
    private void setUpMenu() {
    	
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.gradient_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.5f);
        // Right swipes are disabled so the menu opens only from the left, which is the side every
        // item below is added to.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        itemServerInfo 	   = new ResideMenuItem(this, R.drawable.icon_server_info, 	"服务商信息");
        itemMessageCenter = new ResideMenuItem(this, R.drawable.icon_message_center,"消息中心");
        itemMyMap	 	   = new ResideMenuItem(this, R.drawable.icon_mymap, 		"我的地图");
        itemCarMonitor 	   = new ResideMenuItem(this, R.drawable.icon_car_monitor,	"车辆监控");
        itemHistroyLine    = new ResideMenuItem(this, R.drawable.icon_history, 		"历史轨迹");
		itemUpdateSoftware = new ResideMenuItem(this, R.drawable.icon_update, 		"软件升级");
        itemAbout          = new ResideMenuItem(this, R.drawable.icon_about, 		"关于我们");

        // Every item shares this activity as its listener, so onClick has to tell them apart by
        // reference.
        itemServerInfo.setOnClickListener(this);
        itemMessageCenter.setOnClickListener(this);
        itemMyMap.setOnClickListener(this);
        itemCarMonitor.setOnClickListener(this);
        itemHistroyLine.setOnClickListener(this);
        itemUpdateSoftware.setOnClickListener(this);
        itemAbout.setOnClickListener(this);

        resideMenu.addMenuItem(itemServerInfo, 	 ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemMessageCenter, ResideMenu.DIRECTION_LEFT); 
        resideMenu.addMenuItem(itemMyMap, 		 ResideMenu.DIRECTION_LEFT); 
        resideMenu.addMenuItem(itemCarMonitor, 	 ResideMenu.DIRECTION_LEFT); 
        resideMenu.addMenuItem(itemHistroyLine,  ResideMenu.DIRECTION_LEFT); 
        resideMenu.addMenuItem(itemUpdateSoftware,  ResideMenu.DIRECTION_LEFT); 
        resideMenu.addMenuItem(itemAbout, 		 ResideMenu.DIRECTION_LEFT); 

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void onClick(View view) {

		// Matching uses ==, so only the exact item objects created in setUpMenu are recognised;
		// any other view does nothing.
		if (view == itemServerInfo){
			changeFragment(new LoginFragment());
		}else if (view == itemCarMonitor){
			switchToCarMonitor();
		}
		else if(view == itemAbout){
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}else if(view == itemMessageCenter){
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
		}
	}
    private void  switchToCarMonitor(){
    	Intent intent = new Intent(this, CarMonitorActivity.class);
		startActivity(intent);
    }
    
    /**
     * replace removes whatever is in main_fragment, so at most one fragment is shown there, always
     * under the tag "fragment". commit schedules the change rather than applying it at once.
     */
    private void changeFragment(Fragment targetFragment){
    	getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back launches the home screen as a new task and consumes the key, so this activity is
    	// left in the background instead of finished. Other keys get default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Intent intent = new Intent(Intent.ACTION_MAIN);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.addCategory(Intent.CATEGORY_HOME);
    		startActivity(intent);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }


    /**
     * Listener handed to ResideMenu in setUpMenu; none of its callbacks change any state here.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        	
        }

        @Override
        public void closeMenu() {
        }

        @Override
        public void onSettingClicked() {
        	
        }

		@Override
		public void onLogoutClicked() {
			
		}

		@Override
		public void onTitleImageClicked() {
			
		}
    };
    
	@Override
	protected void onResume() {
		super.onResume();
		// keep the screen already shown, and show none while logged in
		if(SharedPreferenceManager.getLoginState(this) || getSupportFragmentManager().findFragmentById(R.id.main_fragment) != null)
			return;
		// Reached only when there is no login and main_fragment is empty. It makes the same
		// guide-or-login choice as onCreate without replacing a screen already shown.
		if(SharedPreferenceManager.getFirstInstallFlag(this) == true)
        {
        	changeFragment(new GuideFragment());
        }
        else
        {
        	changeFragment(new LoginFragment());
        }
	}
    
}
