/*
 * Shared base for the single and group chat screens: it sends text and file messages, resends or
 * deletes them, and keeps the message list in step with the local chat tables. Each outgoing
 * message is first written to the peer or group table, picked by the tag "peerchat" or "mulchat".
 * The returned row index is attached to the request, which is then queued on SendMessageQueue for
 * text or on SendFileMessageService for files. Results for text requests come back through
 * sendMessageSuccess and sendMessageFail carrying that same index, which updates the row's send
 * status and reloads the list. Subclasses supply the views, data, listeners and list loading,
 * which onCreate calls in a fixed order. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, refresh the list or leave the screen when the current friend or group
 * is removed.
 */
package com.drateria.locationmanager.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.base.view.indicator.CirclePageIndicator;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.SendMessageService.SendFileMessageService;
import com.drateria.locationmanager.chat.SendMessageService.SendMessageQueue;
import com.drateria.locationmanager.chat.SendMessageService.payload.SendMessageCallback;
import com.drateria.locationmanager.chat.SendMessageService.bean.PeerchatBean;
import com.drateria.locationmanager.chat.SendMessageService.bean.SendFileMsgBean;
import com.drateria.locationmanager.chat.SendMessageService.bean.SendRequestBean;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.audio.ImagePicker;
import com.drateria.locationmanager.chat.audio.MessageFileCleaner;
import com.drateria.locationmanager.chat.audio.SoundPlayer;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.base.WhereBaseChattingActivity;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.bean.MulchatRequest;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;
import com.drateria.locationmanager.chat.face.manager.EmojiPagerManager;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.FileSizeUtil;
import com.drateria.locationmanager.util.PasswordChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the SendMessageListener passed with each queued text request, so send results arrive
 * here and are matched to stored rows by their row index.
 */
public abstract class BaseChattingActivity extends WhereBaseChattingActivity implements SendMessageQueue.SendMessageListener {

	/* 当前播放的语音录制的时间长度 */
	public static final long RECORDING_TIME_LENGTH_MIN = 1000; // 1 s
	public static final long ZERO_VOLUME_DURATION = 1000; // 1 s

	/**
	 * 消息内容反馈结果,不带复制选项
	 */
	protected static final int SHOWDIALOG_ITEMLONGLISTENER_NOCOPY = 521;
	/**
	 * 消息内容反馈结果,带复制选项
	 */
	protected static final int SHOWDIALOG_ITEMLONGLISTENER_COPY = 212;

	/** 表情数 */
	protected int pagerCount;
	/** 当前表情 */
	protected int currentFacePager;
	/** 当前滑动的Page */
	protected int currentPager;

	/**
	 * Messages currently shown, in list order; positions given to resendMsg and deleteMessage
	 * index into this list, and the tag decides whether an element is cast to ChattingMessageInfo
	 * or GroupMessageInfo.
	 */
	protected List<BaseMessageInfo> baseMessageInfoList;
	protected int id;
	protected ChattingMsgAdapter msgAdapter;
	/** 发送对象 UID */
	protected String toChatUid;
	/** 发送对象昵称 */
	protected String toChatName;

	protected int longClickPosition = -1;
	protected AlertDialog dialog;
	/**
	 * Set by initFace; stays null until a subclass calls it.
	 */
	protected EmojiPagerManager initFaceViewPagerUtils;
	/**
	 * 删除好友或群组的广播接收器
	 */
	private RelationshipDissolveReceiver relationshipDismissBroadcastReciver;
	/**
	 * 标记：好友或群组人员数量发生变化(true-退群了或被踢出或接收到删除好友系统消息是false:)
	 */
	protected boolean isRelationshipDismiss;
	/**
	 * 刷新聊天列表广播接收器
	 */
	private RefreshChattingListReceiver refreshChattingListBroadcastReciver;

	@Override
	protected int getStatusBarColor() {
		return R.color.title_bg;
	}

	@Override
	protected void initTitle() {
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the subclass's findViewById looks up its views.
		setContentView(R.layout.activity_chatting);

		// Subclass hooks run in this order: view lookup, data, listeners, then setListDate, which
		// ends by calling loadMessageList.
		findViewById();
		init(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		currentFacePager = 0;
		
		initData();
		setListener();
		setListDate();
		
		// After onCreate, the file sending service holds this activity until onDestroy removes it
		// again.
		setSwipeBackEnable(true);

		// 注册到文件发送服务
		SendFileMessageService.getInstance(getApplication(), currentUid).setActivity(this);

		// 初始化：刷新聊天列表广播接收器
		refreshChattingListBroadcastReciver = new RefreshChattingListReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drateria.lm.refreshChattingList.action.broadcast");// 刷新聊天列表的广播通知
		intentFilter.addAction("com.drateria.lm.refreshChattingGrpList.action.broadcast");// 刷新聊天-群组列表的广播通知
		// Both receivers registered here are unregistered in onDestroy; unregisterReceiver throws
		// for a receiver that is not registered, so the two places must stay paired.
		registerReceiver(refreshChattingListBroadcastReciver, intentFilter);

		// 删除好友或群组的广播
		relationshipDismissBroadcastReciver = new RelationshipDissolveReceiver();
		IntentFilter dismissIntentFilter = new IntentFilter();
		dismissIntentFilter.addAction("com.drateria.locationmanager.action.refreshfrd");
		dismissIntentFilter.addAction("com.drateria.locationmanager.action.refreshgrp");
		registerReceiver(relationshipDismissBroadcastReciver, dismissIntentFilter);
	}

	// 查找界面上的View，必须重写
	protected abstract void findViewById();

	@Override
	protected void onResume() {
		super.onResume();
		if(!isNull(toChatUid)) {
			// The global chatting uid is set only when a target is known; it is cleared when the
			// chat leaves the screen (onPause).
			AppConfig.chattingUid = toChatUid;
		}
	}

	@Override
	protected void onPause() {
		// Messages of a chat out of view count as unread again.
		AppConfig.chattingUid = null;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Detaches from the file sending service that onCreate attached to, then unregisters both
		// receivers before the base teardown runs.
		SendFileMessageService.getInstance(getApplication(), currentUid).removeActivity(this);
		unregisterReceiver(refreshChattingListBroadcastReciver);
		unregisterReceiver(relationshipDismissBroadcastReciver);

		super.onDestroy();
	}

	// 初始化数据，必须重写
	protected abstract void initData();

	// 设置监听器，必须重写
	protected abstract void setListener();

	// 加载聊天记录，必须重写
	protected abstract void loadMessageList();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that later getIntent calls see the newest launch rather
		// than the one that created the activity.
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// currentUid, the sending user's id used for every table and service lookup here, is kept
		// under the key uid across recreation and read back in onRestoreInstanceState.
		outState.putString("uid", currentUid);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this only with a saved bundle, so the uid written in onSaveInstanceState
		// is available here.
		currentUid = savedInstanceState.getString("uid");
	}

	/**
	 * 接收回调
	 * 
	 * @param tag   调用者
	 * @param requestCode   何种请求码
	 * @param resultCode    何种操作
	 * @param data  回调的数据
	 *
	 * */
	protected void onExtentMsgActivityResult(String tag, int requestCode, int resultCode, Intent data) {
		Logger.debug("TAG", "BaseChattingActivity.onExtentMsgActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data="
				+ data);
		// Request code 1001 with RESULT_OK carries a multi-image selection; its paths are sent
		// with code 102, which getMessageTypeByFlag turns into pic, and the original-picture
		// choice is kept. Any other result goes to ImagePicker, and its single path, if any, is
		// sent under the incoming request code with the original flag false.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// On this branch data must be non-null and must carry the list, since size is read
			// from it straight away.
			List<String> selectImage = data.getStringArrayListExtra("mSelectedImage");
			boolean isOriginalPicture = data.getBooleanExtra("isOriginalPicture", false);
			Logger.debug("TAG", "BaseChattingActivity.onExtentMsgActivityResult: selectImage.size=" + selectImage.size() + ", isOriginal="
					+ isOriginalPicture);
			//多张图片
			sendMessageExtent(tag, 102, selectImage, isOriginalPicture);
		} else {
			String imagePath = ImagePicker.getInstance().handleResult(this, requestCode, resultCode, data);
			Logger.debug("TAG", "BaseChattingActivity.onExtentMsgActivityResult: resultPath=" + imagePath);
			if (!isNull(imagePath)) {
				List<String> selectImage = new ArrayList<String>();
				selectImage.add(imagePath);
				//单张图片
				sendMessageExtent(tag, requestCode, selectImage, false);
			}
		}
		// The list is reloaded even when nothing was sent, for example after a cancelled pick.
		refreshChattingListDate();
	}

	/**
	 * 设置
	 * */
	protected void setListDate() {
		// 获取是否已经选择更多输入部分的发送按钮（文本框为空时选中）
		putBoolean("chatting_sendmore_status", false);
		// 设置是否开启喇叭
		setVoiceOutOn(getVoiceBoolean("newMessage_play_mode_speakre"));
		// 载入最新消息
		loadMessageList();
	}

	/**
	 * Builds the emoji pager for the given ViewPager, selects the page held in currentFacePager (0
	 * after onCreate) and binds the dot indicator to the same pager.
	 */
	protected void initFace(ViewPager viewPager, CirclePageIndicator indicator, AdapterView.OnItemClickListener mOnItemClickListener) {
		//初始换表情Util
		initFaceViewPagerUtils = EmojiPagerManager.getInstance(BaseChattingActivity.this, viewPager, mOnItemClickListener);
		initFaceViewPagerUtils.setViewPager(viewPager);
		initFaceViewPagerUtils.selectPage(currentFacePager);
		indicator.setViewPager(viewPager);
		if (!isNull(initFaceViewPagerUtils)) {
			initFaceViewPagerUtils.selectPage(currentFacePager);
		}
	}

	/**
	 * 添加或更新listview的数据
	 */
	protected void refreshChattingListDate() {
		// The subclass refills the data first; only then is the adapter told that its data
		// changed.
		loadMessageList();
		// 刷新单聊界面
		if (!isNull(msgAdapter)) {
			msgAdapter.notifyDataSetChanged();
			// Only page 0 is shown again, so the next pull loads page 1.
			currentPager = 0;
		}
	}

	/**
	 * 重发某条消息
	 *
	 * */
	public void resendMsg(String tag, int position) {

		// position must be a valid index into baseMessageInfoList, otherwise get throws.
		BaseMessageInfo msg = baseMessageInfoList.get(position);
		Logger.debug("TAG", "BaseChattingActivity.resendMsg: 消息类型=" + msg.getMsgType() + "; 消息内容本地地址的地址=" + msg.getMsgLocalPath() + "; 消息内容="
				+ msg.getMsgBody());

		Logger.debug("TAG", "BaseChattingActivity.resendMsg: position=" + position + ", msg=" + msg);
		// 通过ListView上面的消息类型判断显示什么内容
		int sendFinishFlag = getFlagByMessageType(msg.getMsgType());
		// Text types map to -1 and are re-encrypted and queued again; any other type goes through
		// the file path with its code as request code, e.g. a gif message gets 103 and is resent
		// as gif.
		if (sendFinishFlag == -1) {// 纯文本
			sendAgainMessageTxt(tag, msg, position);
		} else {// 图片、文件、语音
			sendAgainMessageExtent(tag, sendFinishFlag, msg, position);
		}
	}

	/**
	 * 删除一条信息
	 *
	 * */
	public boolean deleteMessage(String tag,int position) {

		// 如果当前列表为空
		if (isNull(baseMessageInfoList) || baseMessageInfoList.isEmpty()) {
			Log.e(TAG, "BaseChattingActivity.deleteMessage: 当前删除列表为空, list=" + baseMessageInfoList);
			return false;
		} else {
			// 查找当前position位置是否有值
			if (position < 0 || position >= baseMessageInfoList.size()) {
				Log.e(TAG, "BaseChattingActivity.deleteMessage: 要删除的位置有误，position=" + position);
				return false;
			}

			// 先删除数据库
			if("peerchat".equals(tag)) {
				// The table row is deleted first; the message's file and the in-memory entry are
				// removed only when at least one row went, so a failed delete leaves the list
				// unchanged.
				ChattingMessageInfo singleChatInfo = (ChattingMessageInfo) baseMessageInfoList.get(position);
				long rowsAffected = ChattingHistoryTable.getInstance(getApplication(), currentUid).deleteMsgById(singleChatInfo);
				//删除了数据库上的
				if (rowsAffected > 0) {
					MessageFileCleaner.getInstance().deleteMessageFile(singleChatInfo);
					// 再删除内存
					baseMessageInfoList.remove(position);

					if (!isNull(msgAdapter)) {
						// The adapter is invalidated after the removal so the list redraws without
						// the entry.
						msgAdapter.notifyDataSetInvalidated();
					}
					return true;
				}
			} else if("mulchat".equals(tag)) {
				GroupMessageInfo groupMsgInfo = (GroupMessageInfo) baseMessageInfoList.get(position);
				long rowsAffected = OperateGroupChatTable.getInstance(getApplication(), currentUid).deleteMsgById(groupMsgInfo);
				if( rowsAffected > 0) {
					MessageFileCleaner.getInstance().deleteMessageFile(groupMsgInfo);
					// 再删除内存
					baseMessageInfoList.remove(position);

					if (!isNull(msgAdapter)) {
						msgAdapter.notifyDataSetInvalidated();
					}
					return true;
				}
			}
			// Reached for a tag other than peerchat or mulchat, or when the table deleted no row.
			return false;
		}
	}

	public void hideKeyboardAndView(View animView) {
		closeKeyboard();
		hideFaceAndMoreView(animView);
	}

	/**
	 * 隐藏表情面板
	 */
	protected void hideFaceAndMoreView(View animView) {
		// Only a visible panel is hidden, and swipe-back is enabled again at the same moment.
		if (animView.getVisibility() == View.VISIBLE) {
			setSwipeBackEnable(true);
			animView.setVisibility(View.GONE);
		}
	}

	// 发送文本。注意这里发出去的消息都是加密的
	protected void sendMessageTxt(String tag, String msg) {
		if (!isNull(msg)) {
			// Text containing any emoji is stored and sent as txtf, plain text as txt;
			// getFlagByMessageType maps both to -1, so resend treats them alike.
			String desMsgType = "txt";
			// 判断是不是表情
			if (EmojiManager.getInstance(getApplicationContext()).containsEmoji(msg)) {
				desMsgType = "txtf";
			}
			//1.加密
			syso("BaseChattingActivity.sendMessageTxt: 加密前的消息是：" + msg);
			// One timestamp serves as encryption input, the Msg time, the request time and the
			// stored time, so all of them match for this message.
			String currentTime = String.valueOf(System.currentTimeMillis());
			String atmessage = ecryptString(msg,currentTime,toChatUid);
			// An empty encryption result stops the send before anything is stored or queued.
			if (isNull(atmessage)) {
				showToastShort(R.string.information_can_not_be_empty);
				return;
			}
			syso("BaseChattingActivity.sendMessageTxt: 转码后的消息是：" + atmessage);
			// 中间者的信息
			String by = GsonHelper.getInstance().toJson(new Msg(atmessage, String.valueOf(currentTime)));
			// 发给别人的信息
			SendMessageCallback sendRequestBean = null;
			// 把新消息信息保存入数据库
			long index = -1;
			// The tag picks both the request bean and the table; with any other tag index stays -1
			// and the check below returns without sending.
			if("peerchat".equals(tag)) {
				sendRequestBean = new PeerchatBean(currentUid, toChatUid, desMsgType, by, currentTime);
				ChattingMessageInfo chattingMsg = new ChattingMessageInfo("", "OUT", currentUid, toChatUid,
						desMsgType,by,toChatName, "", "", 0,currentTime, "0", "");
				// 设置为发送者的头像
				String avatar = ContactsDatabase.getInstance(getApplicationWhere(), currentUid).queryFriendAvatar(toChatUid);
				if(!isNull(avatar)) {
					chattingMsg.setFromAvatar(avatar);
				}
				index = ChattingHistoryTable.getInstance(getApplication(), currentUid).insertMessage(chattingMsg);
			} else if("mulchat".equals(tag)) {
				sendRequestBean = new MulchatRequest(currentUid, toChatUid, desMsgType, by, 0, currentTime);
				GroupMessageInfo groupMsg = new GroupMessageInfo(currentUid, ((WhereApplication) getApplication()).getUserInfo().getUname(), ((WhereApplication) getApplication()).getUserInfo().getAvatar(), toChatUid, toChatName, by, "", "", "",
						desMsgType, "", 0, "" + currentTime, "OUT");
				index = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).insertMessage(groupMsg);
			}
			// A failed insert returns before enqueueing, so every queued text has a row whose
			// status can be updated; this return also skips the list refresh at the end.
			if(index < 0) {
				Log.e(TAG, "BaseChattingActivity.sendMessageTxt: 插入数据库失败！insertMessageTable=" + index);
				// 插入数据库失败直接退出
				return;
			}
			
			// 保证ChatService发送的时候把属性传回来的数据可以显示在新消息上面（也就是显示在listView上面）
			sendRequestBean.setFlag(index);

			// The row index set as flag is what sendMessageSuccess and sendMessageFail receive
			// back to update that row.
			Logger.debug("SingleChatMsg", "BaseChattingActivity.sendMessageTxt: 发送单聊消息peerChatMsg=" + sendRequestBean);
			// 放入发送队列
			SendMessageQueue.getInstance(getApplicationWhere(), currentUid).enqueue(new SendRequestBean(tag,sendRequestBean, this));
		} else {
			// Null or empty text only shows a toast; the list is still refreshed below.
			showToastShort(R.string.information_can_not_be_empty);
		}
		// 刷新listView
		refreshChattingListDate();
	}

	/**
	 * 单聊重发“文本”信息
	 *
	 * */
	protected void sendAgainMessageTxt(String tag, BaseMessageInfo msg, int position) {
		// 重发时，先删除此消息
		Msg message = null;
		// The stored body is parsed as the JSON of a Msg; any failure leaves message null and the
		// method returns before the old entry is deleted.
		try {
			JSONObject jsonObject = new JSONObject(msg.getMsgBody());
			message = GsonHelper.getInstance().fromJson(jsonObject.toString(), Msg.class);
		}
		catch (Exception e) {
			e.printStackTrace();
			message = null;
		}
		if (isNull(message)) {
			Logger.debug("TAG", "BaseChattingActivity.sendAgainMessageTxt: msg==null");
			return;
		}

		// The old entry is removed before a new row with a fresh timestamp is inserted, so the
		// resent text appears as a new message.
		deleteMessage(tag,position);

		if (!isNull(message) && !isNull(message.getSrcUri())) {

			// The text to send again is read from getSrcUri and encrypted with the new timestamp
			// below.
			String textMsg = message.getSrcUri();
			String currentTime = String.valueOf(System.currentTimeMillis());
			String desMsgType = "txt";
			if (EmojiManager.getInstance(getApplicationContext()).containsEmoji(textMsg)) {
				desMsgType = "txtf";
			}
			//1.加密
            String atmessage = ecryptString(textMsg,currentTime,toChatUid);
			// 中间者的信息
			String by = GsonHelper.getInstance().toJson(new Msg(atmessage, String.valueOf(currentTime)));
			// 存入数据库的信息
			SendMessageCallback sendRequestBean = null;

			long index = -1;
			if("peerchat".equals(tag)) {
				sendRequestBean = new PeerchatBean(currentUid, toChatUid, desMsgType, by, currentTime);
				// The new peer row keeps the avatar of the original message instead of looking it
				// up in contacts again.
				ChattingMessageInfo chattingMsg = new ChattingMessageInfo("", "OUT", currentUid, toChatUid,
						desMsgType,by, toChatName, "", "", 0,currentTime, "0", "");
				// 原始头像
				chattingMsg.setFromAvatar(msg.getFromAvatar());
				// 保存入消息表
				index = ChattingHistoryTable.getInstance(getApplication(), currentUid).insertMessage(chattingMsg);
			} else if("mulchat".equals(tag)) {
				sendRequestBean = new MulchatRequest(currentUid, toChatUid, desMsgType, by, 0, currentTime);
				GroupMessageInfo groupMsg = new GroupMessageInfo(currentUid, ((WhereApplication) getApplication()).getUserInfo().getUname(), ((WhereApplication) getApplication()).getUserInfo().getAvatar(), toChatUid, toChatName, by, "", "", "",
						desMsgType, "", 0, "" + currentTime, "OUT");
				index = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).insertMessage(groupMsg);
			}
			// 再刷新一次listview防止插入数据库失败但是没有显示ui
			refreshChattingListDate();
			// When the insert fails nothing is queued; the refresh above has already shown the
			// removal of the old entry.
			if (index < 0) {// 插入数据库失败直接退出
				Logger.error("TAG", "BaseChattingActivity.sendAgainMessageTxt: 插入数据库失败！index=" + index);
			} else {
				sendRequestBean.setFlag(index);
				// 放入发送队列
				SendMessageQueue.getInstance(getApplicationWhere(), currentUid).enqueue(new SendRequestBean(tag,sendRequestBean, this));
			}
		} else {
			// 刷新listView
			refreshChattingListDate();
			showToastShort(R.string.information_can_not_be_empty);
		}
	
	}

	/**
	 * 监听回调
	 *
	 * */
	@Override
	public void sendMessageSuccess(SendRequestBean requestBean, long flag) {
		 Logger.debug("SENDTAG", "BaseChattingActivity.sendMessageSuccess: requestBean=" + requestBean + "; flag=" + flag);
		// getF returns the tag given to SendRequestBean, so the result is written to the same
		// table the message was inserted into.
		if("peerchat".equals(requestBean.getF())) {
			// flag is the row index set before enqueueing; true marks that row as sent.
			ChattingHistoryTable.getInstance(getApplication(), currentUid).updateSendStatus(flag, true);
		} else if("mulchat".equals(requestBean.getF())) {
			OperateGroupChatTable.getInstance(getApplication(), currentUid).updateSendState(flag, true);
		}
		//刷新聊天界面
		refreshChattingListDate();
	}

	/**
	 * 消息发送失败后的处理
	 */
	@Override
	public void sendMessageFail(SendRequestBean requestBean, long flag) {
		Logger.debug("SENDTAG", "BaseChattingActivity.sendMessageFail: requestBean=" + requestBean + "; flag=" + flag);
		if("peerchat".equals(requestBean.getF())) {
			// false marks the same row as not sent.
			ChattingHistoryTable.getInstance(getApplication(), currentUid).updateSendStatus(flag, false);
		} else if("mulchat".equals(requestBean.getF())) {
			OperateGroupChatTable.getInstance(getApplication(), currentUid).updateSendState(flag, false);
		}
		//刷新聊天界面
		refreshChattingListDate();
	}

	/**
	 * 发送图片
	 *
	 * */
	protected void sendMessageExtent(String tag, int requestCode, List<String> data, boolean isOriginPic) {
		//判断可以传输的类型
		String mesTypeTag = getMessageTypeByFlag(requestCode);
		// Each path is handled on its own: with three paths where the second is missing, the first
		// and third each get their own row and queued file message.
		for (int i = 0; i < data.size(); i++) {
			String imageFilePath = data.get(i);
			File imageFile = new File(imageFilePath);
			// A path that is not a regular file is skipped, and the remaining paths in the list
			// are still sent.
			if (!imageFile.isFile()) {
				continue;
			}
			if (!imageFile.exists()) {
				continue;
			}
			//获取文件名称
			String imageName = imageFile.getName();
			// 获取绝对路径
			String mediaPath = imageFile.getAbsolutePath();
			try {
				// The media length is read for every file type and stored as a duration string
				// such as 5s; an IOException here skips only this file with a toast and the loop
				// goes on.
				int mStartPlayTime = SoundPlayer.getInstance().getMediaLength(mediaPath);
				Logger.debug("TAG", "BaseChattingActivity.sendMessageExtent: imageFile=" + mediaPath);
				// 文件大小大于2M时不发送
				if (212 == requestCode && FileSizeUtil.getFileSize(mediaPath, 2) > 2048.0) {
					showToastShort(R.string.other_send_file);
				} else {
					// 判断是针对群聊还是针对人员单独聊天
					boolean isGroupChat = ("mulchat".equals(tag));
					// The current time serves as both message id and stored timestamp, and is
					// passed to SendFileMsgBean together with the row index.
					long messageId = System.currentTimeMillis();
					long index = -1;
					if (isGroupChat) {// 如果参数表明是群聊
						GroupMessageInfo groupMsg = new GroupMessageInfo(currentUid, ((WhereApplication) getApplication()).getUserInfo().getUname(), ((WhereApplication) getApplication()).getUserInfo().getAvatar(), toChatUid, toChatName, "", mediaPath, "", imageName, mesTypeTag, mStartPlayTime+"s", 0, "" + messageId, "OUT");
						// 插入数据库失败直接退出
						index = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).insertMessage(groupMsg);
					} else {
						ChattingMessageInfo chattingMsg = new ChattingMessageInfo("", "OUT", currentUid, toChatUid,
								mesTypeTag, "", toChatName, "", mediaPath, 0,String.valueOf(messageId), "0", imageName);
						// 设置为发送者的头像
						String avatar = ContactsDatabase.getInstance(getApplicationWhere(), currentUid).queryFriendAvatar(toChatUid);
						if(!isNull(avatar)) {
							chattingMsg.setFromAvatar(avatar);
						}
						//插入数据库失败直接退出
						index = ChattingHistoryTable.getInstance(getApplication(), currentUid).insertMessage(chattingMsg);
					}
					// A failed insert is only logged; this file is not queued and the loop moves
					// to the next path.
					if (index < 0) {
						Logger.debug("TAG", "BaseChattingActivity.sendMessageExtent: 当前文件保存数据库出现问题，data=" + data.get(i));
					} else {
						// No refresh happens inside this method; onExtentMsgActivityResult reloads
						// the list after the loop.
						SendFileMsgBean sendFileMsgBean = new SendFileMsgBean(currentUid, toChatUid, isGroupChat, index, imageName, mesTypeTag, messageId, mediaPath);
						sendFileMsgBean.setOriginalPicture(isOriginPic);
						// 把消息放入队列中发送
						SendFileMessageService.getInstance(getApplication(), currentUid).addMessage(sendFileMsgBean);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				showToastShort(getResources().getString(R.string.permission_about_audio) + getResources().getString(R.string.any_permission_denied));
			}
		}
	}

	/**
	 * 单聊重发“图片”信息
	 *
	 * */
	protected void sendAgainMessageExtent(String tag, int requestCode, BaseMessageInfo msg, int position) {
		// 重发时先删除
		if (position != -1) {
			// 先删除数据库
			deleteMessage(tag,position);
		}
		//获取File
		File imageFile = new File(msg.getMsgLocalPath());
		// Unless position was -1, the old entry is already deleted here; the stored local path
		// must still be a regular file to be sent again.
		if (!imageFile.isFile()) {
			return;
		}
		if (!imageFile.exists()) {
			return;
		}
		//获取文件名称
		String imageName = imageFile.getName();
		//判断可以传输的类型
		String mesTypeTag = getMessageTypeByFlag(requestCode);
		// 获取绝对路径
		String mediaPath = imageFile.getAbsolutePath();
		// 文件大小大于2M时不发送
		if (212 == requestCode && FileSizeUtil.getFileSize(mediaPath, 2) > 2048.0) {
			// The same 212 size rule as in sendMessageExtent applies to files being resent.
			showToastShort(R.string.other_send_file);
		} else {
			try {
				int mStartPlayTime = SoundPlayer.getInstance().getMediaLength(mediaPath);
				long index = -1;
				long messageId = System.currentTimeMillis();
				// Unlike a first send, the peer row stores the duration string and keeps the
				// original message's avatar when it has one.
				ChattingMessageInfo chattingMsg = new ChattingMessageInfo("", "OUT", currentUid, toChatUid,
						mesTypeTag, "", toChatName, "", mediaPath, 0,String.valueOf(messageId), mStartPlayTime+"s", imageName);
				// 原始头像
				if(!isNull(msg.getFromAvatar())) {
					chattingMsg.setFromAvatar(msg.getFromAvatar());
				}
				// 判断是针对群聊还是针对人员单独聊天
				boolean isGroupChat = ("mulchat".equals(tag));
				// The group branch stores a GroupMessageInfo in the group table; the peer branch
				// stores the row built above.
				if(isGroupChat) {
					// 保存到数据库
					GroupMessageInfo groupMsg = new GroupMessageInfo(currentUid, ((WhereApplication) getApplication()).getUserInfo().getUname(), ((WhereApplication) getApplication()).getUserInfo().getAvatar(), toChatUid, toChatName, "", msg.getMsgLocalPath(), "", imageName, mesTypeTag, mStartPlayTime+"s", 0, "" + messageId, "OUT");
					index = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).insertMessage(groupMsg);
				} else {
					index = ChattingHistoryTable.getInstance(getApplication(), currentUid).insertMessage(chattingMsg);
				}
				if (index < 0) {
					Logger.error("TAG", "BaseChattingActivity.sendAgainMessageExtent: 保存数据库时出现问题！insertId=" + index);
				} else {
					// Unlike sendMessageExtent, the original-picture flag is not set, and the list
					// is refreshed only after a successful insert.
					SendFileMsgBean sendFileMsgBean = new SendFileMsgBean(currentUid, toChatUid, isGroupChat, index, imageName, mesTypeTag, messageId, mediaPath);
					//把消息放入队列中发送
					SendFileMessageService.getInstance(getApplication(), currentUid).addMessage(sendFileMsgBean);
					// 刷新消息列表
					refreshChattingListDate();
				}
			} catch (IOException e) {
				e.printStackTrace();
				showToastShort(getString(R.string.permission_about_audio) + getString(R.string.any_permission_denied));
			}
		}
	}

	/**
	 * 获取消息标签
	 *
	 * */
	private int getFlagByMessageType(String msgType) {
		// Maps the stored type to a request code: file 212, pic 102, gif 103, audio 313; txt, txtf
		// and unknown types give -1. msgType must be non-null, since equals is called on it.
		if (msgType.equals("file")) {
			return 212;
		} else {
			if (msgType.equals("pic")) {
				return 102;
			} else if (msgType.equals("gif")) {
				return 103;
			} else if (msgType.equals("audio")) {
				return 313;
			} else if (msgType.equals("txt")) {
				// 文本
				return -1;
			} else if (msgType.equals("txtf")) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * 根据标签获取对象
	 *
	 * */
	private String getMessageTypeByFlag(int flag) {
		// Reverse mapping with txt as the default; both 102 and 521 give pic, while -1 or any
		// unknown code gives txt.
		String msgType = "txt";
		if (flag == 102 || flag == 521) {
			msgType = "pic";
		} else if (flag == 103) {
			msgType = "gif";
		} else if (flag == 212) {
			msgType = "file";
		} else if (flag == 313) {
			msgType = "audio";
		}
		return msgType;
	}

	/**
	 * 判断用户是否滑动到了要取消发送的区域
	 *
	 * */
	protected boolean isCancelSendRecord(MotionEvent event) {
		// MotionEvent.getY is relative to the touched view, so a negative value means the finger
		// moved above its top edge; e.g. y = -12 cancels, y = 0 does not.
		return event.getY() < 0;
	}

	// ================================内部类=========================================================
	/**
	 * 文本监听者
	 *
	 */
	protected class InputTextWatcher implements TextWatcher {

		private LinearLayout sendButton;
		private ImageView moreButton;
		private View moreLayout;

		/**
		 * Holds the send button, the more button and the more panel, which this watcher switches
		 * as the input changes.
		 */
		protected InputTextWatcher(LinearLayout sendButton, ImageView moreButton, View moreLayout) {
			this.sendButton = sendButton;
			this.moreButton = moreButton;
			this.moreLayout = moreLayout;
		}

		/**
		 * A length of zero or less makes the send button unclickable; any positive length makes it
		 * clickable.
		 */
		private void setSendEnabled(int length) {
			if (length <= 0) {
				sendButton.setClickable(false);
			} else {
				sendButton.setClickable(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Uses the trimmed old text, so old text made only of spaces counts as empty here.
			String temp = s.toString().trim();
			setSendEnabled(temp.length());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			int length = s.length();
			// Clickability is set again from the untrimmed length of the new text, which overrides
			// the value set in beforeTextChanged.
			setSendEnabled(length);
			if (!PasswordChecker.isBlankString(temp)) {
				moreButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				// Beyond 255 characters a toast appears and the tail is cut, e.g. 300 characters
				// lose the last 45; the delete runs this watcher again with 255 characters, which
				// passes the check.
				if (length > 255) {
					showToastShort(String.format(getString(R.string.msg_length_too_many), 255));
					s.delete(255, length);
				}
			} else {
				moreButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			}
			// Every edit resets the more-input flag and closes the more panel, whichever button
			// ends up shown.
			putBoolean("chatting_sendmore_status", false);
			moreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 好友或群组删除广播接收器
	 *
	 * */
	private class RelationshipDissolveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Acts only when the uid extra names the current chat; a broadcast for another friend
			// or group is logged and ignored.
			if (intentAction.equals("com.drateria.locationmanager.action.refreshgrp")) {// 当前群组被删除
				String keyId = intent.getStringExtra("uid");
				Logger.debug("TAG", "BaseChattingActivity.MyRelationshipDissolveBroadcastReciver.onReceive: keyId=" + keyId + ", toChatUid=" + toChatUid);
				if (!isNull(keyId) && keyId.equals(toChatUid)) {
					boolean removedGroupByLeader = intent.getBooleanExtra("removedGroupByLeader", false);
					String toastText = null;
					// toChatName is decoded before display, and removedGroupByLeader picks which
					// of the two messages is shown.
					String realChatName = TranscodeUtils.getInstance().decode(toChatName);
					if (removedGroupByLeader) {
						toastText = getString(R.string.toast_system_remove_group) + realChatName;
					} else {
						toastText = realChatName + getString(R.string.toast_system_dismiss_group);
					}
					showToastShort(toastText);
					// Leaves the chat for HomeActivity once the group is gone.
					startExitActivity(HomeActivity.class, true);
				}
			} else if (intentAction.equals("com.drateria.locationmanager.action.refreshfrd")) {// 当前好友被删除
				String keyId = intent.getStringExtra("uid");
				Logger.debug("TAG", "BaseChattingActivity.MyRelationshipDissolveBroadcastReciver.onReceive: keyId=" + keyId + ", toChatUid=" + toChatUid);
				if (!isNull(keyId) && keyId.equals(toChatUid)) {
					Logger.debug("TAG", "BaseChattingActivity.MyDeleteFriendBroadcastReciver.onReceive: 删除当前好友");
					showToastShort(getString(R.string.toast_system_delete_friend));
					// Leaves the chat for HomeActivity once the friend is gone.
					startExitActivity(HomeActivity.class, true);
				}
			}
		}
	}

	private class RefreshChattingListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			Logger.debug("TAG", "BaseChattingActivity.MyRefreshChattingListBroadcastReciver.onReceive: action=" + intentAction);
			// Reacts to both actions registered in onCreate by reloading the list.
			if (intentAction.equals("com.drateria.lm.refreshChattingGrpList.action.broadcast")
					|| intentAction.equals("com.drateria.lm.refreshChattingList.action.broadcast")) {
				// 刷新聊天界面
				refreshChattingListDate();
			}
		}
	}
}
