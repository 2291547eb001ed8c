/*
 * Shows the about screen: the standard title bar, a back button that finishes the activity, and
 * the app's versionName after a fixed label.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantavia.tmsdroid.util.SystemUtil;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title, button and version views are looked up in this layout, so it must define
		// them.
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.bar_title)).setText("关于我们");
		((Button) findViewById(R.id.btn_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_software_version)).setText(SystemUtil.getVersion(this, true, "版本号："));
	}
}
