/*
 * Shows another user's friend request and lets the current user accept or refuse it. On creation
 * it reads the requester uid and system-message id from the Intent, shows a progress dialog and
 * calls getuinfo to fill the requester's profile views. Accept sends acceptfrd, and on rt 1 it
 * marks the message 1, requests location authorization, broadcasts refreshfrd and exits. Refuse
 * makes no server call: it marks the message -1 locally and exits. One Handler routes replies by
 * what code and dismisses the dialog after each.
 */
package com.drateria.locationmanager.chat.systemmessage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.location.parser.LocAuthRequester;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddFriendActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener {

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

	/**
	 * Requester uid from the "frdUid" extra. It is used as "who" in both requests, shown as the
	 * user id, and passed to LocAuthRequester.
	 */
	private String frduid;
	/**
	 * System message row id whose handle result is updated on accept or refuse.
	 */
	private String id;
	
	/**
	 * The what codes tie each request to its branch in handleMessage and must differ.
	 */
	private static final int HANDLER_WHAT_GET_FRIENT_INFO = 1;
	private static final int HANDLER_WHAT_ACCEPT_JOIN_FRIEND = 0;
	@Override
	protected void initTitle() {
		setTitle(R.string.addfrd_push_title);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle Instance) {
		super.onCreate(Instance);
		setContentView(R.layout.activity_addfrd_push_process);
		ViewUtils.inject(this);
		init(this);
		initDialogUtils(this);
		// initDialogUtils must precede this call and initData, which both rely on
		// getmDialogUtils().
		getmDialogUtils().setOnDismissListener(this);
		initData();
		initListener();
		setSwipeBackEnable(true);

	}
	private void initData() {
		frduid = getIntent().getStringExtra("frdUid");
		id = getIntent().getStringExtra("id");
		// This builds unquoted JSON. For example, uid 42 and frduid "77" give {"uid":42,"who":77}.
		String param = "{\"uid\":" + ((WhereApplication) getApplication()).getUserInfo().getUid() + ",\"who\":" + frduid + "}";
		i(TAG, "获取用户信息P参数:" + param);
		getmDialogUtils().setMessage(R.string.dialog_getting_buddy_information_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "getuinfo", param, handler, HANDLER_WHAT_GET_FRIENT_INFO);
	}

	private void initListener() {
		ll_addfrd_push_agree.setOnClickListener(this);
		ll_addfrd_push_refuse.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			String result;
			switch (msg.what) {
			case HANDLER_WHAT_ACCEPT_JOIN_FRIEND:
				result = (String) msg.obj;
				i(TAG, "接受好友请求:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int rt = jsonObject.getInt("rt");
					// On success, the message is marked before the authorization request and
					// broadcast, and then the screen exits.
					if (1 == rt) {
						updateSysMessageHandleResultState(1);
						showToastShort(R.string.add_success);
						// Follows acceptance with a location authorization request. It passes
						// frduid and then the current uid, with "yes" and "user".
						LocAuthRequester.requestAuthorization(getApplicationWhere(), frduid, ((WhereApplication) getApplication()).getUserInfo().getUid(), "yes", "user");
						sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshfrd"));
						startExitActivity();
					} else {
						jsonObject = jsonObject.getJSONObject("msg");
						String msg0 = jsonObject.getString("txt");
						showToastShort(msg0);
					}
				} catch (JSONException e) {
					e(TAG, "json错误");
					showToastShort(R.string.server_error);
					e.printStackTrace();
				}
				break;
			case HANDLER_WHAT_GET_FRIENT_INFO:
				result = (String) msg.obj;
				parseGetUinfoRes(result);
				break;

			default:
				break;
			}
			// This runs after every branch, so any reply closes the progress dialog.
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		String param;
		switch (v.getId()) {
		case R.id.ll_addfrd_push_agree:
			// acceptfrd takes the same {"uid":…,"who":…} body as getuinfo.
			param = "{\"uid\":" + ((WhereApplication) getApplication()).getUserInfo().getUid() + ",\"who\":" + frduid + "}";
			i(TAG, "接受好友请求P参数:" + param);
			getmDialogUtils().setMessage(R.string.dialog_agree_to_add_as_a_friend_hint);
			getmDialogUtils().show();
			VolleyUtils.getInstance().request(getApplicationWhere(), "acceptfrd", param, handler, HANDLER_WHAT_ACCEPT_JOIN_FRIEND);
			break;
		case R.id.ll_addfrd_push_refuse:
			// Refusing is local only: no request is sent, and the message is marked -1, unlike the
			// -2 the group screen writes.
			updateSysMessageHandleResultState(-1);
			startExitActivity();
			break;
		case R.id.tv_left:
			// The back button leaves the message unmarked.
			startExitActivity();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 更新服务器消息处理状态
	 */
	public void updateSysMessageHandleResultState(int handleResult){
		// Writes to the table for the current uid. This screen stores 1 for accepted and -1 for
		// refused.
		SysMessageTable.getInstance((getApplicationWhere()), currentUid).updateHandleResult(id, handleResult);
	}
	
	/**
	 * 解析获取用户信息服务的返回
	 */
	private void parseGetUinfoRes(String res) {
		i(TAG, "获取用户信息服务器返回 json串:" + res);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(res);
			int rt = jsonObject.getInt("rt");
			if (1 == rt) {
				String avatar,phonenum,uname;
				long intime;
				jsonObject = jsonObject.getJSONObject("info");
				avatar = jsonObject.getString("avatar");
				if(null != jsonObject.getString("coverpic") && jsonObject.getString("coverpic") != ""){
				}
				// intime is in seconds. The display multiplies by 1000, so 1500000000 is formatted
				// as 1500000000000 ms.
				intime = jsonObject.getLong("intime");
				phonenum = jsonObject.getString("phonenum");
				uname = jsonObject.getString("uname");
				GetUinfoRes bean = new GetUinfoRes(frduid,avatar,"",intime,phonenum,uname);
				tv_pushprocess_user_name.setText(bean.getUname());
				ImageLoaderHelper.getInstance().displayImage(bean.getAvatar(), iv_pushprocess_user_photo);
				tv_pushprocess_user_id.setText(bean.getUid());
				tv_pushprocess_user_regtime.setText(DateFormatter.getInstance().formatMinute(bean.getIntime() * 1000L));
			} else {
				// Failure replies are expected to hold msg.txt. Otherwise a server error is
				// shown.
				jsonObject = jsonObject.getJSONObject("msg");
				String msg = jsonObject.getString("txt");
				showToastShort(msg);
			}
		} catch (JSONException e) {
			e(TAG, "json异常");
			showToastShort(R.string.server_error);
			e.printStackTrace();
		}
	}

	/**
	 * The dialog's dismiss listener is empty, so closing the dialog has no effect.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

}
