/*
 * Shows another user's request to join a group and lets the current user accept or refuse it. On
 * creation it reads the requester uid, group id, group name and system-message id from the
 * launching Intent. It then shows a progress dialog and calls getuinfo, and the reply fills the
 * requester's photo, name, id and registration time. Agree or refuse sends acceptintogroup with
 * agree set to "1" or "0". One Handler takes all three replies by their what code, records the
 * outcome in SysMessageTable under the stored message id, and dismisses the dialog.
 */
package com.drateria.locationmanager.chat.systemmessage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;
import com.drateria.locationmanager.chat.bean.OutOffGroupResult;
import com.drateria.locationmanager.chat.bean.ReqAddToGroup;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinInGroupActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener {

	@ViewInject(R.id.iv_pushprocess_user_photo)
	private CircleImageView iv_pushprocess_user_photo;
	@ViewInject(R.id.tv_pushprocess_user_name)
	private TextView tv_pushprocess_user_name;
	@ViewInject(R.id.tv_pushprocess_user_id)
	private TextView tv_pushprocess_user_id;
	@ViewInject(R.id.tv_pushprocess_user_regtime)
	private TextView tv_pushprocess_user_regtime;
	@ViewInject(R.id.ll_addfrd_push_agree)
	private View ll_addfrd_push_agree;
	@ViewInject(R.id.ll_addfrd_push_refuse)
	private View ll_addfrd_push_refuse;
	@ViewInject(R.id.tv_agree)
	private TextView tv_agree;

	/**
	 * Requester uid from the "frdUid" extra. It is sent as "who" to getuinfo and as requid to
	 * acceptintogroup, and it is shown as the displayed user id.
	 */
	private String frduid;
	private String groupid;
	private String groupname;
	/**
	 * Row id of the system message this screen handles. updateSysMessageHandleResultState writes
	 * the outcome against it.
	 */
	private String id;
	
	
	/**
	 * These what codes are passed with each request so handleMessage can tell the replies apart.
	 * Each of the three must stay distinct.
	 */
	private static final int HANDLER_WHAT_GET_FRIEND_INFO = 1;
	private static final int HANDLER_WHAT_ACCEPT_FRIEND = 0;
	private static final int HANDLER_WHAT_REFUSE_FRIEND = 2;
	

	@Override
	protected void initTitle() {
		setTitle(R.string.intogroup_push_title);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle Instance) {
		super.onCreate(Instance);
		setContentView(R.layout.activity_addfrd_push_process);
		ViewUtils.inject(this);
		init(this);
		// initDialogUtils must run before the listener is set and before initData, because both
		// use getmDialogUtils().
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
		initData();
		setListener();
		setSwipeBackEnable(true);

	}

	private void initData() {
		// The layout is shared with the friend-request screen, so the agree label is replaced with
		// the join-specific text.
		tv_agree.setText(R.string.accpect_join);
		
		Intent intent = getIntent();
		frduid = intent.getStringExtra("frdUid");
		groupid = intent.getStringExtra("groupid");
		groupname = intent.getStringExtra("groupname");
		id = intent.getStringExtra("id");
		// The uid and who values are concatenated unquoted. For example, uid 42 and frduid "77"
		// give {"uid":42,"who":77}, and a missing frdUid extra gives "who":null.
		String param = "{\"uid\":" + ((WhereApplication) getApplication()).getUserInfo().getUid() + ",\"who\":" + frduid + "}";
		i(TAG, "获取用户信息P参数:" + param);
		getmDialogUtils().setMessage(R.string.dialog_getting_buddy_information_hint);
		// The dialog stays up until handleMessage dismisses it after the reply.
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "getuinfo", param, handler, HANDLER_WHAT_GET_FRIEND_INFO);
	}

	private void setListener() {
		ll_addfrd_push_agree.setOnClickListener(this);
		ll_addfrd_push_refuse.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// This placeholder is replaced by the parsed reply. If Gson yields null, getRt throws,
			// and the catch shows a server error.
			OutOffGroupResult other = new OutOffGroupResult();
			String result = null;
			int rt;
			switch (msg.what) {
			case HANDLER_WHAT_ACCEPT_FRIEND:
				result = (String) msg.obj;
				Logger.debug("TAG", "JoinInGroupActivity.handleMessage: 同意加入, agree=" + result);
				try {
					other = GsonHelper.getInstance().fromJson(result, OutOffGroupResult.class);
					rt = other.getRt();
					// Only rt 1 updates the message, broadcasts refreshgrp and exits. Any other rt
					// just closes the dialog and leaves the screen open with no toast.
					if(1 == rt){
						showToastShort(R.string.accpect_frd_req);
						sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
						updateSysMessageHandleResultState(1);
						startExitActivity();
					}
				} catch (Exception e) {
					showToastShort(R.string.server_error);
					e.printStackTrace();
				}
				
				break;
			case HANDLER_WHAT_REFUSE_FRIEND:
				result = (String) msg.obj;
				Logger.debug("TAG", "JoinInGroupActivity.handleMessage: 拒绝加入,refused="+result);
				// An empty reply is treated as a completed refusal, and the message is marked -2
				// without parsing.
				if (isNull(result)){
					showToastShort(R.string.refuse);
					updateSysMessageHandleResultState(-2);
				}else {
					try {
						other = GsonHelper.getInstance().fromJson(result, OutOffGroupResult.class);
						rt = other.getRt();
						if (1 == rt){
							showToastShort(R.string.refuse);
							updateSysMessageHandleResultState(-2);
						}
						
					} catch (Exception e) {
						showToastShort(R.string.server_error);
						e.printStackTrace();
					}
				}
				
				// The screen exits after every refuse reply, whether it succeeded, failed or
				// threw.
				startExitActivity();
				break;
			case HANDLER_WHAT_GET_FRIEND_INFO:
				result = (String) msg.obj;
				Logger.debug("TAG", "JoinInGroupActivity.handleMessage: 获取好友信息:"+result);
				parseGetUinfoRes(result);
				break;

			default:
				break;
			}
			// This runs after every branch, so each reply closes whatever progress dialog is
			// showing.
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		Logger.debug("TAG", "JoinInGroupActivity.onClick: ");
		ReqAddToGroup request = new ReqAddToGroup();
		switch (v.getId()) {
		case R.id.ll_addfrd_push_agree:
			responseFriendIntoGroup(true);
			
			break;
		// This case has no break, so it also runs the tv_left branch. The exit to HomeActivity
		// starts right after the refuse request is sent.
		case R.id.ll_addfrd_push_refuse:
			responseFriendIntoGroup(false);
			// 拒绝后同样返回首页
		case R.id.tv_left:
			startExitActivity(HomeActivity.class, true);
			break;

		default:
			break;
		}
	}

	private void responseFriendIntoGroup(boolean agree) {
		ReqAddToGroup request;
		request = new ReqAddToGroup();
		// The server takes agree as the string "1" for accept or "0" for refuse.
		request.setAgree((agree) ? "1" : "0");
		request.setGroupid(groupid);
		request.setUid(currentUid);
		request.setRequid(frduid);
		Logger.debug("TAG", "JoinInGroupActivity.onClick: 拒绝加入="+request);
		getmDialogUtils().setMessage((agree) ? R.string.dialog_agree_to_add_as_a_friend_hint : R.string.dialog_refusing_to_join_the_group_hint);
		getmDialogUtils().show();
		// The boolean picks both the dialog text and the what code, and that code routes the reply
		// to the accept or refuse branch.
		VolleyUtils.getInstance().request(getApplicationWhere(), "acceptintogroup", request, handler, (agree) ? HANDLER_WHAT_ACCEPT_FRIEND : HANDLER_WHAT_REFUSE_FRIEND);
	}

	/**
	 * 解析获取用户信息服务的返回
	 */
	private void parseGetUinfoRes(String res) {
		i(TAG, "获取用户信息服务器返回 json串:" + res);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(res);
			// A reply without rt, info or one of the read fields throws JSONException. Here that
			// exception is only logged, with no toast.
			int rt = jsonObject.getInt("rt");
			if (1 == rt) {
				String avatar,phonenum,uname;
				long intime;
				jsonObject = jsonObject.getJSONObject("info");
				avatar = jsonObject.getString("avatar");
				if(null != jsonObject.getString("coverpic") && jsonObject.getString("coverpic") != ""){
				}
				intime = jsonObject.getLong("intime");
				phonenum = jsonObject.getString("phonenum");
				uname = jsonObject.getString("uname");
				GetUinfoRes bean = new GetUinfoRes(frduid,avatar,"",intime,phonenum,uname);
				// The title becomes the join string followed by the group name after
				// TranscodeUtils decoding.
				setTitle(getResources().getString(R.string.join) + TranscodeUtils.getInstance().decode(groupname));
				tv_pushprocess_user_name.setText(bean.getUname());
				ImageLoaderHelper.getInstance().displayImage(bean.getAvatar(), iv_pushprocess_user_photo);
				tv_pushprocess_user_id.setText(bean.getUid());
				// intime is read as seconds and scaled to milliseconds. For example, 1500000000
				// becomes 1500000000000 before formatMinute.
				tv_pushprocess_user_regtime.setText(DateFormatter.getInstance().formatMinute(bean.getIntime() * 1000L));
			} else {
				jsonObject = jsonObject.getJSONObject("msg");
				String msg = jsonObject.getString("txt");
				showToastShort(msg);
			}
		} catch (JSONException e) {
			e(TAG, "json异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新服务器消息处理状态
	 */
	public void updateSysMessageHandleResultState(int handleResult){
		// The outcome is stored in the current user's table for this message id. This screen
		// writes 1 for accepted and -2 for refused.
		SysMessageTable.getInstance((getApplicationWhere()), currentUid).updateHandleResult(id, handleResult);
	}

	/**
	 * Registered on the progress dialog in onCreate. It is empty, so dismissing the dialog
	 * triggers nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

}
