/*
 * Renders a chat bubble for a file message and keeps its local copy in step with the server.
 * onSetUpView queues a background download through DownLoadFileService when the stored local path
 * is empty or no file exists there, and passes this item as the task's callback. onResult then
 * writes the downloaded path into the group or one-to-one history table and invalidates the
 * adapter, so the list redraws with the new path. A tap opens the local file, and createMoreDialog
 * offers forward, copy and delete, with forward and copy hidden.
 */
package com.drateria.locationmanager.chat.view.item;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;
import com.drateria.locationmanager.chat.downfileservice.bean.Task;
import com.drateria.locationmanager.chat.selectfile.icon.FileIconManager;
import com.drateria.locationmanager.chat.audio.FileOpener;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.view.uploadprogressbar.UpLoadProgressBar;

import java.io.File;

import org.json.JSONObject;

/**
 * 聊天类型为文件的item
 * 
 */
public class ChatItemFile extends BaseChatItemView implements DownLoadFileService.Callback {

	private ImageView iconView;
	private TextView nameView2;
	private UpLoadProgressBar progressBar;

	public ChatItemFile(BaseChattingActivity activity,
			BaseMessageInfo messageInfo, int position,
			ChattingMsgAdapter adapter, boolean isOnCreate) {
		super(activity, messageInfo, position, adapter, isOnCreate);
	}

	@Override
	protected void inflateLayout() {
		// Only the exact flag "IN" selects the left layout, so any other flag, including null,
		// gets the right layout.
		inflater.inflate("IN".equals(msgInfo.getFlag()) ? R.layout.item_chat_file_left
				: R.layout.item_chat_file_right, this);
	}

	@Override
	protected void initChildViews() {
		iconView = (ImageView) findViewById(R.id.iv_chatting_file_icon);
		nameView2 = (TextView) findViewById(R.id.tv_chatting_file_name);
		progressBar = (UpLoadProgressBar) findViewById(R.id.ulpb_chatting_file_progress);

	}

	@Override
	protected void onSetUpView() {
		// 检查文件是否在本地存在，若不存在则去下载
		if (CheckUtils.isEmpty(msgInfo.getMsgLocalPath())
				|| !new File(msgInfo.getMsgLocalPath()).exists()) {
			startDownload(msgInfo);
		}

		// The icon is looked up from the local path, not from the file name. On a first display
		// before the download finishes, it is chosen from the empty or missing path.
		iconView.setImageDrawable(FileIconManager.getInstance(
				activity.getApplicationWhere()).getIcon(
				msgInfo.getMsgLocalPath()));
		nameView2.setText(msgInfo.getFileName());

	}

	@Override
	protected void onBubbleClick() {
		super.onBubbleClick();
		// The position is passed along but openLocalFile uses only the path.
		openLocalFile(position, msgInfo.getMsgLocalPath());
	}

	/**
	 * 创建长按对话框
	 */
	@Override
	protected AlertDialog createMoreDialog() {

		// 创建对话框并设置自定义布局
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.Theme_Transparent);
		View view = inflate(activity, R.layout.dialog_chating_itemlonglistener,
				null);
		final TextView tvRetransmissionMessage = (TextView) view
				.findViewById(R.id.tv_retransmission_message);
		final TextView tvCopyMessage = (TextView) view
				.findViewById(R.id.tv_copy_message);
		final TextView tvDeleteMessage = (TextView) view
				.findViewById(R.id.tv_delete_message);

		// Of the three entries, only delete stays visible for file messages.
		tvRetransmissionMessage.setVisibility(View.GONE);
		tvCopyMessage.setVisibility(View.GONE);

		// 将自定义布局设入对话框
		builder.setView(view);
		dialog = builder.create();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is sized after create() and before it is returned, at 80% of the display
		// width truncated to int; a 1080 px wide screen gives 864.
		lp.width = (int) (activity.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvRetransmissionMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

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

				Msg msg = null;
				try {
					// The body is parsed to a JSONObject and re-serialised before Gson maps it to
					// Msg. Any parse error, or a failure while decoding srcUri, falls into the
					// catch, so no success toast appears, but the dialog is still dismissed below.
					msg = GsonHelper.getInstance().fromJson(
							new JSONObject(msgInfo.getMsgBody()).toString(),
							Msg.class);

					clipboard
							.setText(UnicodeConverter.getInstance()
									.decodeUnicode(msg.getSrcUri()));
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
				// This stays false when the message is neither a one-to-one nor a group message,
				// which shows the failure toast.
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

	/**
	 * 后台下载文件.<br/>
	 * 
	 * @param msg
	 */

	private void startDownload(BaseMessageInfo msg) {

		// 2: 文件类型的下载任务
		Task task = new Task(msg instanceof GroupMessageInfo, ChatItemFile.this, msg.getMsgUrl(),
				msg.getFromId(), msg.getToId(), AppConfig2.fileDir,
				2, Long.parseLong(msg.getId()),
				msg.getTimestamp(), msg.getFlag());
		// The task built above carries the group flag, this item as callback, the file directory,
		// type 2 and the message id as a long. Long.parseLong throws NumberFormatException if the
		// id is not numeric, and then nothing is queued.
		DownLoadFileService
				.getInstance(activity.getApplicationWhere()).addTask(task);
	}

	/**
	 * 打开本地文件
	 * 
	 * @param position
	 * @param localPath
	 */
	private void openLocalFile(int position, String localPath) {
		// Opening is delegated to FileOpener with the activity as context.
		FileOpener.getInstance().openFile(activity, localPath);
	}

	/**
	 * 下载消息的回调
	 */
	@Override
	public void onResult(Task task, Bundle bundle) {
		Logger.debug("TAG", "ChatItemFile.callBack: bundle=" + bundle);

		// The download service reports through these bundle keys: flag is the status and flagType
		// the kind of result. insertIndex is the row key used for the table update.
		int status = bundle.getInt("flag");
		int type = bundle.getInt("flagType");
		String insertIndex = bundle.getString("insertIndex");
		@SuppressWarnings("unused")
		String formUid = bundle.getString("formUid");
		String path = bundle.getString("filePath");

		// Nothing happens unless the callback reports status 0. For type 0 the new path is written
		// under insertIndex, to the group or the one-to-one table as the task says, before the
		// list is invalidated. Other types only trigger the redraw.
		if (status == 0) {
			if (type == 0 && task.isGroupOrChatting()) {
				// isGroupOrChatting reflects the instanceof GroupMessageInfo check made when the
				// task was built, so group messages update the group table. Each table is opened
				// for the current user's "uid".
				OperateGroupChatTable.getInstance(activity.getApplication(),
						activity.getString("uid")).updateLocalPath(insertIndex, path);
				adapter.notifyDataSetInvalidated();
			} else if (type == 0) {

				ChattingHistoryTable.getInstance(activity.getApplication(),
						activity.getString("uid")).updateLocalPath(
						insertIndex, path);
				adapter.notifyDataSetInvalidated();
			} else {
				adapter.notifyDataSetInvalidated();
			}
		}

	}

}
