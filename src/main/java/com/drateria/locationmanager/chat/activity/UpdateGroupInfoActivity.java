/*
 * Shows one chat group's details and lets the group creator change its name, join mode and avatar,
 * while other users can join or leave the group. onCreate injects the views and then initData
 * reads the "grpinfo" extra, fills the screen and asks the server for the member list. Each server
 * request passes a HANDLER_WHAT_* code to VolleyUtils, and the handler switches on that code to
 * parse the reply and update the buttons; it closes the progress dialog after every reply. The
 * Save button is enabled only when the edited name or mode differs from grpInfo, or while the crop
 * panel is open. The avatar goes from a photo popup to the camera or gallery, then into the crop
 * panel, and is uploaded by updateGroupPhoto.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.audio.MessageFileCleaner;
import com.drateria.locationmanager.chat.audio.ThumbnailUtils2;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.DisGroupInfo;
import com.drateria.locationmanager.chat.bean.DisGroupRequest;
import com.drateria.locationmanager.chat.bean.DisGroupResult;
import com.drateria.locationmanager.chat.bean.FridInfoResult;
import com.drateria.locationmanager.chat.bean.GroupAllResult;
import com.drateria.locationmanager.chat.bean.GroupInfoResquest;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.InToGroup;
import com.drateria.locationmanager.chat.bean.IntoGroupResult;
import com.drateria.locationmanager.chat.bean.OutOffGroup;
import com.drateria.locationmanager.chat.bean.OutOffGroupResult;
import com.drateria.locationmanager.chat.bean.UpdateGroupAvatarResult;
import com.drateria.locationmanager.chat.bean.UpdateGroupInfo;
import com.drateria.locationmanager.chat.bean.UpdateGroupInfoRequest;
import com.drateria.locationmanager.chat.bean.UpdateGroupInfoResult;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.dialog.PromptDialog;
import com.drateria.locationmanager.popupwindow.PhotoPickerPopup;
import com.drateria.locationmanager.util.BitmapSaver;
import com.drateria.locationmanager.util.HttpHelper;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.RsaUtil;
import com.drateria.locationmanager.util.Validator;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.drateria.locationmanager.view.clipImageLayout.ClipImageLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Serves as its own listener for dialog dismissal, name edits and radio changes; setListener
 * registers onClick on the buttons.
 */
public class UpdateGroupInfoActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener, TextWatcher,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the picked or captured image; updateGroupPhoto clips its visible area for upload.
	 */
	@ViewInject(R.id.cil_group_newphoto)
	private ClipImageLayout cil_group_newphoto;
	@ViewInject(R.id.rl_group_photo)
	private RelativeLayout rl_group_photo;
	@ViewInject(R.id.civ_group_photo)
	private CircleImageView civ_group_photo;
	/**
	 * Shows the decoded group name; each edit is compared with grpInfo's name to decide whether
	 * Save is enabled.
	 */
	@ViewInject(R.id.tv_group_nm)
	private EditText group_name;
	@ViewInject(R.id.tv_group_gid)
	private TextView tv_group_gid;
	@ViewInject(R.id.group_master_ID)
	private TextView group_master_ID;
	@ViewInject(R.id.tv_group_member)
	private TextView tv_group_member;
	@ViewInject(R.id.grp_exit)
	private Button grp_exit;
	@ViewInject(R.id.grp_join)
	private Button grp_join;
	@ViewInject(R.id.btn_grp_clip)
	private Button btn_grp_clip;
	@ViewInject(R.id.btn_grp_cancel)
	private Button btn_grp_cancel;
	/**
	 * Main details panel; it swaps with rl_cil when the crop panel opens or closes.
	 */
	@ViewInject(R.id.group_info)
	private LinearLayout group_info;
	@ViewInject(R.id.group_all)
	private LinearLayout group_all;
	@ViewInject(R.id.rl_cil)
	private RelativeLayout rl_cil;
	/**
	 * Join-mode radio section, shown only when the current user is the group creator.
	 */
	@ViewInject(R.id.layout_mode_group)
	private LinearLayout modeLayout;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.mode1)
	private RadioButton mode1;
	@ViewInject(R.id.mode2)
	private RadioButton mode2;
	@ViewInject(R.id.mode3)
	private RadioButton mode3;

	/**
	 * Created anew on each avatar tap; itemsOnClick dismisses it before acting on the choice.
	 */
	private PhotoPickerPopup menuWindow;

	/**
	 * uid is read from stored data in initData. model holds "1", "2" or "3" for the selected radio
	 * button and is compared with grpInfo.getModel().
	 */
	private String uid,model;
	private String pendingNm, pendingModel;
	/**
	 * Request for the group's member list, built once in initData.
	 */
	private GroupInfoResquest groupinfo;
	/**
	 * Group passed in through the "grpinfo" extra; changed here after a successful edit or avatar
	 * upload, and passed on to GroupDeleteActivity.
	 */
	private GroupListResult grpInfo;

	/**
	 * reqAddGroupWaitting is set from the group-info reply; while true, the join button shows a
	 * waiting toast instead of sending a request. isSearch comes from the intent; when false,
	 * going back also starts HomeActivity.
	 */
	private boolean reqAddGroupWaitting, isSearch;
	/**
	 * Message codes given to VolleyUtils.request; the handler uses them to tell which request a
	 * reply belongs to.
	 */
	private static final int HANDLER_WHAT_GET_GROUP_INFO = 1;
	private static final int HANDLER_WHAT_INTO_GROUP = 2;
	private static final int HANDLER_WHAT_OUTOFF_GROUP = 4;
	private static final int HANDLER_WHAT_DISSOLVE_GROUP = 5;
	private static final int HANDLER_WHAT_UPDATE_GROUP_INFO = 6;
	/**
	 * True while the crop panel is showing; it decides whether the right title button uploads the
	 * photo or saves name and mode.
	 */
	private boolean isCropImageView = false;
	private PromptDialog exitDialog;
	/**
	 * Request codes for startActivityForResult: TAKE_BIG_PICTURE for the camera,
	 * RESULT_CODE_PICTURE for the gallery.
	 */
	protected static final int TAKE_BIG_PICTURE = 0;
	private static final int RESULT_CODE_PICTURE = 3;

	@Override
	protected void initTitle() {
		setTitle(R.string.up_group_info);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
		setRight(true, R.string.group_save);
		// Save starts disabled; the change checks later enable it.
		setRightEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected before initData touches them, and the dialog utilities must exist
		// before initData shows the progress dialog. setListener runs after initData because
		// hiddenClipView reads grpInfo and model.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_group);
		ViewUtils.inject(this);
		init(this);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
		initData();
		setListener();
		setSwipeBackEnable(true);
	}

	/**
	 * The radio and text listeners are attached only after initData has set the radio and the
	 * name, so those first values do not fire onCheckedChanged or afterTextChanged.
	 */
	private void setListener() {
		grp_exit.setOnClickListener(this);
		grp_join.setOnClickListener(this);
		btn_grp_cancel.setOnClickListener(this);
		btn_grp_clip.setOnClickListener(this);
		rl_group_photo.setOnClickListener(this);
		group_all.setOnClickListener(this);
		// Starts with the crop panel hidden and works out the first Save state from the current
		// name and mode.
		hiddenClipView();
		radioGroup.setOnCheckedChangeListener(this);
		group_name.addTextChangedListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Any rt other than 1 shows the join button. With rt 1, an empty or null member list
			// also shows join and sets reqAddGroupWaitting. A non-empty list shows exit and the
			// member entry. This overrides the member-entry visibility that initData set from the
			// creator check.
			case HANDLER_WHAT_GET_GROUP_INFO:
				String response = (String) msg.obj;
				Logger.log("TAG", "UpdateGroupInfoActivity.handleMessage: 群信息返回response=" + response);
				try {
					GroupAllResult groupAll = GsonHelper.getInstance().fromJson(response, GroupAllResult.class);
					int rt = groupAll.getRt();
					if (rt == 1) {
						List<FridInfoResult> listInfo = groupAll.getInfo().getList();
						if (isNull(listInfo) || listInfo.isEmpty()) {
							reqAddGroupWaitting = true;
							grp_exit.setVisibility(View.GONE);
							grp_exit.setEnabled(false);
							grp_join.setVisibility(View.VISIBLE);
							grp_join.setEnabled(true);
							group_all.setVisibility(View.GONE);
						} else {
							reqAddGroupWaitting = false;
							grp_exit.setVisibility(View.VISIBLE);
							grp_exit.setEnabled(true);
							grp_join.setVisibility(View.GONE);
							grp_join.setEnabled(false);
							group_all.setVisibility(View.VISIBLE);
						}
					} else {
						reqAddGroupWaitting = false;
						grp_exit.setVisibility(View.GONE);
						grp_exit.setEnabled(false);
						grp_join.setVisibility(View.VISIBLE);
						grp_join.setEnabled(true);
						group_all.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					showToastShort(R.string.time_out);
					e.printStackTrace();
				}
				break;
			// Status "1", "2" and "3" each show a different toast. Every rt of 1 leaves the
			// screen, whatever the status. status is read before rt, so a reply with no info
			// object throws and ends in join_fail.
			case HANDLER_WHAT_INTO_GROUP:
				IntoGroupResult intogroup = new IntoGroupResult();
				String response2 = (String) msg.obj;
				Logger.log("TAG", "UpdateGroupInfoActivity.handleMessage: 申请入群返回response=" + response2);
				try {
					intogroup = GsonHelper.getInstance().fromJson(response2, IntoGroupResult.class);
					String status = intogroup.getInfo().getStatus();
					int rt = intogroup.getRt();
					if (rt == 1) {
						if (status.equals("1")) {
							showToastShort(R.string.wait_audit);
						} else if (status.equals("2")) {
							showToastShort(R.string.already_join);
						} else if (status.equals("3")) {
							showToastShort(R.string.refuse_join);
						}
						onBackPressed();
					} else {
						showToastShort(R.string.join_fail);
					}
				} catch (Exception e) {
					showToastShort(R.string.join_fail);
					e.printStackTrace();
				}
				break;
			// Only rt 1 with status "1" clears the group's local messages and chat-list entry,
			// sends both refresh broadcasts and returns to HomeActivity. An rt other than 0 or 1
			// shows nothing.
			case HANDLER_WHAT_OUTOFF_GROUP:
				OutOffGroupResult outOffGroupResult = new OutOffGroupResult();
				String response3 = (String) msg.obj;
				Logger.log("TAG", "UpdateGroupInfoActivity.handleMessage: 退群请求返回结果response=" + response3);
				try {
					outOffGroupResult = GsonHelper.getInstance().fromJson(response3, OutOffGroupResult.class);
					int rt = outOffGroupResult.getRt();
					if (rt == 1) {
						String status = outOffGroupResult.getInfo().getStatus();
						if (status.equals("1")) {
							showToastShort(R.string.exit_success);
							// 删除群聊天记录
							deleteMessageList();
							// -------------------退群之后刷新群列表和聊天列表

							sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
							ChattingListTable.getInstance(getApplicationWhere(), currentUid).deleteByFriendUid(
									grpInfo.getGid());
							sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));
							startExitActivity(HomeActivity.class);
						} else if (status.equals("2")) {
							showToastShort(R.string.cannot_exit);
						}
					} else if (rt == 0) {
						showToastShort(R.string.time_out);
					}
				} catch (Exception e) {
					showToastShort(R.string.time_out);
					e.printStackTrace();
				}
				break;
			// With rt 1, startExitActivity runs after either flag value. Only flag "1" clears
			// local data and broadcasts the refresh.
			case HANDLER_WHAT_DISSOLVE_GROUP:
				DisGroupResult disgroupResult = new DisGroupResult();
				String response4 = (String) msg.obj;
				Logger.log("TAG", "UpdateGroupInfoActivity.handleMessage: 解散群返回=" + response4);
				try {
					disgroupResult = GsonHelper.getInstance().fromJson(response4, DisGroupResult.class);
					int rt = disgroupResult.getRt();
					if (rt == 1) {
						String flag = disgroupResult.getInfo().getFlag();
						if (flag.equals("1")) {
							showToastShort(R.string.group_dismiss_success);
							deleteMessageList();
							// -------------------退群之后刷新群列表和聊天列表

							sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
							ChattingListTable.getInstance(getApplicationWhere(), currentUid).deleteByFriendUid(
									grpInfo.getGid());
							sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));
							startExitActivity(HomeActivity.class);
						} else if (flag.equals("2")) {
							showToastShort(R.string.group_dismiss_fail);
						}
						startExitActivity();
					} else if (rt == 0) {
						showToastShort(R.string.request_data_fail);
					}
				} catch (Exception e) {
					showToastShort(R.string.time_out);
					e.printStackTrace();
				}
				break;
			// On success the stored group row and the chat-list nickname are both rewritten from
			// grpInfo after it takes the pending values.
			case HANDLER_WHAT_UPDATE_GROUP_INFO:
				String response5 = (String) msg.obj;
				Logger.log("TAG", "UpdateGroupInfoActivity.handleMessage: 修改群返回=" + response5);
				try {
					UpdateGroupInfoResult updateGroupResult = GsonHelper.getInstance().fromJson(response5,
							UpdateGroupInfoResult.class);
					int rt = updateGroupResult.getRt();
					// grpInfo takes the new name and mode kept by updateGroupInfo only on success.
					if (rt == 1) {
						grpInfo.setModel(pendingModel);
						grpInfo.setNm(pendingNm);
						showToastShort(R.string.successful_modification);
						sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
						// 修改本地数据库的群名称
						ContactsDatabase.getInstance(getApplicationWhere(),
								getApplicationWhere().getUserInfo().getUid()).updateGroup(grpInfo);
						ChattingListTable.getInstance(getApplicationWhere(), currentUid).updateNickName(
								grpInfo.getGid(), grpInfo.getNm());
					} else if (rt == 0) {
						showToastShort(R.string.modify_not_completed);
					}

				} catch (Exception e) {
					showToastShort(R.string.time_out);
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Runs after every case, including parse failures and unknown codes, so the progress
			// dialog never stays open after a reply.
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		}
	};

	/**
	 * Expects a non-null "grpinfo" extra with non-null model and creator id. For example, a
	 * "GrpInfoNU" of "5" shows "5" followed by the people string; with no extra, the member count
	 * asks the user to tap.
	 */
	private void initData() {
		uid = getString("uid");

		Intent intent = getIntent();
		grpInfo = (GroupListResult) intent.getSerializableExtra("grpinfo");
		isSearch = intent.getBooleanExtra("isSearch", false);
		String numU = intent.getStringExtra("GrpInfoNU");
		tv_group_member.setVisibility(View.VISIBLE);
		if (numU == null) {
			tv_group_member.setText(R.string.click_to_view);
		} else {
			tv_group_member.setText(numU + getResources().getString(R.string.people));
		}
		tv_group_gid.setText(grpInfo.getGid());
		group_master_ID.setText(grpInfo.getCuid());
		// Checks the matching radio button and sets model to the same value, so the first Save
		// comparison sees no change.
		if(grpInfo.getModel().equals("1")){
			mode1.setChecked(true);
			model="1";
		}else if(grpInfo.getModel().equals("2")){
			mode2.setChecked(true);
			model="2";
		}else if(grpInfo.getModel().equals("3")){
			mode3.setChecked(true);
			model="3";
		}
		// Only the creator, whose uid equals the group's cuid, can edit the name, mode and avatar
		// or see Save and the member entry.
		if (grpInfo.getCuid().equals(uid)) {
			modeLayout.setVisibility(View.VISIBLE);
			group_name.setEnabled(true);
			mode1.setEnabled(true);
			mode2.setEnabled(true);
			mode3.setEnabled(true);
			rl_group_photo.setEnabled(true);
			setRightVisibility(true);
			group_all.setVisibility(View.VISIBLE);
		} else {
			modeLayout.setVisibility(View.GONE);
			group_name.setEnabled(false);
			mode1.setEnabled(false);
			mode2.setEnabled(false);
			mode3.setEnabled(false);
			rl_group_photo.setEnabled(false);
			setRightVisibility(false);
			group_all.setVisibility(View.GONE);
		}
		if (grpInfo.getAvatar() == null || grpInfo.getAvatar().equals("")) {
			civ_group_photo.setImageResource(R.drawable.defult_small_photo);
		} else {
			logInfo(TAG, "群头像展示yyyyy" + grpInfo.getAvatar());
			ImageLoaderHelper.getInstance().displayImage(grpInfo.getAvatar(), civ_group_photo);
		}
		// The stored name is encoded, so it is decoded through TranscodeUtils before display.
		group_name.setText(TranscodeUtils.getInstance().decode(grpInfo.getNm()));
		groupinfo = new GroupInfoResquest(uid, grpInfo.getGid());
		getmDialogUtils().setMessage(R.string.dialog_getting_group_info_hint);
		// The dialog stays up until the handler's HANDLER_WHAT_GET_GROUP_INFO case closes it.
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "groupinfo", groupinfo, handler,
				HANDLER_WHAT_GET_GROUP_INFO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after the last character of the name.
		if (group_name.getText().toString().length() > 0) {
			group_name.setSelection(group_name.getText().toString().length());
		}
	}

	/**
	 * 选择相片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logInfo(TAG, "resultCode:" + resultCode);
		// Any cancelled or failed result is ignored. For the camera, the crop panel opens even
		// when data is null.
		if (resultCode == RESULT_OK) {
			Bitmap bit;
			switch (requestCode) {
			case TAKE_BIG_PICTURE:
				showClipView();
				if (data != null) {
					cameraCamera(data);
				}
				break;
			case RESULT_CODE_PICTURE:
				if (data != null) {
					logInfo(TAG, "resultCode:" + resultCode + "   ,requestCode:" + requestCode + "  ,data:"
							+ data.getData());
					showClipView();
					Uri uri = data.getData();
					// Queries the MediaStore DATA column for the picked URI to get a file path;
					// managedQuery leaves the cursor to the activity's lifecycle.
					Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);// 游标
					if (cursor.moveToFirst()) {
						// 获得用户选择的图片的文件路径
						String value = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

						try {
							// Loads a thumbnail no larger than 480 by 800 into the crop layout; a
							// decode failure is only logged.
							bit = ThumbnailUtils2.getInstance().createThumbnail(value, 480, 800);
							if (bit != null) {
								cil_group_newphoto.setImageBitmap(bit);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void cameraCamera(Intent data) {
		FileOutputStream b = null;
		Bitmap bitmap2 = null;
		Bitmap bm = null;
		String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis()) + ".jpg";
		bm = (Bitmap) data.getExtras().get("data");
		// 获取内置SD卡路径
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		// 图片文件路径
		File appDir = new File(sdCardPath + "/myImage/");
		// Creates the folder only when it is not already there; mkdirs also creates missing parent
		// folders.
		if (!appDir.exists() && !appDir.isDirectory()) {
			appDir.mkdirs();
		}
		String filePath = appDir.getPath() + "/" + fileName;
		try {
			b = new FileOutputStream(filePath);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, b);
			bitmap2 = ThumbnailUtils2.getInstance().createThumbnail(filePath, 200, 200);
			if (bitmap2 != null) {
				cil_group_newphoto.setImageBitmap(bitmap2);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup is anchored to the bottom centre of the root view up_group.
		case R.id.rl_group_photo:
			menuWindow = new PhotoPickerPopup(UpdateGroupInfoActivity.this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.up_group), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.group_all:
			Intent intent = new Intent(UpdateGroupInfoActivity.this, GroupDeleteActivity.class);
			intent.putExtra("grpinfo", grpInfo);
			intent.putExtra("uid", uid);
			startEnterActivity(intent);
			break;
		case R.id.grp_exit:
			show_Dialog();
			break;
		case R.id.grp_join:
			// While reqAddGroupWaitting is set, no join request is sent.
			if (reqAddGroupWaitting) {
				showToastShort(R.string.waiting_accept_join);
			} else {
				joinGroup();
			}
			break;
		case R.id.btn_grp_clip:
			updateGroupPhoto();
			// Made focusable again only after a parsed upload reply in updateGroupPhoto's
			// onSuccess.
			btn_grp_clip.setFocusable(false);
			break;
		case R.id.btn_grp_cancel:
			hiddenClipView();
			break;
		// When the screen was not opened from search, HomeActivity is started with a true flag
		// before this screen closes; the crop panel is reset first if it is open.
		case R.id.tv_left:
			if (!isSearch) {
				startExitActivity(HomeActivity.class, true);
			}
			if (isCropImageView) {
				hiddenClipView();
			}
			startExitActivity();
			break;
		case R.id.tv_right:
			// In crop mode the title Save uploads the clipped avatar, the same as btn_grp_clip.
			if (isCropImageView) {
				updateGroupPhoto();

			} else {

				updateGroupInfo();
				btn_grp_clip.setFocusable(false);
			}

			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == mode1.getId()) {
			model = "1";
		} else if (checkedId == mode2.getId()) {
			model = "2";
		} else if (checkedId == mode3.getId()) {
			model = "3";
		}
		if (grpInfo.getNm().equals(
				TranscodeUtils.getInstance().decodeSecond(grpInfo.getNm(), group_name.getText().toString().trim()))
				&& grpInfo.getModel().equals(model)) {
			setRightEnabled(false);
		} else {
			setRightEnabled(true);
		}

	}

	/**
	 * 加入群
	 */

	private void joinGroup() {
		long time = System.currentTimeMillis() - getLong(grpInfo.getGid());
		if (time < 3000) {
			return;
		}
		putLong(grpInfo.getGid(), System.currentTimeMillis());
		InToGroup intogroup = new InToGroup();
		intogroup.setUid(uid);
		intogroup.setGroupid(grpInfo.getGid());
		getmDialogUtils().setMessage(R.string.dialog_is_applying_to_join_group_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "intogroup", intogroup, handler,
				HANDLER_WHAT_INTO_GROUP);
	}

	/**
	 * 退出群
	 */
	private void exitGroup() {
		OutOffGroup outoffgroup = new OutOffGroup();
		outoffgroup.setUid(uid);
		outoffgroup.setGroupid(grpInfo.getGid());
		getmDialogUtils().setMessage(R.string.dialog_pending_exit_group_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "outoffgroup", outoffgroup, handler,
				HANDLER_WHAT_OUTOFF_GROUP);

	}

	/**
	 * Loads every local message of the group. Only messages from other users of type file, gif,
	 * pic or audio have their attached files deleted; the user's own messages and text messages
	 * keep their files. All rows are then deleted by the first message's group id, and the
	 * chat-list entry is removed. A null or empty list does nothing.
	 */
	private void deleteMessageList() {

		ArrayList<GroupMessageInfo> list = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid)
				.getAllMessages(grpInfo.getGid());
		if (isNull(list) || list.size() <= 0) {

		} else {
			for (GroupMessageInfo info : list) {
				if (info.getFromId().equals(((WhereApplication) getApplication()).getUserInfo().getUid()))
					;
				else if ("txt".equals(info.getMsgType()) || "txtf".equals(info.getMsgType()))
					;
				else if ("file".equals(info.getMsgType()) || "gif".equals(info.getMsgType())
						|| "pic".equals(info.getMsgType()) || "audio".equals(info.getMsgType())) {
					MessageFileCleaner.getInstance().deleteMessageFile(info);
				}

			}
			OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).deleteByGroupId(
					(list.get(0)).getGroupid());
			ChattingListTable.getInstance(getApplicationWhere(), currentUid).deleteByFriendUid(grpInfo.getGid());
			sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));
		}
	}

	/**
	 * 解散群
	 */
	private void dismissGroup() {
		DisGroupRequest disgroup = new DisGroupRequest();
		DisGroupInfo discroupinfo = new DisGroupInfo();
		discroupinfo.setGroupid(grpInfo.getGid());
		discroupinfo.setModel(grpInfo.getModel());
		discroupinfo.setNm(grpInfo.getNm());
		logInfo(TAG, "" + grpInfo.getGid());
		disgroup.setUid(uid);
		disgroup.setGpinfo(discroupinfo);
		getmDialogUtils().setMessage(R.string.dialog_is_the_group_disbanded_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "disgroup", disgroup, handler,
				HANDLER_WHAT_DISSOLVE_GROUP);
	}

	/**
	 * 修改群名称
	 */
	private void updateGroupInfo() {
		String name = group_name.getText().toString().trim();
		String nn = TranscodeUtils.getInstance().decodeSecond(grpInfo.getNm(), name);
		// Checks the untrimmed EditText length against 1 to 8. For example, nine characters, or
		// "abcdefgh" plus a trailing space, only shows the length toast.
		if (group_name.length() < 1 || group_name.length() > 8) {
			showToastShort(R.string.group_name_can_not_be_more_than_eight);
		} else {
			UpdateGroupInfoRequest updateGroupRequest = new UpdateGroupInfoRequest();
			UpdateGroupInfo info = new UpdateGroupInfo();
			if (grpInfo.getNm().equals(nn)&&grpInfo.getModel().equals(model)) {
				showToastShort(R.string.no_content_can_be_modified);
			} else {
				// The new name and mode are kept aside and copied into grpInfo only when the
				// server accepts the change, so the update handler can write them to the local
				// database and chat list.
				pendingModel = model;
				pendingNm = nn;
				info.setModel(model);
				info.setName(nn);
				updateGroupRequest.setUid(uid);
				updateGroupRequest.setGid(grpInfo.getGid());
				updateGroupRequest.setGinfo(info);
				getmDialogUtils().setMessage(R.string.dialog_updating_group_hint);
				getmDialogUtils().show();
				VolleyUtils.getInstance().request(getApplicationWhere(), "updategroupinfo",
						updateGroupRequest, handler, HANDLER_WHAT_UPDATE_GROUP_INFO);
			}
		}

	}

	/**
	 * 把剪裁后的图片上传给服务器
	 */
	private void updateGroupPhoto() {

		Bitmap bitmap = cil_group_newphoto.clip();
		String path = getExternalCacheDir().getAbsolutePath() + "/avatar";
		boolean ifSave = BitmapSaver.saveBitmap(bitmap, path, "new_avatar");
		bitmap.recycle();
		if (ifSave) {
			RequestParams params = new RequestParams();
			// 上传图片到服务器
			params.put("f", "updategroupavatar");
			// The request fields are sent as a JSON string encrypted by RsaUtil, together with the
			// function name "updategroupavatar". The image file goes in the "avatar" part,
			// matching fkeyname.
			params.put("p", RsaUtil.encrypt("{\"uid\":\"" + uid + "\",\"groupid\":\"" + grpInfo.getGid()
					+ "\",\"fkeyname\":\"avatar\"}"));
			try {
				params.put("avatar", new File(path + "/new_avatar" + ".jpg"));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
			getmDialogUtils().setMessage(R.string.dialog_updata_group_avatar_hint);
			getmDialogUtils().show();
			HttpHelper.getInstance().postRequest(params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (!isNull(getmDialogUtils())) {
						getmDialogUtils().dismiss();
					}
					String result = new String(responseBody);
					try {
						// A body of exactly "9999" shows the no-network toast and returns early,
						// which leaves the crop panel open.
						if ("9999".equals(result)) {
							showToastShort(R.string.no_internet);
							return;
						} else {
							UpdateGroupAvatarResult res = GsonHelper.getInstance().fromJson(result,
									UpdateGroupAvatarResult.class);
							int rt = res.getRt();
							logInfo(TAG, "是否能获取图片信息" + rt);
							if (rt == 1) {
								// The avatar URL is stored only after a successful upload.
								grpInfo.setAvatar(res.getInfo().getAvatarurl());
								// Clears both ImageLoader caches before the reload, so
								// civ_group_photo fetches the new image instead of a cached copy.
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().clearDiskCache();
								ImageLoaderHelper.getInstance().displayImage(grpInfo.getAvatar(), civ_group_photo);
								setRightVisibility(true);
								setRightEnabled(true);
								sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
							} else {
								showToastShort(R.string.uploadfailure);
							}
							logInfo(TAG, "是否能获取图片信息" + result);
						}
					} catch (Exception e) {
						showToastShort(R.string.time_out);
						e.printStackTrace();
						return;
					}
					// Reached for any parsed rt, success or not; only a parse exception keeps the
					// crop panel open.
					btn_grp_clip.setFocusable(true);
					hiddenClipView();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToastShort(R.string.uploadfailure);
					if (!isNull(getmDialogUtils())) {
						getmDialogUtils().dismiss();
					}
				}
			});

		}
	}

	/**
	 * 隐藏剪贴面板
	 */
	private void hiddenClipView() {
		String name = group_name.getText().toString().trim();
		String nn = TranscodeUtils.getInstance().decodeSecond(grpInfo.getNm(), name);
		if (grpInfo.getNm().equals(nn)&&grpInfo.getModel().equals(model)) {
			setRightEnabled(false);
		} else {
			setRightEnabled(true);
		}
		group_info.setVisibility(View.VISIBLE);
		rl_cil.setVisibility(View.GONE);
		isCropImageView = false;
		setTitle(R.string.up_group_info);
		setRightText(R.string.group_save);
	}

	/**
	 * 显示剪贴面板
	 */
	private void showClipView() {
		setRightText(R.string.group_save);
		isCropImageView = true;
		group_info.setVisibility(View.GONE);
		setTitle(R.string.btn_userphoto_crop);
		rl_cil.setVisibility(View.VISIBLE);
		setRightEnabled(true);
	}

	/**
	 * The dialog is built once; its title and message come from the creator check made the first
	 * time. Confirm dissolves the group for the creator and leaves it for anyone else. It then
	 * closes the screen at once, while the reply is still handled by the handler.
	 */
	private void show_Dialog() {
		final boolean isDismiss = grpInfo.getCuid().equals(uid);
		if (isNull(exitDialog)) {
			exitDialog = new PromptDialog(UpdateGroupInfoActivity.this, isDismiss ? R.string.dialog_dismiss_grp_title
					: R.string.dialog_remove_grp_title, isDismiss ? R.string.dialog_dismiss_grp_messgae
					: R.string.dialog_remove_grp_messgae, R.string.dialog_ok, R.string.dialog_cancal);
			exitDialog.setListener(new PromptDialog.PromptListener() {
				@Override
				public void onConfirm() {
					if (grpInfo.getCuid().equals(uid)) {
						dismissGroup();
						exitDialog.dismiss();
					} else {
						exitGroup();
						exitDialog.dismiss();
					}
					startExitActivity();
				}

				@Override
				public void onCancel() {

				}
			});
		}
		exitDialog.show();
	}

	/**
	 * Registered on the progress dialog in onCreate; it does nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Dismisses the popup before acting. The camera opens only when external storage is mounted,
	 * since cameraCamera writes its file there. The gallery picks from external images.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可用,存储照片文件
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent1, TAKE_BIG_PICTURE);
				}
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_CODE_PICTURE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void afterTextChanged(Editable s) {
		if (!"".equals(s) && !Validator.isAlphanumericOrChinese(s.toString())) {
			s.delete(s.length() - 1, s.length());
			if (s.length() > 8) {
				showToastShort(R.string.group_name_can_not_be_more_than_eight);
			}
		}
		if (grpInfo.getNm().equals(
				TranscodeUtils.getInstance().decodeSecond(grpInfo.getNm(), group_name.getText().toString().trim()))
				&& grpInfo.getModel().equals(model)) {
			setRightEnabled(false);
		} else {
			setRightEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
