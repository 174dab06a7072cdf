/*
 * Shows one privacy toggle and keeps it in step with the "setting_location" boolean preference.
 * initDate loads the stored value into the ToggleButton before setListener attaches the listener,
 * so loading writes nothing back. After that, each toggle change is saved through putBoolean, and
 * the title-bar back button leaves to HomeActivity.
 */
package com.drateria.locationmanager.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SetPrivacyActivity extends WhereBaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	
	@ViewInject(R.id.tv_message_location_mode)
	private TextView tv_message_location_mode;
	@ViewInject(R.id.tb_setting_chattingLocationMode)
	private ToggleButton tb_setting_chattingLocationMode;
	
	
	@Override
	protected void initTitle() {
		setTitle(R.string.privacy);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_setprivacy);
		ViewUtils.inject(this);
		init(this);
		// Loading runs before the listener is attached, so the initial setChecked does not trigger
		// a write.
		initDate();
		setListener();
		
		//开启向右滑动侧滑返回
      	setSwipeBackEnable(true);
	}
	
	private void initDate() {
		boolean setLocationMode = getVoiceBoolean("setting_location");
		tb_setting_chattingLocationMode.setChecked(setLocationMode);
	}

	
	
	private void setListener() {
		tb_setting_chattingLocationMode
				.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// Back leaves through startExitActivity to HomeActivity.
			startExitActivity(HomeActivity.class,true);
			break;
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_setting_chattingLocationMode:
			// Each change is stored at once, so no separate save step exists.
			putBoolean("setting_location", isChecked);
			break;
		}
}

	

	
}
