/*
 * Shows a voice message row whose layout side, length label and colours depend on direction and on
 * whether an incoming clip was heard. A tap first makes sure the local file exists, queueing a
 * download when a URL is known. It then stops the current playback and plays the file, incoming
 * clips through encrypted playback keyed by the sender and receiver ids, outgoing ones directly.
 * As the player's listener it drives the row's animation and marks the clip heard when playback
 * ends. As the download callback it stores the new local path and invalidates the adapter so rows
 * are bound again.
 */
package com.drateria.locationmanager.chat.view.item;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.activity.BaseChattingActivity;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.audio.SoundPlayer;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;
import com.drateria.locationmanager.chat.downfileservice.bean.Task;
import com.drateria.locationmanager.config.AppConfig;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * @Description 处理语音消息
 */
public class ChatItemAudio extends BaseChatItemView implements SoundPlayer.PlayerListener, DownLoadFileService.Callback {

	private ImageView audioView; // 播放语音布局
	private TextView timeView; // 语音时间的文字

	/**
	 * Set on tap and read by onSpeakerStart and stopCurrentPlaying; it is null until the row is
	 * first tapped.
	 */
	private AnimationDrawable audioAnimation;

	public ChatItemAudio(BaseChattingActivity activity, BaseMessageInfo baseMsg, int position, ChattingMsgAdapter adapter, boolean showAvatar) {
		super(activity, baseMsg, position, adapter, showAvatar);
	}

	@Override
	protected void inflateLayout() {
		int layoutId = ("IN".equals(msgInfo.getFlag()) ? R.layout.item_chat_audio_left : R.layout.item_chat_audio_right);
		// Inflates straight into this view, which becomes the layout's parent.
		inflater.inflate(layoutId, this);
	}

	@Override
	protected void initChildViews() {
		audioView = (ImageView) findViewById(R.id.iv_chatting_audio);
		timeView = (TextView) findViewById(R.id.tv_chatting_audio_time);
	}

	@Override
	protected void onSetUpView() {
		Logger.debug("TAG", "ChatItemAudio.onSetUpView: position=" + position + ", message=" + this.msgInfo);
		// Runs on every bind, so a row with a missing file shows a toast and queues a download
		// each time it is bound.
		checkAudioLocalPath(msgInfo);
		// The label is empty when getMediaLength returns a negative value or throws IOException.
		timeView.setText(getAudioLength(msgInfo.getMsgLocalPath()));
		if ("IN".equals(msgInfo.getFlag())) {
			// A value of 0 means not yet heard; such rows get the light blue text and the
			// not-listened background.
			boolean isNoListened = (msgInfo.getIsAudioListened() == 0);
			Logger.debug("TAG", "ChatItemAudio.onSetUpView: isNoListened=" + isNoListened);
			int colorResId = isNoListened ? R.color.light_blue : R.color.infovalue;
			timeView.setTextColor(activity.getResources().getColor(colorResId));
			int audioBackgroud = isNoListened ? R.drawable.chatting_left_audio_nolistened : R.drawable.chatting_left_audio_havelistened;
			audioView.setBackgroundResource(audioBackgroud);
		} else {
			// 右侧语音
			timeView.setTextColor(activity.getResources().getColor(R.color.infovalue));
			audioView.setBackgroundResource(R.drawable.chatting_righ_audio_listened);
		}
	}

	@Override
	protected void onBubbleClick() {
		super.onBubbleClick();
		Logger.debug("TAG", "ChatItemAudio.onBubbleClick: message=" + msgInfo);
		checkAudioLocalPath(msgInfo);
		// The local path and its file are checked here; the return value of checkAudioLocalPath is ignored.
		if (CheckUtils.isEmpty(msgInfo.getMsgLocalPath()) || !new File(msgInfo.getMsgLocalPath()).exists()) {
			activity.showToastShort(R.string.downloading);
		} else {
			// 停止当前播放
			stopCurrentPlaying();
			if ("IN".equals(msgInfo.getFlag())) {
				// 播放左侧语音
				try {
					// If the background is not an AnimationDrawable the cast throws, and the catch
					// swaps in another drawable and casts again.
					audioAnimation = (AnimationDrawable) audioView.getBackground();
				} catch (Exception e) {
					Logger.debug("TAG", "ChatItemAudio.onBubbleClick: e=" + e.getMessage());
					audioView.setBackgroundResource(R.drawable.chatting_left_audio_listened);
					audioAnimation = (AnimationDrawable) audioView.getBackground();
				}
				if (msgInfo instanceof ChattingMessageInfo) {
					// The ids are passed in different orders: one-to-one rows pass toId first and
					// fromId third, while group rows pass fromId first and toId third.
					SoundPlayer.getInstance().startPlayingEncrypted(msgInfo.getToId(), msgInfo.getTimestamp(), msgInfo.getFromId(), msgInfo.getMsgLocalPath(), this);
				} else {
					SoundPlayer.getInstance().startPlayingEncrypted(msgInfo.getFromId(), msgInfo.getTimestamp(), msgInfo.getToId(), msgInfo.getMsgLocalPath(), this);
				}
			} else {
				// 播放右侧语音
				try {
					audioAnimation = (AnimationDrawable) audioView.getBackground();
				} catch (Exception e) {
					audioView.setBackgroundResource(R.drawable.chatting_right_audio);
					audioAnimation = (AnimationDrawable) audioView.getBackground();
				}
				// Outgoing clips play from the local path with no ids.
				SoundPlayer.getInstance().startPlaying(msgInfo.getMsgLocalPath(), this);
			}
		}
	}

	/** 停止当前播放 */
	private void stopCurrentPlaying() {
		Logger.debug("TAG", "ChatItemAudio.stopCurrentPlaying: \u5173\u95ed\u5f53\u524d\u64ad\u653e");
		activity.onSpeakerCompletion();
		if (!CheckUtils.isEmpty(audioAnimation)) {
			Logger.debug("TAG", "ChatItemAudio.stopCurrentPlaying: \u52a8\u753b\u662f\u5426\u6b63\u5728\u64ad\u653e\uff1f=" + audioAnimation.isRunning());
			// setVisible with restart true resets the animation to its first frame, and stop then
			// leaves it there.
			audioAnimation.setVisible(true, true);
			audioAnimation.stop();
		}
	}

	@Override
	protected AlertDialog createMoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Transparent);
		View view = inflate(activity, R.layout.dialog_chating_itemlonglistener, null);
		TextView retransmitView = (TextView) view.findViewById(R.id.tv_retransmission_message);
		TextView copyView = (TextView) view.findViewById(R.id.tv_copy_message);
		TextView deleteView = (TextView) view.findViewById(R.id.tv_delete_message);
		// Forward and copy are hidden, so only delete is shown, though all three listeners are
		// still set.
		retransmitView.setVisibility(View.GONE);
		copyView.setVisibility(View.GONE);
		builder.setView(view);

		// Also assigns the field, which the click listeners below close over.
		dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is 80% of the display width; for example, 1080 px gives 864 px.
		params.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		dialog.getWindow().setAttributes(params);

		// 设置转发的点击监听
		retransmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.showToastShort(getResources().getString(R.string.forward) + position);
			}
		});

		// 设置复制的点击监听
		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				try {
					// Copy parses msgBody as JSON, maps it to Msg and copies the decoded srcUri.
					// Any failure is logged and the dialog closes without a toast.
					String message = new JSONObject(msgInfo.getMsgBody()).toString();
					Msg msg = GsonHelper.getInstance().fromJson(message, Msg.class);
					clipboard.setText(UnicodeConverter.getInstance().decodeUnicode(msg.getSrcUri()));
					activity.showToastShort(R.string.message_has_been_copied_successfully);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug("TAG", "BaseChattingActivity.tv_copy_message.onClick: e=" + e.getMessage());
				}
				dialog.dismiss();
			}
		});

		// 设置删除的点击监听
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays false for other message types, so those show the failure toast.
				boolean delete = false;
				if (msgInfo instanceof ChattingMessageInfo) {
					delete = activity.deleteMessage("peerchat", position);
				} else if (msgInfo instanceof GroupMessageInfo) {
					delete = activity.deleteMessage("mulchat", position);
				}
				activity.showToastShort(delete ? R.string.message_delete_success : R.string.message_delete_failed);
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	/** 检查语音是否存在 并在不存在的时候自动下载 */
	private boolean checkAudioLocalPath(BaseMessageInfo msg) {
		Logger.debug("TAG", "ChatItemAudio.checkAudioLocalPath: msg=" + msg);
		// A clip counts as missing when its path is empty or no file exists there. The method
		// returns false only when there is also no URL to download from.
		if (CheckUtils.isEmpty(msg.getMsgLocalPath()) || !new File(msg.getMsgLocalPath()).exists()) {
			activity.showToastShort(R.string.downloading);
			if (CheckUtils.isEmpty(msg.getMsgUrl())) {
				activity.showToastShort(R.string.no_url);
				Logger.error("TAG", "ChattingMsgListAdapter.onClick: \u6ca1\u6709\u8bed\u97f3url");
				return false;
			} else {
				downloadAudio(msg);
				return true;
			}
		}
		return true;
	}

	/** 下载语音 */
	private void downloadAudio(BaseMessageInfo baseMsg) {
		DownLoadFileService mDownLoadFileService = DownLoadFileService.getInstance(activity.getApplicationWhere());
		// Long.parseLong throws NumberFormatException if the message id is not numeric. The file
		// goes to AUDIO_DIR, and this row is registered as the callback.
		Task task = new Task(baseMsg instanceof GroupMessageInfo, this, baseMsg.getMsgUrl(), baseMsg.getFromId(), baseMsg.getToId(), AppConfig.AUDIO_DIR, 0, Long.parseLong(baseMsg.getId()), baseMsg.getTimestamp(), baseMsg.getFlag());
		mDownLoadFileService.addTask(task);
	}

	/** 获取语音的长度 */
	private String getAudioLength(String voicePath) {
		try {
			int audioLength = SoundPlayer.getInstance().getMediaLength(voicePath);
			Logger.debug("TAG", "ChatItemAudio.getAudioLength: mediaLength=" + audioLength);
			// A length of 5 gives "5s"; a negative length falls through to the empty string.
			if (audioLength >= 0) {
				return audioLength + "s";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 文件下载结束时的回调 */
	@Override
	public void onResult(Task mDownloadTask, Bundle savedInstanceState) {
		Logger.debug("TAG", "ChattingMsgListAdapter.callBack: bundle=" + savedInstanceState);

		int flag = savedInstanceState.getInt("flag");
		int flagType = savedInstanceState.getInt("flagType");
		String index = savedInstanceState.getString("insertIndex");
		savedInstanceState.getString("formUid");
		String localPath = savedInstanceState.getString("filePath");
		// Only flag 0 changes anything. With flagType 0, the downloaded path is also stored under
		// insertIndex, in the group or the one-to-one table as the task says, before the refresh.
		if (flag == 0) {
			if (flagType == 0 && mDownloadTask.isGroupOrChatting()) {
				OperateGroupChatTable.getInstance(activity.getApplication(), activity.getString("uid")).updateLocalPath(index, localPath);
				// Invalidating the adapter binds the rows again, so onSetUpView reads the stored
				// path.
				adapter.notifyDataSetInvalidated();
			} else if (flagType == 0) {
				ChattingHistoryTable.getInstance(activity.getApplication(), activity.getString("uid")).updateLocalPath(index, localPath);
				adapter.notifyDataSetInvalidated();
			} else {
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public void onSpeakerStart() {
		Logger.debug("TAG", "ChatItemAudio.onSpeakerStart: animation=" + audioAnimation);
		// Guards against playback starting before the row has an animation.
		if (!CheckUtils.isEmpty(audioAnimation)) {
			audioAnimation.start();
		}
		activity.onSpeakerStart(); // 通知activity，播放状态
	}

	@Override
	public void onSpeakerCompletion() {
		Logger.debug("TAG", "ChatItemAudio.onSpeakerCompletion: message=" + msgInfo);
		stopCurrentPlaying(); // 停止当前播放

		// Stays -1 for message types that are neither group nor one-to-one, and then the listened
		// state is not set.
		long count = -1;
		// 更新未读状态
		if (msgInfo.getIsAudioListened() == 0) {
			if (msgInfo instanceof GroupMessageInfo) {
				count = OperateGroupChatTable.getInstance(activity.getApplication(), activity.getString("uid")).updateAudioListened(msgInfo.getId());
			} else if (msgInfo instanceof ChattingMessageInfo) {
				count = ChattingHistoryTable.getInstance(activity.getApplication(), activity.getString("uid")).markAudioListened(msgInfo.getId());
			}
		} else {
			// Already heard messages skip the database and still pass the check below.
			count = 0;
		}
		Logger.debug("TAG", "ChatItemAudio.onSpeakerCompletion: updateId=" + count);

		// 如果数据库更新成功，则设置已读状态
		if (count >= 0) {
			msgInfo.setAudioListened();
			// Outgoing rows keep their background; only incoming ones switch to the heard colour
			// and drawable.
			if ("IN".equals(msgInfo.getFlag())) {// 接收
				// 设置已读之后的颜色
				timeView.setTextColor(activity.getResources().getColor(R.color.infovalue));
				audioView.setBackgroundResource(R.drawable.chatting_left_audio_havelistened);
			}
		}
	}
}
