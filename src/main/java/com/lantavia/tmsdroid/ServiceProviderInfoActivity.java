/*
 * Shows the service provider's name, phone and address, read from SharedPreferenceManager each
 * time the screen is created. A field never saved shows as empty text. The back button only
 * finishes the activity.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

/**
 * The service provider's name, phone and address, as saved at login.
 */
public class ServiceProviderInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define the three detail views with the ids used below, including
		// tv_service_provier_phone as spelled.
		setContentView(R.layout.activity_service_provider_info);
		((TextView) findViewById(R.id.bar_title)).setText("服务商信息");
		((Button) findViewById(R.id.btn_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_service_provider_name)).setText(SharedPreferenceManager.getServiceProviderName(this));
		((TextView) findViewById(R.id.tv_service_provier_phone)).setText(SharedPreferenceManager.getServiceProviderPhone(this));
		((TextView) findViewById(R.id.tv_service_provider_address)).setText(SharedPreferenceManager.getServiceProviderAddress(this));
	}
}
