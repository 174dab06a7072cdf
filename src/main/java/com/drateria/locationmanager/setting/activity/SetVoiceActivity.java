/*
 * Edits the new-message notification settings, each kept under its own preference key: sound
 * on/off, vibration, sound choice and speaker versus receiver playback. initDate loads the stored
 * values into the widgets before setListener attaches listeners, so loading writes nothing back.
 * After that every toggle or radio change is saved at once. The sound-choice group and its hint
 * are shown only while the sound toggle is on. Tapping a row flips its toggle, which then takes
 * the same save path.
 */
package com.drateria.locationmanager.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SetVoiceActivity extends WhereBaseActivity implements CompoundButton.OnCheckedChangeListener,
		android.widget.RadioGroup.OnCheckedChangeListener {
	
	@ViewInject(R.id.tv_message_play_mode)
	private TextView tv_message_play_mode;
	@ViewInject(R.id.tv_hint_voicetype)
	private View tv_hint_voicetype;
	
	@ViewInject(R.id.rl_voice)
	private View rl_voice;
	@ViewInject(R.id.rl_vibrate)
	private View rl_vibrate;
	
	@ViewInject(R.id.tb_setting_chattingVoiceMode)
	private ToggleButton tb_setting_chattingVoiceMode;
	@ViewInject(R.id.tb_setting_vibrate)
	private ToggleButton tb_setting_vibrate;
	@ViewInject(R.id.tb_setting_voice)
	private ToggleButton tb_setting_voice;
	
	@ViewInject(R.id.rb_voice_gqy)
	private RadioButton rb_voice_gqy;
	@ViewInject(R.id.rb_voice_dingdong)
	private RadioButton rb_voice_dingdong;
	
	@ViewInject(R.id.rg_voice_type)
	private RadioGroup rg_voice_type;
	
	
	
	@Override
	protected void initTitle() {
		setTitle(R.string.voice_title);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_setvoice);
		ViewUtils.inject(this);
		init(this);
		initDate();
		setListener();
		
		//开启向右滑动侧滑返回
      	setSwipeBackEnable(true);
	}
	
	private void initDate() {
		// "gqy" and "dingdong" check their buttons. "qq" leaves both unchecked. Any other value,
		// including an unset one, defaults to gqy.
		String voiceType = getVoiceString("newMessage_voice");
        if("gqy".equals(voiceType)){
            rb_voice_gqy.setChecked(true);
        }else if("dingdong".equals(voiceType)){
            rb_voice_dingdong.setChecked(true);
        }else if(!"qq".equals(voiceType)){
            rb_voice_gqy.setChecked(true);
        }
        tb_setting_vibrate.setChecked(getVoiceBoolean("setting_vibrate"));
        boolean lVoice = getVoiceBoolean("setting_voice");
        tb_setting_voice.setChecked(lVoice);
        // Same visibility rule as the tb_setting_voice branch of onCheckedChanged, applied here
        // for the stored value.
        if(lVoice){
            tv_hint_voicetype.setVisibility(View.VISIBLE);
            rg_voice_type.setVisibility(View.VISIBLE);
        }else{
            tv_hint_voicetype.setVisibility(View.GONE);
            rg_voice_type.setVisibility(View.GONE);
        }
        // The key is spelled the same way here and in onCheckedChanged, so read and write match.
        // True selects the speaker label, false the receiver label.
        boolean playmode = getVoiceBoolean("newMessage_play_mode_speakre");
        tv_message_play_mode.setText(playmode?R.string.message_play_mode_speaker:R.string.message_play_mode_receiver);
        tb_setting_chattingVoiceMode.setChecked(playmode);
	}

	
	
	private void setListener() {
		rl_vibrate.setOnClickListener(this);
		rl_voice.setOnClickListener(this);
		tb_setting_vibrate.setOnCheckedChangeListener(this);
		tb_setting_voice.setOnCheckedChangeListener(this);
		rg_voice_type.setOnCheckedChangeListener(this);
		tb_setting_chattingVoiceMode
				.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_vibrate:
			// Flipping through setChecked fires onCheckedChanged, which saves the new value, so
			// row taps need no write of their own.
			tb_setting_vibrate.setChecked(tb_setting_vibrate.isChecked()?false:true);
			break;
		case R.id.rl_voice:
			tb_setting_voice.setChecked(tb_setting_voice.isChecked()?false:true);
			break;
		case R.id.tv_left:
			startExitActivity(HomeActivity.class,true);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Only gqy and dingdong are written; this group has no button for "qq", so a stored "qq"
		// stays until the user picks another sound.
		switch (id) {
        case R.id.rb_voice_gqy:
            putString("newMessage_voice", "gqy");
            break;
        case R.id.rb_voice_dingdong:
            putString("newMessage_voice", "dingdong");
            break;
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_setting_chattingVoiceMode:
			// The label and the stored value change together so the text always matches the
			// toggle.
			tv_message_play_mode.setText(isChecked?R.string.message_play_mode_speaker:R.string.message_play_mode_receiver);
			putBoolean("newMessage_play_mode_speakre", isChecked);
			break;
		case R.id.tb_setting_vibrate:
			putBoolean("setting_vibrate", isChecked);
			break;
		case R.id.tb_setting_voice:
			putBoolean("setting_voice", isChecked);
			// Hides the sound-choice group and hint when sound is off, mirroring initDate.
			if(isChecked){
				tv_hint_voicetype.setVisibility(View.VISIBLE);
				rg_voice_type.setVisibility(View.VISIBLE);
			}else{
				tv_hint_voicetype.setVisibility(View.GONE);
				rg_voice_type.setVisibility(View.GONE);
			}
			break;
		}
	}

	

	
}
