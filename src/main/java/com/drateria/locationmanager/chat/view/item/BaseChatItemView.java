/*
 * Builds one row of the chat message list, with subclasses supplying the layout, their own child
 * views and the long-press dialog. setUpView stores the message, position and listener, then
 * inflates through the subclass and looks up the shared views. It then fills in the time, name,
 * avatar and send status, wires the click handlers, and calls the subclass hook last, when every
 * shared view is ready. For each click, an optional MessageValidator gets the first say, and the
 * row's default handler runs when there is no validator or it declines.
 */
package com.drateria.locationmanager.chat.view.item;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.activity.BaseChattingActivity;
import com.drateria.locationmanager.chat.activity.FriendInfoActivity;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.validate.MessageValidator;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.view.CircleImageView;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.popupwindow.SendRetryDialog;

/**
 * @Description 所有类型消息的基类
 */
public abstract class BaseChatItemView extends LinearLayout {

	/**
	 * Assigned only in setUpView; the constructor ignores its message and position arguments, so
	 * everything that reads these fields needs setUpView to have run first.
	 */
	protected BaseMessageInfo msgInfo; // 聊天信息

	protected int position; // 消息列表中条目位置
	protected LayoutInflater inflater; // 用于动态加载布局
	protected BaseChattingActivity activity; // 所在Activity
	protected ChattingMsgAdapter adapter;

	protected TextView sendTimeView, nameView; // 发送时间和发送者名字
	protected CircleImageView avatarView; // 发送者头像
	protected ImageView statusView; // 正在发送状态
	protected ImageView errorView; // 发送失败状态
	protected View bubbleView; // 聊天内容区
	/**
	 * Rebuilt by createMoreDialog on every setUpView; the default bubble long press shows it.
	 */
	protected AlertDialog dialog;

	/**
	 * May be null, in which case every handler falls back to the row's own default.
	 */
	private MessageValidator messageListener; // 点击事件监听器
	protected String avatarUrl; // 头像地址
	/**
	 * Only affects incoming rows; outgoing rows always show the current user's avatar.
	 */
	protected boolean showAvatar; // 是否显示头像

	public BaseChatItemView(BaseChattingActivity activity, BaseMessageInfo info, int position,
			ChattingMsgAdapter adapter, boolean showAvatar) {
		// The activity becomes this view's Context, and the inflater is bound to the same
		// activity.
		super(activity);
		this.activity = activity;
		this.adapter = adapter;
		this.inflater = LayoutInflater.from(activity);
		this.showAvatar = showAvatar;
	}

	/** 设置View */
	public void setUpView(BaseMessageInfo baseMsgObj, int position, MessageValidator listener) {
		this.msgInfo = baseMsgObj;
		this.position = position;
		this.messageListener = listener;
		// The order matters: setUpBaseView writes to the views that initBaseView finds, and
		// setUpListeners needs them too.
		initBaseView(); // 加载布局并查找元素成员
		setUpBaseView(); // 设置View显示
		setUpListeners(); // 设置View监听
		Logger.debug("TAG", "BaseChatItemView.setUpView: position=" + position);
		onSetUpView(); // 设置单类View显示，由子类实现
	}

	/** 由子类根据消息类型加载布局 */
	protected abstract void inflateLayout();

	/** 由子类查找子布局元素成员并初始化 */
	protected abstract void initChildViews();

	/** 设置单类View显示，由子类实现 */
	protected abstract void onSetUpView();

	private void initBaseView() {
		removeAllViews(); // a recycled row is bound again: its old layout goes first
		inflateLayout(); // 由子类根据消息类型确定动态加载某类布局
		// setUpBaseView uses sendTime, name, avatar, status and error without null checks, so
		// every subclass layout must contain those ids; only bubble, avatar and error are
		// null-checked later.
		sendTimeView = (TextView) findViewById(R.id.tv_chatting_sendtime); // 消息发送时间
		avatarView = (CircleImageView) findViewById(R.id.iv_chatting_avatar); // 头像
		bubbleView = findViewById(R.id.ll_bubble_msg); // 消息内容
		nameView = (TextView) findViewById(R.id.tv_chatting_name); // 消息发送者名称
		statusView = (ImageView) findViewById(R.id.iv_back_status); // 正在发送状态（加载动画）
		errorView = (ImageView) findViewById(R.id.iv_back_error); // 发送失败状态
		initChildViews(); // 由子类查找子布局具体元素成员并初始化
	}

	/** 设置View显示 */
	private void setUpBaseView() {
		// Time, avatar and send status come from the adapter's item at position, while the name
		// and the direction checks read msgInfo; the two agree only when the caller passes that
		// same adapter item.
		BaseMessageInfo baseMsgObj = adapter.getItem(position); // 根据当前消息的position设置View
		Logger.debug("TAG", "BaseChatItemView.setUpBaseView: position=" + position + ", msgInfo=" + baseMsgObj);

		sendTimeView.setVisibility(View.VISIBLE);
		sendTimeView.setText(DateFormatter.getInstance().formatRelativeTime(baseMsgObj.getTimestamp()));

		String flag = baseMsgObj.getFlag();

		// 名字，群聊接收的消息显示，其他不显示
		nameView.setVisibility(msgInfo instanceof GroupMessageInfo && "IN".equals(msgInfo.getFlag()) ? VISIBLE : GONE);
		// Contacts lookup by the sender's fromId. A non-empty mark replaces the sender name:
		// fromName "A" with mark "B" shows "B".
		FriendInfo frd = ContactsDatabase.getInstance(activity.getApplicationWhere(), activity.getString("uid")).queryFriend(msgInfo.getFromId());
		if (CheckUtils.isEmpty(frd) || CheckUtils.isEmpty(frd.getMark())) {
			nameView.setText(msgInfo.getFromName());
		} else {
			nameView.setText(frd.getMark());
		}

		// 头像
		avatarView.setImageResource(R.drawable.defult_small_photo);
		// Incoming rows use the sender's avatar, falling back to the contacts table (the sender is
		// toId in one-to-one rows, fromId in group rows), or an empty url when avatars are hidden.
		// Outgoing rows always use the current user's avatar.
		if ("IN".equals(flag)) {
			if (showAvatar) {
				avatarUrl = baseMsgObj.getFromAvatar();
				if (CheckUtils.isEmpty(avatarUrl)) {
					avatarUrl = ContactsDatabase.getInstance(activity.getApplication(), activity.getString("uid")).queryFriendAvatar(
							baseMsgObj instanceof GroupMessageInfo ? baseMsgObj.getFromId() : baseMsgObj.getToId());
				}
			} else {
				avatarUrl = "";
			}
		} else {
			avatarUrl = activity.getApplicationWhere().getUserInfo().getAvatar();
		}
		Logger.debug("TAG", "BaseChatItemView.setUpBaseView: avatarUrl=" + avatarUrl);

		// The placeholder is set just before loading, so a recycled row never keeps the previous
		// message's avatar.
		ImageLoaderHelper.getInstance().displayImage(avatarUrl, avatarView);

		// 正在发送状态图标
		AnimationDrawable statusDrawable = (AnimationDrawable) statusView.getBackground();
		// Both 1 and -1 stop and hide the spinner; any other value, for instance 0, keeps it
		// visible and animating.
		if (baseMsgObj.getIsSendSuccessed() == 1 || baseMsgObj.getIsSendSuccessed() == -1) {
			statusView.setVisibility(View.GONE);
			statusDrawable.stop();
		} else {
			statusView.setVisibility(View.VISIBLE);
			statusDrawable.start();
		}

		// 发送失败状态
		if ("OUT".equals(msgInfo.getFlag())) {
			// The error icon shows only on outgoing rows whose value is -1.
			errorView.setVisibility(baseMsgObj.getIsSendSuccessed() == -1 ? VISIBLE : GONE);
		} else {
			errorView.setVisibility(View.GONE);
		}
	}

	/** 设置点击事件监听 */
	private void setUpListeners() {
		// The dialog is built before the handlers are wired, so the long-press path can show it.
		dialog = createMoreDialog();
		// 消息内容点击处理，有监听则用接口回调自行处理，没有监听则采用默认处理
		if (bubbleView != null) {
			bubbleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (messageListener != null) {
						// A true result means the validator consumed the tap; false runs the row's
						// default.
						boolean result = messageListener.onBubbleClick(msgInfo);
						if (!result) {
							onBubbleClick();
						}
					} else {
						onBubbleClick();
					}
				}
			});

			bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (messageListener != null) {
						boolean result = messageListener.onBubbleLongClick(msgInfo, position);
						if (!result) {
							onBubbleLongClick();
						}
					} else {
						onBubbleLongClick();
					}
					// Always returning true consumes the long press, so no click fires on release.
					return true;
				}
			});
		}

		// 头像点击处理
		if (avatarView != null) {
			avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (messageListener != null) {
						boolean result = messageListener.onAvatarClick(msgInfo.getFromId());
						if (!result) {
							onAvatarClick();
						}
					} else {
						onAvatarClick();
					}
				}
			});

			avatarView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (messageListener != null) {
						boolean result = messageListener.onAvatarLongClick(msgInfo.getFromId());
						if (!result) {
							onAvatarLongClick();
							return true;
						}
					} else {
						onAvatarLongClick();
					}
					// This handler returns true only when the default handler ran. When the
					// validator accepted the press, or there is no validator, it returns false, so
					// a normal click can follow the long press.
					return false;
				}
			});
		}

		// 错误图标（发送失败图标）点击处理
		if (errorView != null) {
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SendRetryDialog(activity).setListener(new SendRetryDialog.RetryListener() {
						@Override
						public void onRetry(int which) {
							if (messageListener != null) {
								// Unlike the other callbacks, here true means go ahead and resend,
								// while false cancels; the which argument is not used.
								boolean result = messageListener.onResendClick(msgInfo, position);
								if (result) {
									resendMessage();
								}
							} else {
								resendMessage();
							}
						}
					});
				}
			});
		}
	}

	/** Bubble的点击处理 */
	protected void onBubbleClick() {
	};

	/** Bubble的长按处理 */
	protected void onBubbleLongClick() {
		// The default long press opens the subclass dialog.
		showMoreDialog();
		Logger.debug("TAG", "BaseChatItemView.onBubbleLongClick: click=" + msgInfo);
	}

	/** 头像的点击处理 */
	protected void onAvatarClick() {
		// Only incoming group rows open a profile, passing the sender's fromId under "frdInfo".
		if (msgInfo instanceof GroupMessageInfo && "IN".equals(msgInfo.getFlag())) {
			Intent intent = new Intent(activity, FriendInfoActivity.class);
			intent.putExtra("frdInfo", msgInfo.getFromId());
			activity.startEnterActivity(intent, false);
		}
	}

	/** 头像的长按处理 */
	protected void onAvatarLongClick() {
		// 默认处理：无
	};

	/** 弹出更多（转发、复制、删除） */
	protected void showMoreDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/** 创建更多的弹出框 (重发、转发、复制、删除) */
	protected abstract AlertDialog createMoreDialog();

	/** 重发同一条消息 */
	protected void resendMessage() {
		// The resend is keyed by list position, with "peerchat" for one-to-one rows and "mulchat"
		// for group rows; other message types do nothing.
		if (msgInfo instanceof ChattingMessageInfo) {
			activity.resendMsg("peerchat", position);
		} else if (msgInfo instanceof GroupMessageInfo) {
			activity.resendMsg("mulchat", position);
		}
	}
}
