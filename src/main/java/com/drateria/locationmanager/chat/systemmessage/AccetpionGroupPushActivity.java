/*
 * Screen that shows a pushed invitation to join a group and sends the user's answer. initData
 * fills read-only views from the intent extras. The accept and cancel buttons each send a
 * "reqaddtogroup" request with agree "1" or "0" while a progress dialog shows. The handler parses
 * the reply, shows a toast, records the outcome on the matching system message through
 * SysMessageTable, closes the screen and dismisses the dialog. initGroupData can fill the same
 * views, plus member count and join mode, from a full group-info JSON response.
 */
package com.drateria.locationmanager.chat.systemmessage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.bean.GroupAllResult;
import com.drateria.locationmanager.chat.bean.GroupInfoResult;
import com.drateria.locationmanager.chat.bean.OutOffGroupResult;
import com.drateria.locationmanager.chat.bean.RequstAddToGroupRequest;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/** 邀请入群推送 */

@SuppressLint("HandlerLeak")
public class AccetpionGroupPushActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener {

	@ViewInject(R.id.grp_join)
	private Button grp_accept;

	@ViewInject(R.id.master_name)
	private TextView master_name;

	@ViewInject(R.id.group_master_ID)
	private TextView group_master_ID;

	@ViewInject(R.id.tv_group_nm)
	private EditText group_name;

	@ViewInject(R.id.tv_group_gid)
	private TextView tv_group_gid;

	@ViewInject(R.id.tv_group_member)
	private TextView tv_group_member;

	@ViewInject(R.id.civ_group_photo)
	private CircleImageView civ_group_photo;

	@ViewInject(R.id.layout_mode_group)
	private LinearLayout modelGroup;

	@ViewInject(R.id.mode1)
	private RadioButton mode1;

	@ViewInject(R.id.mode2)
	private RadioButton mode2;

	@ViewInject(R.id.mode3)
	private RadioButton mode3;

	@ViewInject(R.id.ll_cancal)
	private LinearLayout ll_cancal;

	@ViewInject(R.id.bt_cancal)
	private Button bt_cancal;

	@ViewInject(R.id.group_all)
	private LinearLayout ll_group_all;

	private String uid;
	private String groupid;
	private String requid; // 发送者ID

	/**
	 * Row id of the system message for this invitation, read from the "id" extra; used when saving
	 * the handle result.
	 */
	private String id;

	/**
	 * Passed to VolleyUtils as the message code, so the handler can tell an accept reply from a
	 * reject reply.
	 */
	private static final int HANDLER_WHAT_ACCEPT_INTO_GROUP = 1;
	private static final int HANDLER_WHAT_REJICT_JOIN_GROUP = 3;

	@Override
	protected void initTitle() {
		setLeft(true, R.drawable.selector_btn_back, R.string.back); // 标题左侧按钮
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_group);
		// Runs after setContentView so the annotated fields can be found, and before initData and
		// setListener, which use them.
		ViewUtils.inject(this);
		init(this);
		initData();
		setListener();
		setSwipeBackEnable(true);

		// The dialog helper is set up here, before any click can use it.
		this.initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
	}

	/**
	 * 监听
	 */
	private void setListener() {
		grp_accept.setOnClickListener(this);
		bt_cancal.setOnClickListener(this);
		// The join-mode radios and the member section stay hidden on this screen; initData also
		// disables the radios.
		modelGroup.setVisibility(View.GONE);
		ll_group_all.setVisibility(View.GONE);
	}

	/**
	 * 页面初始化
	 */
	private void initData() {

		setTitle(R.string.group_invitation_title);
		master_name.setText(R.string.invite_people);
		group_name.setEnabled(false);
		grp_accept.setVisibility(View.VISIBLE);
		grp_accept.setText(R.string.accept_the_invitation);
		ll_cancal.setVisibility(View.VISIBLE);
		group_name.setEnabled(false);
		mode1.setEnabled(false);
		mode2.setEnabled(false);
		mode3.setEnabled(false);
		// The invitee is the logged-in user; frdUid is the inviter and is shown in the master ID
		// field.
		uid = ((WhereApplication) (getApplication())).getUserInfo().getUid();
		Intent intent = getIntent();
		requid = intent.getStringExtra("frdUid");
		groupid = intent.getStringExtra("groupid");
		String groupname = intent.getStringExtra("groupname");
		id = intent.getStringExtra("id");
		String groupavater = intent.getStringExtra("avatar");
		// The group name extra is run through TranscodeUtils decode before it is shown, both in
		// the disabled name field and in the title.
		group_name.setText(TranscodeUtils.getInstance().decode(groupname));
		setTitle(getResources().getString(R.string.invitation_to_join_group) + TranscodeUtils.getInstance().decode(groupname));
		tv_group_gid.setText(groupid);
		ImageLoaderHelper.getInstance().displayImage(groupavater, civ_group_photo);
		group_master_ID.setText(requid);
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			startExitActivity();
			break;
		case R.id.grp_join:
			// Accept sends agree "1" for the current user and group; the reply arrives in the
			// handler as HANDLER_WHAT_ACCEPT_INTO_GROUP.
			RequstAddToGroupRequest bean = new RequstAddToGroupRequest();
			bean.setAgree("1");
			bean.setGroupid(groupid);
			bean.setUid(uid);
			getmDialogUtils().showHintOnly(R.string.dialog_joining_group_hint);
			getmDialogUtils().show();
			VolleyUtils.getInstance().request(getApplicationWhere(), "reqaddtogroup", bean, handler, HANDLER_WHAT_ACCEPT_INTO_GROUP);

			break;
		case R.id.bt_cancal:
			refusedJoinGroup();

			break;

		default:
			break;
		}
	}

	private void refusedJoinGroup() {
		RequstAddToGroupRequest bean = new RequstAddToGroupRequest();
		bean.setAgree("0");
		bean.setGroupid(groupid);
		bean.setUid(uid);
		getmDialogUtils().showHintOnly(R.string.dialog_refusing_to_join_the_group_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "reqaddtogroup", bean, handler, HANDLER_WHAT_REJICT_JOIN_GROUP);

	}

	/**
	 * Created on the main thread without a Looper argument, so replies are handled on the UI
	 * thread; msg.obj is read as the raw JSON string.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			OutOffGroupResult result;
			switch (msg.what) {
			case HANDLER_WHAT_ACCEPT_INTO_GROUP:
				String agree = (String) msg.obj;
				Logger.debug("TAG", "AccetpionGroupPushActivity.handleMessage: agere,result=" + agree);
				try {
					// There is no empty check here, unlike the reject branch: a null or unparsable
					// reply lands in the catch, shows a timeout toast and leaves the message state
					// unchanged.
					result = GsonHelper.getInstance().fromJson(agree, OutOffGroupResult.class);
					if (result.getRt() == 1) {
						sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
						showToastShort(R.string.accept_invite);
						updateHandleResultSysMessageState(1);
					} else {
						// 群组应答————已经成员判断
						if ("90001".equals(result.getMsg().getCode())) {
							// Code 90001 is handled like success: the group list is refreshed and
							// the message is marked 1, with the server's text as the toast; any
							// other code marks it -1.
							sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
							showToastShort(result.getMsg().getTxt());
							updateHandleResultSysMessageState(1);
						} else {
							showToastShort(result.getMsg().getTxt());
							updateHandleResultSysMessageState(-1);
						}
					}
				} catch (Exception e) {
					showToastShort(R.string.time_out);
					e.printStackTrace();
				}
				startExitActivity();

				break;

			case HANDLER_WHAT_REJICT_JOIN_GROUP:
				String refused = (String) msg.obj;
				Logger.debug("TAG", "AccetpionGroupPushActivity.handleMessage: refused,result=" + refused);
				// An empty reply to a refusal is taken as success and marks the message -2, the
				// same as rt == 1.
				if (!isNull(refused)) {
					try {
						result = GsonHelper.getInstance().fromJson(refused, OutOffGroupResult.class);
						if (result.getRt() == 1) {
							showToastShort(R.string.reject_invite);
							updateHandleResultSysMessageState(-2);
						} else {
							// 群组应答————已经成员判断
							if ("90001".equals(result.getMsg().getCode())) {
								showToastShort(result.getMsg().getTxt());
								// Code 90001 marks the message 1, not -2, even though the user
								// refused.
								updateHandleResultSysMessageState(1);
							} else {

								showToastShort(result.getMsg().getTxt());
								updateHandleResultSysMessageState(-1);

							}
						}
					} catch (Exception e) {
						showToastShort(R.string.time_out);
						e.printStackTrace();
					}
				} else {

					showToastShort(R.string.reject_invite);
					updateHandleResultSysMessageState(-2);

				}
				// Both replies close the screen whatever the outcome; the dialog is dismissed
				// after the switch.
				startExitActivity();

				break;

			default:
				break;
			}

			// 关闭进度对话框
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		}
	};

	/**
	 * 应答【只改变处理结果】
	 * 
	 * @param handleResult 1 同意，-1 出错，-2 拒绝
	 */
	public void updateHandleResultSysMessageState(int handleResult) {
		// Keyed by currentUid from the base class and the message id; the value returned by the
		// update is only logged.
		SysMessageTable sysMessagTable = SysMessageTable.getInstance(getApplicationWhere(), currentUid);
		long isUpdate = sysMessagTable.updateHandleResult(id, handleResult);
		i(TAG, "身为吗ssssss" + isUpdate);
	}

	/**
	 * 验证信息结果【被邀请者获取群信息】
	 * 
	 * @param response 群信息的 JSON 响应
	 */
	public void initGroupData(String response) {
		GroupAllResult allResult = new GroupAllResult();
		GroupInfoResult list = new GroupInfoResult();
		list.getMaster();
		try {
			// If parsing fails, allResult stays the freshly built object, and its rt decides
			// whether anything is shown.
			allResult = GsonHelper.getInstance().fromJson(response, GroupAllResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (allResult.getRt() == 1) {

			list = allResult.getInfo();
			// The model value picks the join-mode radio below: only "1", "2" or "3" check one, and
			// anything else leaves all unchecked.
			String model = list.getModel();

			ImageLoaderHelper.getInstance().displayImage(list.getAvatar(), civ_group_photo);

			group_name.setText(list.getName());
			tv_group_gid.setText(list.getGroupid());
			group_master_ID.setText(requid);

			// Member count is the size of the member list followed by the 人 suffix, e.g. 5 members
			// show "5人".
			tv_group_member.setText(list.getList().size() + "人");

			// 1为不验证,
			// 2为要被邀请人同意；
			// 3为创建者同意

			if (model.equals("1")) {
				mode1.setChecked(true);
			} else if (model.equals("2")) {
				mode2.setChecked(true);

			} else if (model.equals("3")) {
				mode3.setChecked(true);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

}
