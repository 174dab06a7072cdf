package com.drateria.locationmanager.chat.view.item;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.base.util.ToastUtil;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.activity.BaseChattingActivity;
import com.drateria.locationmanager.chat.adapter.ChattingMsgAdapter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;
import com.drateria.locationmanager.chat.downfileservice.bean.Task;
import com.drateria.locationmanager.chat.audio.FileOpener;
import com.drateria.locationmanager.chat.audio.ThumbnailUtils2;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.util.ImageLoaderHelper;

import org.json.JSONObject;

/**
 * 聊天类型为图片类型的item.<br/>
 * 
 */
public class ChatItemPic extends BaseChatItemView implements DownLoadFileService.Callback {

	private ImageView pictureView;

	public ChatItemPic(BaseChattingActivity activity,
			BaseMessageInfo messageInfo, int position,
			ChattingMsgAdapter adapter, boolean isOnCreate) {
		super(activity, messageInfo, position, adapter, isOnCreate);
	}

	@Override
	protected void inflateLayout() {
		// Only the exact flag "IN" selects the left layout; any other value gets the right one.
		inflater.inflate("IN".equals(msgInfo.getFlag()) ? R.layout.item_chat_pic_left
				: R.layout.item_chat_pic_right, this);
	}

	@Override
	protected void initChildViews() {
		pictureView = (ImageView) findViewById(R.id.iv_chatting_pic);
	}

	@Override
	protected void onSetUpView() {
		Logger.debug("TAG", "ChatItemPic.onSetUpView: p=" + position
				+ ", msg=" + msgInfo);

		// The check is on "IN", so a null or unknown flag takes the local-file branch.
		if ("IN".equals(msgInfo.getFlag())) {
			if (msgInfo instanceof ChattingMessageInfo) {
				// p2p 聊天图片,展示占位符
				Logger.debug("TAG",
						"ChatItemPic.onSetUpView: 单聊图片加密");

				pictureView.setImageResource(R.drawable.img_loadencrypt);
			} else {
				// 羣聊图片，展示占位符
				Logger.debug("TAG",
						"ChatItemPic.onSetUpView: 群聊图片不处理， url="
								+ msgInfo.getMsgUrl());
				pictureView.setImageResource(R.drawable.img_loadencrypt);
			}

		} else {
			ImageLoaderHelper.getInstance().displayLoadingImage(
					"file://" + msgInfo.getMsgLocalPath(), pictureView);
		}
	}

	@Override
	protected void onBubbleClick() {
		super.onBubbleClick();
		Logger.debug("TAG", "ChatItemPic.onBubbleClick: p=" + position
				+ ", msg=" + msgInfo);

		// Opening is keyed by the message id and the two user ids, not by the local path used in
		// onSetUpView.
		FileOpener.getInstance().openPicture(activity, msgInfo.getId(),
				msgInfo.getToId(), msgInfo.getFromId());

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
		// The copy entry is reused for saving. It shows for every flag except "OUT", which matches
		// the check downloadPicture repeats before queuing.
		tvCopyMessage.setText(R.string.save_picture);

		if ("OUT".equals(msgInfo.getFlag())) {
			tvCopyMessage.setVisibility(View.GONE);
		} else {
			tvCopyMessage.setVisibility(View.VISIBLE);
		}

		// 将自定义布局设入对话框
		builder.setView(view);
		dialog = builder.create();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is set to 80% of the display, truncated to int; a 720 px screen gives 576.
		lp.width = (int) (activity.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvRetransmissionMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				activity.showToastShort(getResources().getString(
						R.string.forward));

			}
		});

		tvCopyMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The download runs in the background, so the dialog closes at once and the
				// outcome arrives later in onResult.
				downloadPicture(msgInfo);
				dialog.dismiss();
			}
		});

		tvDeleteMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
	 * 根据url下载图片到本地
	 * 
	 * @param msg
	 */
	private void downloadPicture(BaseMessageInfo msg) {
		Msg msgBean = null;
		try {
			// If the body is not valid JSON, msgBean stays null and nothing is queued, with no
			// toast shown.
			msgBean = GsonHelper.getInstance().fromJson(
					new JSONObject(msg.getMsgBody()).toString(), Msg.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != msgBean) {
			// 只有接收到的图片消息才具备该功能
			if (!"OUT".equals(msg.getFlag())) {
				String msgUrl = msgBean.getSrcUri();

				// 1: 图片类型的下载任务
				Task task = null;
				// The task uses the source URI from the body, not msg.getMsgUrl(). The flag is
				// fixed to "IN" and the type is 1, which sends the file to picDir. The id goes
				// through Long.parseLong, which throws on a non-numeric id.
				task = new Task(msgInfo instanceof GroupMessageInfo,
						ChatItemPic.this, msgUrl, msg.getFromId(),
						msg.getToId(), AppConfig2.picDir, 1,
						Long.parseLong(msg.getId()), msg.getTimestamp(),
						"IN");
				DownLoadFileService.getInstance(
						activity.getApplicationWhere()).addTask(task);
			}
		}
	}

	/**
	 * 下载消息的回调
	 */
	@Override
	public void onResult(Task task, Bundle bundle) {
		Logger.debug("TAG", "ChatItemPic.callBack: bundle=" + bundle);

		// A failed download (status other than 0) carries no path and shows the failure toast.
		int status = bundle.getInt("flag");
		// The sender, receiver and time keys, together with the downloaded path, are the inputs
		// createDecryptThumbnail needs to produce the saved picture.
		String formUid = bundle.getString("formUid");
		String toUid = bundle.getString("toUid");
		String time = bundle.getString("time");
		String path = bundle.getString("filePath");

		// The decrypt step runs only on status 0. Its result decides the toast, and a null from it
		// counts as a failure just like a failed download.
		String picPath = status != 0 ? null : ThumbnailUtils2.getInstance()
				.createDecryptThumbnail(formUid, time, toUid, path,
						AppConfig2.picSaveDir);

		Logger.debug("TAG", "ChatItemPic.callBack: 源文件path=" + path);
		Logger.debug("TAG", "ChatItemPic.callBack: 图片path=" + picPath);

		if (picPath != null) {
			// The saved path is appended directly after the success string.
			ToastUtil.showLong(activity.getApplication(),
					getResources().getString(R.string.picture_save_success)
							+ picPath);
		} else {
			ToastUtil.showShort(activity.getApplication(),
					getResources().getString(R.string.picture_save_fail));
		}
	}
}
