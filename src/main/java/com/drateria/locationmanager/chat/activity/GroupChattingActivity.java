/*
 * Drives the group chat screen. It reads the group id and name from the starting intent and checks
 * the local contacts database to see whether the group still exists. It loads the newest page of
 * stored group messages into a shared list that the adapter displays, and pages in older messages
 * on pull-down. It also handles text, emoji, attachments and hold-to-talk voice messages. The
 * recording fields (isSend, startRecordTime, isOutTimeSend, zeroVolumeStartTime) are shared
 * between touch events and the RecordService callbacks, so press, stop and send must happen in
 * that order.
 */
package com.drateria.locationmanager.chat.activity;

import android.Manifest;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateria.base.activity.BaseActivity;
import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.base.view.indicator.CirclePageIndicator;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.audio.AudioRecorder;
import com.drateria.locationmanager.chat.audio.ImagePicker;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.bean.ChartGrpResult;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.face.bean.ChatEmoji;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;
import com.drateria.locationmanager.chat.service.RecordService;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.util.RequestCodeDenied;
import com.drateria.locationmanager.util.RequestCodeGranted;
import com.drateria.locationmanager.view.xlistview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * <p>文件描述：群组--聊天界面<p>
 */
public class GroupChattingActivity extends BaseChattingActivity implements
        View.OnTouchListener, AdapterView.OnItemClickListener, AudioRecorder.RecordListener,
        XListView.XListViewListener {
    /**
     * Paged message list; its pull actions call onRefresh and onLoadMore below, and its touches go
     * through onTouch to close the emoji panel.
     */
    @ViewInject(R.id.lv_chatting)
    protected XListView lv_chatting;
    /**
     * Hold-to-record button, shown in place of the text field in voice mode; onTouch handles its
     * down, move and up events.
     */
    @ViewInject(R.id.btn_press_to_speak)
    private View btn_press_to_speak;
    @ViewInject(R.id.iv_send_face)
    private ImageView iv_send_face;
    /**
     * Emoji pages; onPageSelected keeps the indicator, the face helper and currentFacePager on the
     * same page.
     */
    @ViewInject(R.id.vp_face_viewpager)
    private ViewPager vp_face_viewpager;
    /**
     * Emoji panel; the back key, focus on the input and the more and sound buttons each hide it.
     */
    @ViewInject(R.id.ll_face)
    private LinearLayout ll_face;
    /**
     * Attachment panel; its open state is also saved under "chatting_sendmore_status".
     */
    @ViewInject(R.id.ll_more)
    private View ll_more;
    @ViewInject(R.id.cpi_face_indicator)
    private CirclePageIndicator cpi_face_indicator;
    /**
     * Attachment buttons; setListDate hides iv_send_pic and iv_send_camera and shows iv_send_epic
     * and iv_send_ecamera.
     */
    @ViewInject(R.id.iv_send_file)
    private TextView iv_send_file;
    @ViewInject(R.id.iv_send_camera)
    private TextView iv_send_camera;
    @ViewInject(R.id.iv_send_pic)
    private TextView iv_send_pic;
    @ViewInject(R.id.iv_send_ecamera)
    private TextView iv_send_ecamera;
    @ViewInject(R.id.iv_send_epic)
    private TextView iv_send_epic;
    @ViewInject(R.id.iv_more)
    private ImageView iv_more;
    /**
     * Send button; changeInputMode shows it only in text mode with non-empty input.
     */
    @ViewInject(R.id.iv_chatting_send)
    private LinearLayout iv_chatting_send;
    /**
     * Whole input bar, hidden by setListDate when the group is treated as dismissed.
     */
    @ViewInject(R.id.bottom_layout)
    protected LinearLayout bottomLayout;
    @ViewInject(R.id.iv_chatting_sound)
    private ImageView iv_chatting_sound;
    @ViewInject(R.id.et_chatting_msg_input)
    protected EditText et_chatting_msg_input;
    //录音界面
    @ViewInject(R.id.recording_container)
    private View recording_container;
    /**
     * Speaker icon, shown and selected according to the inherited voice playback callbacks.
     */
    @ViewInject(R.id.iv_speaker)
    private ImageView iv_speaker;
    /**
     * Label on the hold button, turned white while recording and gray again in onStoped.
     */
    @ViewInject(R.id.tv_press_speak_txthint)
    private TextView tv_press_speak_txthint;
    /**
     * Mic level image, updated by setDialogImage only for non-zero amplitudes.
     */
    @ViewInject(R.id.iv_mic_image)
    private ImageView iv_mic_image;
    /**
     * Hint under the recording overlay, switched by showRecordCancelHint between "move up" and
     * "release" texts.
     */
    @ViewInject(R.id.tv_recording_hint)
    private TextView tv_recording_hint;
    /**
     * Serves two roles: it is the Handler message code for send results, and it is the value
     * clickMoreButton writes into the inherited id so the layout listener leaves the attachment
     * panel open.
     */
    private static final int GROUPCHAT = 1;
    /**
     * Set on ACTION_DOWN and zeroed on ACTION_UP; a value above 0 means a press is in progress, so
     * a second ACTION_UP stops nothing.
     */
    private long startRecordTime;
    /**
     * Start time of the current run of zero-amplitude callbacks; 0 means no silent run has
     * started.
     */
    private long zeroVolumeStartTime;
    /**
     * 是否发送录音标志
     */
    private boolean isSend;
    /**
     * Set by onOutTimeStoped so the ACTION_UP that follows a timeout skips the length and cancel
     * checks and does not stop again.
     */
    boolean isOutTimeSend; // 录制超时

    @Override
    protected void findViewById() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        //得到聊天对象的id
        Intent intent = getIntent();
        // Both extras come from the caller; toChatName may be null, and the block below fills it
        // in when possible.
        toChatUid = intent.getStringExtra("grpID");
        //得到聊天对象的名称
        toChatName = intent.getStringExtra("grpName");

        //判断该聊天对象是否是已经被解散
        GroupListResult group = ContactsDatabase.getInstance(getApplicationWhere(), currentUid).queryGroup(toChatUid);
        // A group missing from the local contacts table counts as dismissed, and group is then
        // null.
        isRelationshipDismiss = isNull(group);
        // The name is read only when the group row exists, because group is null in the dismissed
        // case.
        if (!isRelationshipDismiss && isNull(toChatName)) {
            // A message notification names the group by its id only.
            toChatName = group.getNm();
        }
        if (isRelationshipDismiss) {   //如果该聊天对象已被解散，则顶部显示群ID
            setTitle(toChatUid);
        } else {   //如果该聊天对象未被解散，则顶部显示名称
            // The stored name goes through TranscodeUtils.decode before it is shown; a dismissed
            // group shows its raw id instead.
            setTitle(TranscodeUtils.getInstance().decode(toChatName));
        }

        //初始化adapter数据
        baseMessageInfoList = new ArrayList<>();
        // The adapter holds this same list object, so later in-place edits (clear, addAll, remove)
        // are what it displays after a notify call.
        msgAdapter = new ChattingMsgAdapter(lv_chatting, this, baseMessageInfoList, currentUid, toChatUid, true);
    }

    @Override
    protected void setListener() {
        // Detects the soft keyboard by comparing the window's visible frame with the root view
        // height on every layout pass.
        et_chatting_msg_input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView()
                        .getHeight();
                // Threshold is a third of the screen: with a root height of 1920 it is 640, and a
                // visible bottom at 1100 gives a difference of 820, so the keyboard counts as
                // open.
                int heightDifference = screenHeight / 3;
                int heightDiff = screenHeight - r.bottom;
                int softKeyboardIsOpen = screenHeight - heightDifference;
                // 可见区域比屏幕矮三分之一以上时，认为软键盘已打开
                if (heightDiff > heightDifference) {
                	  // When the keyboard opens and the more panel was not just toggled, the panel
                	  // is closed and its saved status cleared; if id is GROUPCHAT, nothing
                	  // changes and id stays set until a pass sees the keyboard closed.
                	  if (id != GROUPCHAT) {
		                    if (ll_more.getVisibility() == View.VISIBLE) {
		                    	  putBoolean("chatting_sendmore_status", false);
		                        ll_more.setVisibility(View.GONE);
		                    }
		                    id = 0;
		                }
                } else {
                    // Keyboard closed: clear the flag so the next keyboard opening closes the
                    // attachment panel again.
                    id = 0;
                }
            }
        });
        //“发送”按钮
        iv_chatting_send.setOnClickListener(this);
        et_chatting_msg_input.addTextChangedListener(new InputTextWatcher(iv_chatting_send, iv_more, ll_more));
        //“更多”按钮
        iv_more.setOnClickListener(this);
        //“表情”指示
        iv_send_face.setOnClickListener(this);
        //“文件”指示
        iv_send_file.setOnClickListener(this);
        //“相机拍照”指示
        iv_send_camera.setOnClickListener(this);
        //“视频”指示
        iv_send_ecamera.setOnClickListener(this);
        //“图片”指示
        iv_send_pic.setOnClickListener(this);
        //“选择图片”指示
        iv_send_epic.setOnClickListener(this);
        //编辑文本框点击后关闭"表情"
        et_chatting_msg_input.setOnClickListener(this);
        // Gaining focus hides the emoji panel, so the panel and the keyboard are not shown
        // together.
        et_chatting_msg_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {
                if (hasFocus) {
                    if (ll_face.getVisibility() == View.VISIBLE) {
                        ll_face.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The list and the hold button share one touch listener, and onTouch tells them apart by
        // view id.
        lv_chatting.setOnTouchListener(this);
        // 按住说话touch事件
        btn_press_to_speak.setOnTouchListener(this);
        // 声音按钮
        iv_chatting_sound.setOnClickListener(this);
        lv_chatting.setXListViewListener(this);
        // 表情页切换时，设置页index
        vp_face_viewpager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1,
                                               int arg2) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // currentFacePager is read again in onClick, so reopening the emoji panel
                        // returns to this page.
                        cpi_face_indicator.setCurrentItem(arg0);
                        initFaceViewPagerUtils.setCurrentPage(arg0);
                        currentFacePager = arg0;
                    }

                });      
	        iv_speaker.setOnClickListener(this);
    }

    /**
     * Sets up the list after the base class prepares the data; baseMessageInfoList already holds
     * whatever loadMessageList put in it.
     */
    @Override
    protected void setListDate() {
        super.setListDate();
        // Stacking from the bottom with always-scroll keeps the newest message visible as rows are
        // added.
        lv_chatting.setStackFromBottom(true);
        lv_chatting.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        iv_send_pic.setVisibility(View.GONE);
        iv_send_epic.setVisibility(View.VISIBLE);
        iv_send_camera.setVisibility(View.GONE);
        iv_send_ecamera.setVisibility(View.VISIBLE);
        initFace(vp_face_viewpager, cpi_face_indicator, this);
        // Page 0 is the newest page; paging info is set only when that page has messages,
        // otherwise the list is told there is no more data.
        if (baseMessageInfoList.size() > 0) {
            currentPager = 0;
            pagerCount = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).getPageCount(toChatUid);
            lv_chatting.setShowModeByIsMoreDate(true);
            lv_chatting.setPageInfo(currentPager, pagerCount);
        } else {
            lv_chatting.setShowModeByIsMoreDate(false);
        }
        // The adapter is attached after the paging mode is set, so the first draw uses it.
        lv_chatting.setAdapter(msgAdapter);
        // A dismissed group gets a read-only view: no input bar and a toast saying it was removed.
        bottomLayout.setVisibility(isRelationshipDismiss ? View.GONE : View.VISIBLE);
        if (isRelationshipDismiss){
            showToastShort(R.string.toast_system_remove_group);
        }
    }

    @Override
    protected void loadMessageList() {
        //刚载入页面，删除未读消息的红点
        OperateBubblingTable.getInstance(getApplicationWhere(), currentUid).deleteBubbling("", toChatUid);
        // Page 0 holds the newest messages, and the rows are decrypted before they are shown.
        ArrayList<GroupMessageInfo> tempList = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).getMessagesPage(toChatUid, 0);
        decryptMessages(tempList, null);
        // The list is cleared before it is refilled, so repeated loads do not duplicate rows; a
        // null page leaves it empty.
        baseMessageInfoList.clear();
        if (!isNull(tempList)) baseMessageInfoList.addAll(tempList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RecordService keeps one static callback, so it is set again on every resume to route
        // onRecoding, onStoped and onOutTimeStoped to this instance.
        RecordService.callback = this; // 注册录音的callback
        et_chatting_msg_input.setFocusable(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back closes the emoji panel first; only when the panel is hidden does it close the
            // keyboard and return to HomeActivity.
            case KeyEvent.KEYCODE_BACK:
                if (ll_face.getVisibility() == View.VISIBLE) {
                    hideKeyboardAndView(ll_face);
                } else {
                    closeKeyboard();
                    startExitActivity(HomeActivity.class, true);
                }
                break;
            default:
                // This branch alone reads event; the null event passed from the tv_left click
                // takes the BACK branch.
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 把按钮置回文字输入状态
     */
    private void checkViewToEditTextMode() {
        // Acts only in voice mode: it restores the sound button image, shows the text field and
        // hides the hold button.
        if (et_chatting_msg_input.getVisibility() != View.VISIBLE) {
            iv_chatting_sound
                    .setBackgroundResource(R.drawable.selector_chatting_btn_sound);
            et_chatting_msg_input.setVisibility(View.VISIBLE);
            btn_press_to_speak.setVisibility(View.GONE);
        }
    }

    // /////////////////////////////////////////////////////////聊天界面上的刷新得业务逻辑///////////////////////////////////////////////////////////

    /**
     * 对话框图片随着音量变化
     *
     * @param amp
     */
	    @Override
	    public void onRecoding(double amp) {
		        // Called repeatedly while recording; each call reapplies the pressed style and the
		        // overlay, and disables swipe-back until onStoped.
		        i(TAG, "音量的大小" + amp);
		        setSwipeBackEnable(false);
		        btn_press_to_speak.setBackgroundResource(R.drawable.chat_press_speak_btn_press);
		        tv_press_speak_txthint.setTextColor(getResources().getColor(R.color.white));
		        recording_container.setVisibility(View.VISIBLE);
		        // Tracks silence: a first zero at t=5000 stores 5000, and a zero at t=6000 or
		        // later while isSend is true shows the permission toast and clears isSend, so
		        // onStoped drops the file.
		        if (amp==0) {
			            if (zeroVolumeStartTime == 0) {
				                zeroVolumeStartTime = System.currentTimeMillis();
				            }
			            //若1000毫秒没有声音，则认为是无麦克风权限
			            else if (zeroVolumeStartTime + 1000 <= System.currentTimeMillis() && isSend) {
				                showToastShort(getResources().getString(R.string.permission_about_audio) + getResources().getString(R.string.any_permission_denied));
				                isSend = false;
				            }
			        } else {
			            // Any sound resets the silence timer and moves the mic image with the
			            // amplitude.
			            zeroVolumeStartTime = 0;
			            setDialogImage(iv_mic_image, amp);
			        }
		        
		    }

    /**
     * 录制超时，停止录音并发送
     */
    @Override
    public void onOutTimeStoped() {
        // Sets isSend so onStoped sends the file, and isOutTimeSend so the finger's later
        // ACTION_UP is ignored.
        isOutTimeSend = true;
        isSend = true;
        RecordService.stopRecord();
    }

    /**
     * 录音停止后回调，需要发送时发送录音文件
     *
     * @param filepath
     */
    @Override
    public void onStoped(String filepath) {
        // Undoes the recording UI set in onRecoding whether or not the file is sent.
        setSwipeBackEnable(true);
        btn_press_to_speak.setBackgroundResource(R.drawable.chat_press_speak_btn_normal);
        tv_press_speak_txthint.setTextColor(getResources().getColor(R.color._gray));
        recording_container.setVisibility(View.GONE);
        // Sends only if approved by ACTION_UP or the timeout and a path came back; the single file
        // goes out through the shared extended-message path with the "mulchat" type.
        if (isSend && !isNull(filepath)) {
            ArrayList<String> filepathList = new ArrayList<>();
            filepathList.add(filepath);
            sendMessageExtent("mulchat", 313, filepathList, false);
            // Clearing isSend lets the next ACTION_DOWN start a new recording.
            isSend = false;
        }
    }

    /**
     * touch监听器
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (v.getId()) {
            case R.id.btn_press_to_speak:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press while isSend is still true (a recording stopped but not yet
                        // sent) does not start another one.
                        if (!isSend) {
                            startRecordTime = System.currentTimeMillis();
                            isOutTimeSend = false; // 重置初始值
                            showRecordCancelHint(false);
                            RecordService.startRecord();

                        }
                        // Returning true on down keeps the button receiving the move and up
                        // events.
                        return result;
                    case MotionEvent.ACTION_UP:
                        // Skipped after a timeout, or when no press was recorded.
                        if (!isOutTimeSend && startRecordTime > 0) {
                            long timeLength = System.currentTimeMillis()
                                    - startRecordTime;
                            startRecordTime = 0;
                            Logger.log("TAG", "GroupChattingActivity.onTouch: timeLength="+timeLength);
                            isSend = false;
                            // Example: a release after 800 ms shows the too-short toast and leaves
                            // isSend false, so the stopped file is not sent.
                            if (timeLength < 1000) {
                                showToastShort(R.string.voice_time);
                            } else if (isCancelSendRecord(event)) {
                                showToastShort(R.string.send_cancel);
                            } else {
                                isSend = true;
                            }
                            // Recording is stopped in every case; whether the file is sent is
                            // decided later in onStoped through isSend.
                            RecordService.stopRecord();
                        }
                        return result;
                    case MotionEvent.ACTION_MOVE:
                        // While the finger moves, the hint flips between "move up to cancel" and
                        // "release to cancel".
                        if (!isSend) showRecordCancelHint(isCancelSendRecord(event));
                        return result;
                }
                break;
            case R.id.lv_chatting:
                // Touching the list hides the emoji panel; it then reaches closeKeyboard and
                // returns false, so the list still scrolls.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboardAndView(ll_face);
                }
                break;
            default:
                break;
        }
        // Also reached by hold-button actions other than down, up and move.
        closeKeyboard();
        return false;
    }

    /**
     * 在正在录制时的一些操作（在取消和不在取消之间来回移动）：1.当前显示：提示（上滑取消），再次进入不取消的区域内，显示（放开取消）
     * 2.当前显示：提示（放开取消），再次进入取消区域内，显示（上滑取消）
     *
     * @param isOutOfBounds
     */
    private void showRecordCancelHint(boolean isOutOfBounds) {
        tv_recording_hint
                .setText(getString(isOutOfBounds ? R.string.release_to_cancel
                        : R.string.move_up_to_cancel));
        // The pressed state lets the hint's background selector mark the cancel state.
        tv_recording_hint.setPressed(isOutOfBounds); // 显示不同的提示
    }

    /**
     * 点击监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send_epic:   //选择图片
                Intent intent = new Intent(this,
                        ChoosePicActivity.class);
                // The picked pictures return through onActivityResult with request code 1001.
                startActivityForResult(intent, 1001);
                break;
            case R.id.iv_send_pic:    //图片
                ImagePicker.getInstance().pickImage(this);
                break;
            case R.id.iv_send_ecamera: // 拍摄视频
                // Both camera entries call the same takePhoto.
                ImagePicker.getInstance().takePhoto((BaseActivity) this);
                break;
            case R.id.iv_send_camera: // 照片
                ImagePicker.getInstance().takePhoto((BaseActivity) this);
                break;
            case R.id.iv_send_file:
                ImagePicker.getInstance().pickFile(this);
                break;
            case R.id.iv_chatting_sound:  //语音按钮
                // The voice toggle needs RECORD_AUDIO; the result goes to the methods annotated
                // with request code 111.
                PermissionUtil.requestPermissions4(this, 111, new String[]{Manifest.permission.RECORD_AUDIO});
                break;
            case R.id.et_chatting_msg_input:
                if (ll_face.getVisibility() == View.VISIBLE) {
                    ll_face.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_send_face:  //表情按钮
                if (ll_more.getVisibility() == View.VISIBLE) {
                    ll_more.setVisibility(View.GONE);
                }
                // Opening the emoji panel forces text mode, restores the last page and disables
                // swipe-back; closing re-enables it.
                if (ll_face.getVisibility() == View.GONE) {
                    this.setSwipeBackEnable(false);
                    checkViewToEditTextMode();
                    ll_face.setVisibility(View.VISIBLE);
                    initFaceViewPagerUtils.setCurrentPage((currentFacePager));
                } else {
                    this.setSwipeBackEnable(true);
                    ll_face.setVisibility(View.GONE);
                }
                closeKeyboard();
                break;
            case R.id.iv_more: // 更多（发视频或图片或选择图片之类的）
                // The attachment panel needs camera and storage access, with results routed by
                // request code 112.
                PermissionUtil.requestPermissions4(this, 112, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            case R.id.iv_chatting_send: //发送文字消息按钮
                clickSendButton();
                break;
            case R.id.tv_left: // 返回键
                // The title bar's back button reuses the hardware back logic with a null event.
                onKeyUp(KeyEvent.KEYCODE_BACK, null);
                break;
        }
    }

    private void clickSendButton() {
        // Sends the current input as a group text message, then empties the field.
        sendMessageTxt("mulchat", et_chatting_msg_input.getText().toString());
        et_chatting_msg_input.setText("");
    }

    /**
     * Denial of request 112 only shows a toast; the panel stays as it was.
     */
    @RequestCodeDenied(requestCode = 112)
    private void clickMoreButtonFail () {
        showToastShort(getString(R.string.permission_about_external_storage) + getString(R.string.any_permission_denied));
    }

    /**
     * Toggles the attachment panel, hides the emoji panel, saves the panel state and closes the
     * keyboard.
     */
    @RequestCodeGranted(requestCode = 112)
    private void clickMoreButton () {
        if (ll_face.getVisibility() == View.VISIBLE) {
            ll_face.setVisibility(View.GONE);
        }
        if (ll_more.getVisibility() == View.GONE) {
        		 putBoolean("chatting_sendmore_status", true);
            ll_more.setVisibility(View.VISIBLE);
        } else {
	        	 	putBoolean("chatting_sendmore_status", false);
            if (ll_face.getVisibility() == View.VISIBLE) {
                ll_face.setVisibility(View.GONE);
            }
            ll_more.setVisibility(View.GONE);
        }
        closeKeyboard();
        // Marks the toggle so the layout listener, seeing the keyboard still up, does not
        // immediately close the panel.
        id = GROUPCHAT;
    }

    @RequestCodeDenied(requestCode = 111)
    private void clickSoundImageFail () {
        showToastShort(getString(R.string.permission_about_audio) + getString(R.string.any_permission_denied));
    }

    /**
     * 改变输入框样式
     */
    private void changeInputMode(boolean voiceMode) {
        // A true argument shows the text field and hides the hold button; false switches to
        // hold-to-talk and closes the keyboard.
        if (voiceMode) {
            iv_chatting_sound.setBackgroundResource(R.drawable.selector_chatting_btn_sound);
        } else {
            closeKeyboard();
            iv_chatting_sound
                    .setBackgroundResource(R.drawable.selector_chatting_text_mode);
        }
        et_chatting_msg_input.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
        btn_press_to_speak.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
        iv_send_face.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
        // In text mode the send button is shown only when there is input, e.g. an empty field
        // keeps it hidden.
        iv_chatting_send.setVisibility(voiceMode && et_chatting_msg_input.getText().length() > 0 ? View.VISIBLE : View.GONE);

    }

    @RequestCodeGranted(requestCode = 111)
    private void clickSoundImage () {
        if (ll_face.getVisibility() == View.VISIBLE) {
            ll_face.setVisibility(View.GONE);
        }
        // Passes true when the text field is hidden, so each granted click swaps between the two
        // input modes.
        changeInputMode(et_chatting_msg_input.getVisibility() != View.VISIBLE);
        if (!RecordService.isRecording()) clickSoundImageFail();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ChatEmoji expression = initFaceViewPagerUtils.getEmoji(position);
        // The delete item removes a whole "[...]" emoji code when the caret follows "]": for
        // "hi[smile]" with the caret at 9, lastIndexOf finds "[" at 2 and deletes 2..9, leaving
        // "hi"; otherwise it removes one character.
        if (expression.getId() == R.drawable.face_del_icon) {
            int selection = et_chatting_msg_input.getSelectionStart();
            String text = et_chatting_msg_input.getText().toString();
            // With the caret at 0 there is nothing to delete.
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                int start = text.lastIndexOf("[", selection - 1);
                if ("]".equals(text2) && start >= 0) {
                    int end = selection;
                    et_chatting_msg_input.getText().delete(start, end);
                    return;
                }
                et_chatting_msg_input.getText().delete(selection - 1,
                        selection);
            }
        }
        // Only items with a character code are appended, as spans built by EmojiManager.
        if (!TextUtils.isEmpty(expression.getCharacter())) {
            SpannableString spannableString = EmojiManager.getInstance(getApplicationContext()).buildSpannable(expression.getId(), expression.getCharacter());
            // The input is capped at 255 characters: 250 existing plus an 8-character span makes
            // 258, so that emoji is dropped.
            if ((et_chatting_msg_input.getText().length() + spannableString.length()) <= 255) {
                et_chatting_msg_input.append(spannableString);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The page count is read again, since new messages may have changed it since setListDate.
        pagerCount = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).getPageCount(toChatUid);
        syso("GroupChattingActivity -- onRefresh() : ChattingActivity刷新（加载历史聊天记录）");
        // Example: with 3 pages and currentPager 0 it loads page 1 and prepends it; at
        // currentPager 2, 3<3 fails and nothing loads.
        if (currentPager+1< pagerCount) {
            ArrayList<GroupMessageInfo> tempList = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).getMessagesPage(toChatUid, ++currentPager);
            decryptMessages(tempList, null);
            baseMessageInfoList.addAll(0, tempList);
            msgAdapter.notifyDataSetInvalidated();
            // After prepending, selecting the index equal to the number of added rows keeps the
            // previous top message in place.
            lv_chatting.setSelection(tempList.size());
        }
        lv_chatting.setPageInfo(currentPager, pagerCount);
        // The pull-to-refresh state is always ended, even when no page was loaded.
        lv_chatting.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Returns to the newest page by dropping the oldest entries from the front until 15
        // remain, then focuses the input and asks the keyboard to show.
        currentPager = 0;
        lv_chatting.setPageInfo(currentPager, pagerCount);
        while (baseMessageInfoList.size() > 15) {
            baseMessageInfoList.remove(0);
        }
        msgAdapter.notifyDataSetChanged();
        checkViewToEditTextMode();
        syso("GroupChattingActivity -- onLoadMore() : ChattingActivity加载更多（显示软键盘）");
        et_chatting_msg_input.requestFocus();
        //强制显示软键盘
        if (inputMethodManager.isActive()) inputMethodManager.showSoftInput(et_chatting_msg_input, InputMethodManager.SHOW_FORCED);

        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        lv_chatting.stopLoadMore();
    }

    @Override
    protected void onVoiceModeChanged(boolean speakerVisibel, boolean speakerSelected) {
        // INVISIBLE keeps the speaker icon's space in the layout; onSpeakerCompletion uses GONE
        // instead.
        iv_speaker.setVisibility(speakerVisibel ? View.VISIBLE : View.INVISIBLE);
        iv_speaker.setSelected(speakerSelected);
    }

    @Override
    public void onSpeakerCompletion() {
        super.onSpeakerCompletion();
        iv_speaker.setVisibility(View.GONE);

    }

    @Override
    public void onSpeakerStart() {
        super.onSpeakerStart();
        // Selection follows the inherited voiceModeOut flag when playback starts.
        iv_speaker.setSelected(voiceModeOut);
        iv_speaker.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked or captured files are sent through the base class with the group type "mulchat".
        onExtentMsgActivityResult("mulchat", requestCode, resultCode, data);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUPCHAT:
                    String result = (String) (msg.obj);
                    try {
                        // A parse failure or a null result or message throws here and ends in the
                        // catch, which shows the timeout toast.
                        ChartGrpResult chartInfo = GsonHelper.getInstance().fromJson(result,ChartGrpResult.class);
                        chartInfo.getRt();
                        String code = chartInfo.getMsg().getCode();
                        // rt 1 reloads the list; rt 0 maps code "9996" to the no-network toast and
                        // "9999" to the send-failed toast, and other codes show nothing.
                        if (chartInfo.getRt() == 1) {
                            refreshChattingListDate();
                        } else if (chartInfo.getRt() == 0) {
                            if ("9996".equals(code)) {
                                showToastShort(R.string.no_network);
                            }
                            if ("9999".equals(code)) {
                                showToastShort(R.string.data_sent_failed);
                            }
                        }
                    } catch (Exception e) {
						// 服务器返回的数据为空(或者格式错误)
						showToastShort(R.string.time_out);	
						e.printStackTrace();
					}
                    break;

                default:
                    break;
            }
        }
    };

}
