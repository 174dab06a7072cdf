/*
 * Renders a chat bubble for a text message. onSetUpView parses the JSON body into Msg with Gson
 * and decodes its srcUri through UnicodeConverter. It then shows the result as plain text for
 * "txt" or as an EmojiManager spannable for "txtf", and clears the view for any other type. The
 * long-press dialog hides forward and keeps copy and delete. Copy parses the body again and places
 * the decoded text on the clipboard, and delete routes through the activity as "peerchat" or
 * "mulchat" by message class.
 */
package com.drateria.locationmanager.chat.view.item;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.activity.BaseChattingActivity;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;

import org.json.JSONObject;

/**
 * 聊天类型为文本的item
 * 
 */
public class ChatItemText extends BaseChatItemView {

	private TextView contentView;

	public ChatItemText(BaseChattingActivity activity,
			BaseMessageInfo messageInfo, int position,
			ChattingMsgAdapter adapter, boolean isOnCreate) {
		super(activity, messageInfo, position, adapter, isOnCreate);
	}

	@Override
	protected void inflateLayout() {
		// Only the exact flag "IN" picks the left layout.
		inflater.inflate("IN".equals(msgInfo.getFlag()) ? R.layout.item_chat_text_left
				: R.layout.item_chat_text_right, this);
	}

	@Override
	protected void initChildViews() {
		contentView = (TextView) findViewById(R.id.tv_chatting_content);
	}

	@Override
	protected void onSetUpView() {
		Msg msgBean = null;
		try {
			msgBean = GsonHelper.getInstance().fromJson(
					new JSONObject(msgInfo.getMsgBody()).toString(),
					Msg.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When parsing failed, msgBean is null, and the view is left without text apart from the
		// error log.
		if (CheckUtils.isNull(msgBean)) {
			Logger.error("TAG", "ChatItemText.onSetUpView: msg==null");
		} else {

			Logger.debug("TAG",
					"ChatItemText.onSetUpView: 解密前msgUri="
							+ msgBean.getSrcUri());
			// Decoding is done once, before the switch, so the "txt" and "txtf" branches both work
			// on the decoded text.
			msgBean.setSrcUri(UnicodeConverter.getInstance().decodeUnicode(
					msgBean.getSrcUri()));
			Logger.debug("TAG", "ChatItemText.onSetUpView: 解密后msgUri="
					+ msgBean.getSrcUri());

			// 按消息类型展示文本
			switch (msgInfo.getMsgType()) {
			case "txt":
				// 解密消息,原始文本消息
				contentView.setText(msgBean.getSrcUri());

				break;
			case "txtf":
				// 富文本消息
				contentView.setText(EmojiManager.getInstance(activity)
						.toSpannable(msgBean.getSrcUri()));
				break;
			default:
				// Unknown types clear the text, so no content from another message is shown.
				contentView.setText("");
				break;
			}
		}
	}

	/**
	 * 创建长按对话框
	 */
	@Override
	protected AlertDialog createMoreDialog() {

		// 创建对话框并设置自定义布局
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.Theme_Transparent);
		View view = View.inflate(activity,
				R.layout.dialog_chating_itemlonglistener, null);
		final TextView tvRetransmissionMessage = (TextView) view
				.findViewById(R.id.tv_retransmission_message);
		final TextView tvCopyMessage = (TextView) view
				.findViewById(R.id.tv_copy_message);
		final TextView tvDeleteMessage = (TextView) view
				.findViewById(R.id.tv_delete_message);

		tvRetransmissionMessage.setVisibility(View.GONE);

		// 将自定义布局设入对话框
		builder.setView(view);
		dialog = builder.create();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is 80% of the display, truncated to int; for example, 1080 px gives 864.
		lp.width = (int) (activity.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvRetransmissionMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				// The toast shows the forward string followed by the item's list position.
				activity.showToastShort(getResources().getString(
						R.string.forward)
						+ position);

			}
		});

		tvCopyMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);

				Msg msgBean = null;
				try {
					// The decoded text from onSetUpView is not kept in a field, so copy repeats
					// the parse and decode. A failure lands in the catch, which skips the success
					// toast but still dismisses the dialog.
					msgBean = GsonHelper.getInstance().fromJson(
							new JSONObject(msgInfo.getMsgBody()).toString(),
							Msg.class);

					clipboard
							.setText(UnicodeConverter.getInstance()
									.decodeUnicode(msgBean.getSrcUri()));
					activity.showToastShort(R.string.message_has_been_copied_successfully);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug("TAG",
							"BaseChattingActivity.tv_copy_message.onClick: e="
									+ e.getMessage());
				}
				dialog.dismiss();
			}
		});

		tvDeleteMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The result stays false for messages that are neither one-to-one nor group, which
				// gives the failure toast.
				boolean deleteStatus = false;
				if (msgInfo instanceof ChattingMessageInfo) {
					deleteStatus = activity.deleteMessage(
							"peerchat", position);
				} else if (msgInfo instanceof GroupMessageInfo) {
					deleteStatus = activity.deleteMessage(
							"mulchat", position);
				}
				activity.showToastShort(deleteStatus ? R.string.message_delete_success
						: R.string.message_delete_failed);
				dialog.dismiss();
			}
		});

		// 点击对话框以外区域时关闭对话框
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
}
