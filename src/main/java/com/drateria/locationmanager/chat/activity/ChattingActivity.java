/*
 * A one-to-one chat screen built on BaseChattingActivity. It resolves the peer from the launching
 * Intent and loads the newest page of stored history, then lets the user send text, emoji,
 * pictures, files and hold-to-talk voice clips. An avatar request started in initData returns
 * through the handler, which writes the avatar to the contacts database and refreshes the list.
 * Voice capture runs through RecordService, whose callbacks (onRecoding, onOutTimeStoped,
 * onStoped) share isSend, isOutTimeSend and startRecordTime with onTouch to decide whether a clip
 * is sent. Pulling the list down prepends older pages, and load-more trims the list back to recent
 * messages.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateria.base.util.Logger;
import com.drateria.base.view.indicator.CirclePageIndicator;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.audio.AudioRecorder;
import com.drateria.locationmanager.chat.audio.ImagePicker;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.face.bean.ChatEmoji;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;
import com.drateria.locationmanager.chat.service.RecordService;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.util.RequestCodeDenied;
import com.drateria.locationmanager.util.RequestCodeGranted;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.xlistview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: ChattingActivity<br>
 * Function: 聊天界面（单聊）<br>
 */
public class ChattingActivity extends BaseChattingActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, AudioRecorder.RecordListener, XListView.XListViewListener {

	/**
	 * Message code passed to VolleyUtils.request in initData and matched in the handler, so the
	 * avatar reply can be told apart from other messages.
	 */
	private static final int HANDLER_WHAT_AVATAR_REFRESH = 1;
	/**
	 * Filled from the Intent only when no FriendInfo extra is present, then overwritten by a
	 * successful avatar reply; it is passed to decryptMessages when history is loaded.
	 */
	private String showAvatar; // 对方头像
	
	@ViewInject(R.id.tv_recording_hint)
	protected TextView tv_recording_hint;

	// 录音图标
	@ViewInject(R.id.iv_mic_image)
	protected ImageView iv_mic_image;
	// 录音说话
	@ViewInject(R.id.btn_press_to_speak)
	protected View btn_press_to_speak;

	@ViewInject(R.id.tv_press_speak_txthint)
	protected TextView tv_press_speak_txthint;

	@ViewInject(R.id.bottom_layout)
	protected LinearLayout bottomLayout;

	@ViewInject(R.id.iv_send_epic)
	protected TextView iv_send_epic;
	// 录制状态布局（录制中、取消发送）
	@ViewInject(R.id.recording_container)
	protected View recording_container;
	// 历史聊天记录
	@ViewInject(R.id.lv_chatting)
	protected com.drateria.locationmanager.view.xlistview.XListView lv_chatting;

	// 语音播放选择图标
	@ViewInject(R.id.iv_speaker)
	protected ImageView iv_speaker;

	// 输入框
	@ViewInject(R.id.et_chatting_msg_input)
	protected EditText et_chatting_msg_input;

	// 拍照图标
	@ViewInject(R.id.iv_send_camera)
	protected TextView iv_send_camera;

	// 表情图标
	@ViewInject(R.id.iv_send_face)
	protected ImageView iv_send_face;

	// 发送图标
	@ViewInject(R.id.iv_chatting_send)
	protected LinearLayout iv_chatting_send;

	// 文件图标
	@ViewInject(R.id.iv_send_file)
	protected TextView iv_send_file;

	// 相片图标
	@ViewInject(R.id.iv_send_pic)
	protected TextView iv_send_pic;

	// 录音/文本切换图标
	@ViewInject(R.id.iv_chatting_sound)
	protected ImageView iv_chatting_sound;

	// 添加图标
	@ViewInject(R.id.iv_more)
	protected ImageView iv_more;

	// 表情面板
	@ViewInject(R.id.ll_face)
	protected LinearLayout ll_face;

	// 添加面板
	@ViewInject(R.id.ll_more)
	protected View ll_more;

	// 加密拍照图标
	@ViewInject(R.id.iv_send_ecamera)
	protected TextView iv_send_ecamera;

	// 表情页指示器
	@ViewInject(R.id.cpi_face_indicator)
	protected CirclePageIndicator cpi_face_indicator;

	@ViewInject(R.id.vp_face_viewpager)
	protected ViewPager vp_face_viewpager;

	/**
	 * Processes the avatar reply on the main thread; it returns true only for
	 * HANDLER_WHAT_AVATAR_REFRESH, leaving other codes unconsumed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean result = false;
			
			switch (msg.what) {
			case HANDLER_WHAT_AVATAR_REFRESH:
				
				// The reply is expected as a JSON string in msg.obj; a non-String object would
				// raise ClassCastException, which the JSONException catch below does not cover.
				String msgValue = (String)msg.obj;
				i(TAG, "ChattingActivity.handleMessage: \u5934\u50cf\u5237\u65b0\u7ed3\u679c\u8fd4\u56de\u4e32:" + msgValue);
				
				try {
					JSONObject jsonObject = new JSONObject(msgValue);
					
					// A missing "rt" or "info" key throws JSONException into the catch; only rt ==
					// 1 counts as success, so a reply such as {"rt":0} leaves the avatar
					// unchanged.
					int rt = jsonObject.getInt("rt");
					
					if (1 == rt) {
						
						JSONObject infoObject = jsonObject.getJSONObject("info");
						
						showAvatar = infoObject.getString("avatar");
						
						Logger.debug("TAG", "ChattingActivity.handleMessage: avatar=" + showAvatar);
						
						// The database write and list refresh happen only when isNull reports an
						// avatar value.
						if (!isNull(showAvatar)) {
							
							// The contacts database is opened per logged-in user, keyed by the uid
							// held in the application's user info.
							ContactsDatabase contactsDatabase = ContactsDatabase.getInstance(getApplicationWhere(), ((WhereApplication)getApplication()).getUserInfo().getUid());
							
							// The value returned by the update is only logged below.
							int index = contactsDatabase.updateFriendAvatar(showAvatar, toChatUid);
							
							refreshChattingListDate();
							
							Logger.debug("TAG", "ChattingActivity.handleMessage: \u66f4\u65b0\u6570\u636e\u5e93\u6210\u529f\uff01index=" + index);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					e("TAG", "ChattingActivity.handleMessage: e=" + e.getMessage());
				}
				// Set even after a JSON error, so the message is always reported as consumed.
				result = true;
				break;

			default:
				break;
			}
			
			return result;
		}
	});

	@Override
	protected void findViewById() {
		// Every @ViewInject field stays null until this runs, so code that touches views, such as
		// the adapter built in initData with lv_chatting, depends on this having run first.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {

		Intent mIntent = this.getIntent();

		// A FriendInfo extra takes precedence; without one, uid, nickname and avatar come from
		// plain string extras.
		FriendInfo friendInfo = (FriendInfo) mIntent.getSerializableExtra("frdInfo");

		if (isNull(friendInfo)) {

			toChatUid = mIntent.getStringExtra("uid");// 接收方的uid(唯一识别码)
			toChatName = mIntent.getStringExtra("nickName");// 接收方的昵称
			showAvatar = mIntent.getStringExtra("avatar");// 头像

		} else {

			toChatUid = friendInfo.getUid();

			// Display name falls back from mark to nm to uid: with an empty mark but an nm set,
			// the title shows nm; with neither, the raw uid.
			if (!isNull(friendInfo.getMark())) {
				toChatName = friendInfo.getMark();
			} else if (!isNull(friendInfo.getNm())) {
				toChatName = friendInfo.getNm();
			} else {
				toChatName = friendInfo.getUid();
			}
		}

		// The title is set before the relationship check, so a dismissed peer still gets the
		// chosen name as title even though toChatName becomes the uid below.
		setTitle(toChatName);
		
		// Body built by concatenation with values inserted unquoted; e.g. currentUid 10 and
		// toChatUid 20 give {"uid":10,"who":20}.
		String json = "{\"uid\":" + currentUid + ",\"who\":" + toChatUid + "}";
		
		VolleyUtils.getInstance().request(getApplicationWhere(), "getuavatar", json, handler , HANDLER_WHAT_AVATAR_REFRESH);

		// A peer missing from the local contacts is treated as a dismissed relationship. The
		// adapter then gets false as its last argument, and setListDate hides the input bar.
		isRelationshipDismiss = isNull(ContactsDatabase.getInstance(getApplicationWhere(), currentUid).queryFriend(toChatUid));

		if (isRelationshipDismiss) {
			toChatName = toChatUid;
		}

		// This one list instance is shared with the adapter; loadMessageList and onRefresh mutate
		// it in place so the adapter sees the changes.
		baseMessageInfoList = new ArrayList<>();

		msgAdapter = new ChattingMsgAdapter(lv_chatting, this, baseMessageInfoList, currentUid, toChatUid, !isRelationshipDismiss);

	}

	@Override
	protected void setListener() {

		// Infers keyboard visibility on every layout pass by comparing the window's visible frame
		// to the root view height.
		et_chatting_msg_input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				Rect r = new Rect();// 存放当前窗口可视区域大小  
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				
				// 获取屏幕高度  
			    int screenHeight = getWindow().getDecorView().getRootView().getHeight();
			    
				// 阀值设置为屏幕高度的1/3 判断键盘是否弹起
			    int mPreviousHeight = (int) (screenHeight / 3);  
			  
			    // 计算出键盘高度  
			    int mHeightDifference = screenHeight - r.bottom; 
			    
			    int heightPrevious = screenHeight - mPreviousHeight;
			    
			    // Example: screen 1800 px gives threshold 600; a visible bottom of 1000 gives
			    // difference 800 > 600, so the keyboard counts as shown. When it is shown and id
			    // is not 1, the more panel is closed and its saved status cleared. id 1, set by
			    // clickMoreButton, spares the panel on that pass; a hidden keyboard resets id to
			    // 0.
			    if (mHeightDifference > mPreviousHeight) {
			    	// 键盘显示
	            	if (id != 1) {
	            		
	            		if (ll_more.getVisibility() == View.VISIBLE) {
	            			putBoolean("chatting_sendmore_status",false);
	            			ll_more.setVisibility(View.GONE);
	            		}
	            		
	            		id = 0;
	            	}
	            	
	            } else {
			        // 键盘隐藏
	                id = 0;
	            }
	        }
	    });
	
		// 发送按钮
		iv_chatting_send.setOnClickListener(this);
		// The watcher receives the send button, the more button and the more panel, so typing can
		// change them.
		et_chatting_msg_input.addTextChangedListener(new InputTextWatcher( iv_chatting_send, iv_more, ll_more));
		iv_more.setOnClickListener(this);
		iv_send_face.setOnClickListener(this);
		iv_send_file.setOnClickListener(this);
		iv_send_camera.setOnClickListener(this);
		iv_send_ecamera.setOnClickListener(this);
		iv_send_pic.setOnClickListener(this);
		iv_send_epic.setOnClickListener(this);
		et_chatting_msg_input.setOnClickListener(this);
		// Gaining focus hides the emoji panel so it does not sit under the keyboard.
		et_chatting_msg_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && ll_face.getVisibility() == View.VISIBLE) {
					ll_face.setVisibility(View.GONE);
				}
			}
		});

		// 点击消息列表时收起键盘和表情面板
		lv_chatting.setOnTouchListener(this);
		// One onTouch implementation serves both the message list and the speak button, and it
		// switches on the view id.
		btn_press_to_speak.setOnTouchListener(this);
		iv_chatting_sound.setOnClickListener(this);
		lv_chatting.setXListViewListener(this);

		// Keeps the page indicator, the face helper and currentFacePager in step; currentFacePager
		// is the page reopened by showPage when the emoji panel is shown again.
		vp_face_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				cpi_face_indicator.setCurrentItem(position);
				initFaceViewPagerUtils.selectPage(position);
				currentFacePager = position;
			}
		});

		// 该语音播放选择按钮（点击后、切换扬声器、耳机）
		iv_speaker.setOnClickListener(this);

	}

	@Override
	protected void setListDate() {
		super.setListDate();
		
		// Stacking from the bottom with transcript mode 2 (always scroll) keeps the newest message
		// at the bottom and scrolls to new items.
		lv_chatting.setStackFromBottom(true);
		lv_chatting.setTranscriptMode(2);
		// Swaps the plain camera and picture buttons for their encrypted counterparts, so only the
		// ecamera and epic entries are reachable here.
		iv_send_camera.setVisibility(View.GONE);
		iv_send_ecamera.setVisibility(View.VISIBLE);
		iv_send_pic.setVisibility(View.GONE);
		iv_send_epic.setVisibility(View.VISIBLE);

		initFace(vp_face_viewpager, cpi_face_indicator, this);

		 // When the list holds messages, page 0 is made current and the stored page count enables
		 // pull-to-load-older; empty history turns that mode off.
		 if (baseMessageInfoList.size() > 0) {
			 currentPager = 0;
			 
			 pagerCount = ChattingHistoryTable.getInstance(getApplication(), currentUid).getPageCount(currentUid, toChatUid);
			 lv_chatting.setShowModeByIsMoreDate(true);
			 lv_chatting.setPageInfo(currentPager, pagerCount);
		 } else {
			 lv_chatting.setShowModeByIsMoreDate(false);
		 }

		lv_chatting.setAdapter(msgAdapter);

		// A dismissed relationship hides the whole input bar and shows a toast instead.
		bottomLayout.setVisibility(isRelationshipDismiss ? View.GONE : View.VISIBLE);

		if (isRelationshipDismiss) {
			showToastShort(R.string.toast_system_delete_friend);
		}
	}

	/**
	 * 加载历史聊天记录
	 */
	@Override
	protected void loadMessageList() {

		// 用户查看聊天消息时，删除气泡通知
		OperateBubblingTable.getInstance(getApplicationWhere(), currentUid).deleteBubbling("", toChatUid);

		// Page 0 is the newest page; onRefresh later prepends pages 1, 2 and so on above it as
		// older history.
		ArrayList<ChattingMessageInfo> list = ChattingHistoryTable.getInstance(getApplication(), currentUid).selectMessagesByPage(currentUid, toChatUid,
				0);

		// Messages are decrypted before they reach the shared list, with the current avatar passed
		// along.
		decryptMessages(list, showAvatar);

		// The list is cleared before refilling, so a null result leaves it empty rather than
		// stale.
		baseMessageInfoList.clear();

		if (!isNull(list)) {
			baseMessageInfoList.addAll(list);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// RecordService holds its callback statically, so the resumed activity becomes the
		// receiver of recording events.
		RecordService.callback = this;

		et_chatting_msg_input.setFocusable(true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if (ll_face.getVisibility() == View.VISIBLE) {
				hideKeyboardAndView(ll_face);
			} else {
				closeKeyboard();
				startExitActivity(HomeActivity.class, true);
			}
			break;

		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}

		return flag;
	}

	/**
	 * Switches from voice mode back to the text field; unlike changeInputMode it leaves the face
	 * and send buttons untouched.
	 */
	private void checkViewToEditTextMode() {
		
		if (et_chatting_msg_input.getVisibility() != View.VISIBLE) {

			iv_chatting_sound.setBackgroundResource(R.drawable.selector_chatting_btn_sound);

			et_chatting_msg_input.setVisibility(View.VISIBLE);
			btn_press_to_speak.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 点击加密相片图标
		case R.id.iv_send_epic:

			Intent intent = new Intent(ChattingActivity.this, ChoosePicActivity.class);
			// Request code 1001; the result is handled by onActivityResult through
			// onExtentMsgActivityResult.
			startActivityForResult(intent, 1001);

			break;
		// 点击发送相片图标
		case R.id.iv_send_pic:
			// 调用相册
			ImagePicker.getInstance().pickImage(this);

			break;
		// 点击加密照相图标
		case R.id.iv_send_ecamera:

			// 照相
			ImagePicker.getInstance().takePhoto(this);

			break;

		// 点击发送照相图标
		case R.id.iv_send_camera:
			// 照相
			ImagePicker.getInstance().takePhoto(this);
			break;

		case R.id.iv_send_file:
			// 打开文件
			ImagePicker.getInstance().pickFile(this);
			break;

		// 点击语音/文本输入模式切换按钮
		case R.id.iv_chatting_sound:
			
			// Request code 111 pairs this request with clickSoundImage and clickSoundImageFail,
			// which carry the matching annotations.
			PermissionUtil.requestPermissions4(this, 111, new String[] { "android.permission.RECORD_AUDIO" });
			break;
		// 点击输入框：展开输入法，消除表情面板
		case R.id.et_chatting_msg_input:
			if (ll_face.getVisibility() == View.VISIBLE) {
				ll_face.setVisibility(View.GONE);
			}
			break;
		// 点击表情图标
		case R.id.iv_send_face:
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			}
			
			// Opening the panel disables swipe-back and forces text mode so the field receiving
			// emoji is visible.
			if (ll_face.getVisibility() == View.GONE) {
				 setSwipeBackEnable(false);
				 checkViewToEditTextMode();
				 ll_face.setVisibility(View.VISIBLE);
				 initFaceViewPagerUtils.showPage(currentFacePager);
			} else {
				setSwipeBackEnable(true);
				ll_face.setVisibility(View.GONE);
			}
			closeKeyboard();
			closeKeyboard();
			break;
		// 点击添加图标
		case R.id.iv_more:
			// Request code 112 pairs this request with clickMoreButton and clickMoreButtonFail.
			PermissionUtil.requestPermissions4(this, 112,
					new String[] { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE" });
			break;
		case R.id.iv_chatting_send:
			clickSendButton();
			break;
		case R.id.tv_left:
			// The left title button reuses the Back logic; the null event is never read in that
			// branch.
			onKeyUp(KeyEvent.KEYCODE_BACK, null);
			break;
		default:
			break;
		}
	}
	
	private void clickSendButton() {
		// Text goes out on the "peerchat" channel and the field is cleared after hand-off.
		sendMessageTxt("peerchat", et_chatting_msg_input.getText().toString());
		et_chatting_msg_input.setText("");
	}

	@RequestCodeDenied(requestCode = 112)
	private void clickMoreButtonFail() {
		
		showToastShort(getString(R.string.permission_about_external_storage) + getString(R.string.any_permission_denied));
	}

	@RequestCodeGranted(requestCode = 112)
	private void clickMoreButton() {
		
		if (ll_face.getVisibility() == View.VISIBLE) {
			ll_face.setVisibility(View.GONE);
		}
		
		if (ll_more.getVisibility() == View.GONE) {
			// The panel state is persisted and the icon swaps between its open and close variants.
			putBoolean("chatting_sendmore_status",true);
			iv_more.setBackgroundResource(R.drawable.selector_chatting_more_close_btn);
			ll_more.setVisibility(View.VISIBLE);
		} else {
			putBoolean("chatting_sendmore_status",false);
			iv_more.setBackgroundResource(R.drawable.selector_chatting_more_open_btn);
			if (ll_face.getVisibility() == View.VISIBLE) {
				ll_face.setVisibility(View.GONE);
			}
			ll_more.setVisibility(View.GONE);
		}

		closeKeyboard();

		// Marks the more panel as just opened so the layout listener does not close it when the
		// keyboard next appears.
		id = 1;
	}
	
	@RequestCodeDenied(requestCode = 111)
	private void clickSoundImageFail () {
		
		Logger.debug("PER_RECORD_AUDIO", "ChattingActivity.clickSoundImageFail: ");
		
		showToastShort(getString(R.string.permission_about_audio) + getString(R.string.any_permission_denied));
	}
	
	/**
	 * true means text mode. The send button appears only in text mode with non-empty input, e.g.
	 * returning to text with two characters typed shows it.
	 */
	private void changeInputMode (boolean showMode){
	
		if (showMode) {
			iv_chatting_sound.setBackgroundResource(R.drawable.selector_chatting_btn_sound);
		} else {
			// 一般音频模式时键盘必定隐藏
			closeKeyboard();
			iv_chatting_sound.setBackgroundResource(R.drawable.selector_chatting_text_mode);
		}

		et_chatting_msg_input.setVisibility(showMode ? View.VISIBLE : View.GONE);
		btn_press_to_speak.setVisibility(showMode ? View.GONE : View.VISIBLE);
		
		iv_send_face.setVisibility(showMode ? View.VISIBLE : View.GONE);
		iv_chatting_send.setVisibility(showMode && et_chatting_msg_input.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@RequestCodeGranted(requestCode = 111)
	private void clickSoundImage() {

		Logger.debug("PER_RECORD_AUDIO", "ChattingActivity.clickSoundImage: ");
		
		if (ll_face.getVisibility() == View.VISIBLE) {
			ll_face.setVisibility(View.GONE);
		}

		// Toggles the mode: a visible text field switches to voice, otherwise back to text.
		changeInputMode(et_chatting_msg_input.getVisibility() != View.VISIBLE);
		
		if (!RecordService.isRecording()) {
			clickSoundImageFail();
			return;
		}
	}

	/**
	 * Set on ACTION_DOWN and reset to 0 on ACTION_UP; 0 means no press is in progress, so an UP
	 * without a prior DOWN does nothing.
	 */
	private long startRecordTime;

	/**
	 * Start of the current run of zero-amplitude callbacks, or 0 when no such run is open.
	 */
	private long zeroVolumeStartTime;

	/** 是否发送录音 */
	private boolean isSend;

	/**
	 * Set by onOutTimeStoped so that the later ACTION_UP neither stops recording again nor
	 * re-judges the clip.
	 */
	boolean isOutTimeSend;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = true;

		switch (v.getId()) {
		case R.id.btn_press_to_speak:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// A new press is ignored while isSend is still true, i.e. while a previous clip
				// awaits onStoped.
				if (!isSend) {
					startRecordTime = System.currentTimeMillis();
					Logger.debug("TOUCHTAG", "ChattingActivity.onTouch: down=" + startRecordTime);
					isOutTimeSend = false;
					showRecordCancelHint(false);
					RecordService.startRecord();
				}

				return flag;
			case MotionEvent.ACTION_MOVE:

				Logger.debug("TAG", "ChattingActivity.onTouch: move.y=" + event.getY());

				if (!isSend) {
					showRecordCancelHint(isCancelSendRecord(event));
				}
				return flag;

			case MotionEvent.ACTION_UP:

				Logger.debug("TOUCHTAG", "ChattingActivity.onTouch: up, isOutTimeSend=" + isOutTimeSend + ", startRecordTime=" + startRecordTime);
				// Example: a 700 ms press gives timeLength 700 < 1000, a toast and isSend false,
				// so onStoped discards the file. A 2500 ms press outside the cancel zone sets
				// isSend true and the clip is sent. Recording is stopped in every case.
				if (!isOutTimeSend && startRecordTime > 0) {
					long timeLength = System.currentTimeMillis() - startRecordTime;
					startRecordTime = 0;

					Logger.debug("TAG", "ChattingActivity.onTouch: timeLength=" + timeLength);

					isSend = false;

					if (timeLength < 1000) {

						showToastShort(R.string.voice_time);
					} else if (isCancelSendRecord(event)) {
						showToastShort(R.string.send_cancel);
					} else {
						isSend = true;
					}
					RecordService.stopRecord();
				}
				return flag;

			}
			break;

		case R.id.lv_chatting:

			// A touch on the list hides the keyboard and the emoji panel.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideKeyboardAndView(ll_face);
			}

			break;
		}

		// Reached by list touches and by button actions other than DOWN, MOVE and UP. Returning
		// false lets the list keep handling its own scrolling.
		closeKeyboard();
		return false;
	}

	private synchronized void showRecordCancelHint(boolean cancel) {
		tv_recording_hint.setText(getString(cancel ? R.string.release_to_cancel : R.string.move_up_to_cancel));
		tv_recording_hint.setPressed(cancel);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ChatEmoji emoji = initFaceViewPagerUtils.getEmoji(position);

		// The delete icon removes a whole bracketed token when the cursor is at the end and the
		// text ends in "]". Example: "hi[smile]" with the cursor at 9 gives substring(8) "]", "["
		// found at 2, and 2..9 deleted, leaving "hi". Otherwise one character before the cursor is
		// removed.
		if (emoji.getId() == R.drawable.face_del_icon) {
			// 如果点击了最后一个回退按钮,则调用删除键事件
			int selection = et_chatting_msg_input.getSelectionStart();
			String text = et_chatting_msg_input.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2)) {
					int start = text.lastIndexOf("[", selection - 1);
					if (start >= 0) {
						int end = selection;
						et_chatting_msg_input.getText().delete(start, end);
						return;
					}
				}
				et_chatting_msg_input.getText().delete(selection - 1, selection);
			}
		}
		// A non-empty emoji character is appended as a span, capped at 255 chars total: input of
		// 250 plus a span of 8 gives 258 and is ignored.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = EmojiManager.getInstance(getApplicationContext())
					.buildSpannable(emoji.getId(), emoji.getCharacter());
			if (et_chatting_msg_input.getText().length() + spannableString.length() > 255) {
				return;
			}
			et_chatting_msg_input.append(spannableString);
		}
	}

	@Override
	public void onRefresh() {

		// The page count is re-read on each pull so it reflects the table at that moment.
		pagerCount = ChattingHistoryTable.getInstance(getApplication(), currentUid).getPageCount(((WhereApplication) getApplication()).getUserInfo().getUid(), toChatUid);

		syso("ChattingActivity -- onRefresh() : ChattingActivity\u5237\u65b0\uff08\u52a0\u8f7d\u5386\u53f2\u804a\u5929\u8bb0\u5f55\uff09");
		// Example: pagerCount 3 with currentPager 0 loads page 1 and then page 2; once
		// currentPager is 2 nothing more is loaded.
		if (currentPager + 1 < pagerCount) {
			List<ChattingMessageInfo> list = ChattingHistoryTable.getInstance(getApplication(), currentUid).selectMessagesByPage(
					((WhereApplication) getApplication()).getUserInfo().getUid(), toChatUid, ++currentPager);

			decryptMessages(list, showAvatar);

			// Older messages go to the top; selecting list.size() keeps the view near the message
			// that was at the top before.
			baseMessageInfoList.addAll(0, list);
			msgAdapter.notifyDataSetInvalidated();
			int ii = list.size();

			lv_chatting.setSelection(ii);
		}

		lv_chatting.setPageInfo(currentPager, pagerCount);

		// 刷新成功后
		lv_chatting.stopRefresh();

	}

	@Override
	public void onLoadMore() {
		// Returns to the newest page and drops the oldest entries from the head until 15 remain,
		// e.g. 45 items lose 30, then opens the keyboard on the text field.
		currentPager = 0;

		lv_chatting.setPageInfo(currentPager, pagerCount);
		// 只保留最近15条消息
		while (baseMessageInfoList.size() > 15) {
			baseMessageInfoList.remove(0);
		}
		msgAdapter.notifyDataSetChanged();

		checkViewToEditTextMode();
		syso("ChattingActivity -- onLoadMore() : ChattingActivity\u52a0\u8f7d\u66f4\u591a\uff08\u663e\u793a\u8f6f\u952e\u76d8\uff09");

		et_chatting_msg_input.requestFocus();
		if (inputMethodManager.isActive()) {
			// Flag 2 is SHOW_FORCED; in the toggle call below, 2 is HIDE_NOT_ALWAYS as hide flags.
			inputMethodManager.showSoftInput(et_chatting_msg_input, 2);
		}
		inputMethodManager.toggleSoftInput(0, 2);

		lv_chatting.stopLoadMore();
	}

	@Override
	public void onStoped(String filepath) {
		// 恢复滑动返回
		setSwipeBackEnable(true);
		btn_press_to_speak.setBackgroundResource(R.drawable.chat_press_speak_btn_normal);
		tv_press_speak_txthint.setTextColor(getResources().getColor(R.color._gray));
		// 隐藏录音状态面板
		recording_container.setVisibility(View.GONE);
		Logger.info("TAG", "ChattingActivity.onStoped: issend?=" + isSend + ", file=" + filepath);
		// 判断发送后修改send的状态
		if (isSend && !isNull(filepath)) {
			List<String> data = new ArrayList<String>();
			data.add(filepath);

			sendMessageExtent("peerchat", 313, data, false);
			isSend = false;
		}
	}

	/** 录音超时停止，停止录音并发送 */
	@Override
	public void onOutTimeStoped() {
		// The timeout marks the clip for sending and flags the press as handled, so the following
		// ACTION_UP is skipped.
		isOutTimeSend = true;
		isSend = true;
		RecordService.stopRecord();
	}

	/** 录音过程中频繁调用的振幅回调事件 */
	@Override
	public void onRecoding(final double signalVolume) {

		Logger.debug("TAG", "ChattingActivity.onRecoding: \u97f3\u91cf\u5927\u5c0f=" + signalVolume);

		setSwipeBackEnable(false);
		btn_press_to_speak.setBackgroundResource(R.drawable.chat_press_speak_btn_press);
		tv_press_speak_txthint.setTextColor(getResources().getColor(R.color.white));

		// 此处添加图标的显示
		recording_container.setVisibility(View.VISIBLE);
		// A zero-amplitude run lasting at least 1000 ms while isSend is true shows the
		// audio-permission toast and clears isSend, so onStoped will not send. Example: first zero
		// at t, next at t+1200 triggers it.
		if (signalVolume == 0.0d) {
			// 如果一直为0：
			if (zeroVolumeStartTime == 0) {
				zeroVolumeStartTime = System.currentTimeMillis();
			} else if (zeroVolumeStartTime + 1000 <= System.currentTimeMillis() && isSend) {

				showToastShort(getResources().getString(R.string.permission_about_audio) + getResources().getString(R.string.any_permission_denied));

				isSend = false;
			}

		} else {
			// Any non-zero level closes the zero run and updates the mic image from the level.
			zeroVolumeStartTime = 0;
			setDialogImage(iv_mic_image, signalVolume);
		}
	}

	@Override
	protected void onVoiceModeChanged(boolean isOuted, boolean autoOut) {
		// The speaker toggle is shown only while output is routed out, and its selected state
		// mirrors autoOut.
		iv_speaker.setVisibility(isOuted ? View.VISIBLE : View.INVISIBLE);
		iv_speaker.setSelected(autoOut);
	}

	@Override
	public void onSpeakerCompletion() {
		Logger.debug("ChangeVoice", "ChattingActivity.onSpeakerCompletion: \u8bed\u97f3\u64ad\u653e\u7ed3\u675f");
		iv_speaker.setVisibility(View.GONE);
		super.onSpeakerCompletion();
	}

	@Override
	public void onSpeakerStart() {
		Logger.debug("TAG", "ChattingActivity.onSpeakerStart: \u5f00\u59cb\u64ad\u653e\u8bed\u97f3");
		// The selected state reflects the base class's current output mode before playback starts.
		iv_speaker.setSelected(voiceModeOut);
		iv_speaker.setVisibility(View.VISIBLE);
		super.onSpeakerStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the picture chooser (1001) and from ImagePicker go to the shared
		// extended-message handler on the "peerchat" channel.
		onExtentMsgActivityResult("peerchat", requestCode, resultCode, data);
	}
}
