/*
 * Shows one group member's profile, received from GroupDeleteActivity as a GetUinfoRes. Labels
 * differ depending on whether that member is the group creator, the current user, or someone else.
 * Two actions are offered: "addfrd" sends a friend request, shown only when isFrid is false;
 * "removeuser" drops the member from the group, shown only to the creator viewing someone else.
 * Each action shows the progress dialog, and handler parses the reply, shows a toast and, on
 * success, closes the screen. The dialog is set up after initData, which is fine because it is
 * first used on a click.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.bean.UserInfo;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.bean.AddToGroupRequest;
import com.drateria.locationmanager.chat.bean.AddtogroupResult;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员详情
 */

public class GroupInfoActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener {

	/**
	 * These codes pick the branch in handler for each request sent from onClick.
	 */
	private static final int HANDLER_WHAT_REMOVE_GROUP = 1;//移出群组
	private static final int HANDLER_WHAT_ADD_FRIEND = 2;//添加好友
	
	@ViewInject(R.id.civ_frd_photo)
	private CircleImageView civ_frd_photo;
	@ViewInject(R.id.tv_frd_remarkname)
	private TextView tv_frd_remarkname;
	@ViewInject(R.id.tv_frd_nm)
	private TextView tv_frd_nm;
	@ViewInject(R.id.master_name)
	private TextView master_name;
	@ViewInject(R.id.tv_frd_phone)
	private TextView tv_frd_phone;
	@ViewInject(R.id.master_photo)
	private TextView master_photo;
	@ViewInject(R.id.tv_grp_member_uid)
	private TextView tv_grp_member_uid;
	@ViewInject(R.id.master_id)
	private TextView master_id;
	
	@ViewInject(R.id.tv_master)
	private TextView tv_master;
	@ViewInject(R.id.ll_grp_add)
	private LinearLayout ll_grp_add;
	@ViewInject(R.id.ll_frd_delete)
	private LinearLayout ll_frd_delete;
	
	/**
	 * All three fields are set in initData before any click can use them.
	 */
	private GetUinfoRes uinfoRes;
	private GroupListResult grpinfo;
	private String uid;
	
	@Override
	protected void initTitle() {
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grp_member_info);
		ViewUtils.inject(this);
		init(this);
		initData();
		setListener();
		setSwipeBackEnable(true);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
	}


	private void setListener() {
		ll_grp_add.setOnClickListener(this);
		ll_frd_delete.setOnClickListener(this);
	}


	private void initData() {
		// Both extras are required: getExtras() and the casts assume the keys that
		// GroupDeleteActivity puts.
		uinfoRes = (GetUinfoRes) getIntent().getExtras().getSerializable("uindfoRes");//对方信息
		grpinfo = (GroupListResult) getIntent().getExtras().getSerializable("grpinfo");
		uid = getString("uid");
		// Here the flag means the member being shown is the creator, not the viewer.
		boolean isUidInstanceofGroupLeader = uinfoRes.getUid().equals(grpinfo.getCuid());
		
		Logger.debug("TAG", "GroupInfoActivity.initData: uinfo=" + uinfoRes);
		Logger.debug("TAG", "GroupInfoActivity.initData: groupListInfo=" + grpinfo);
		Logger.debug("TAG", "GroupInfoActivity.initData: sp-Uid=" + uid +  ", 当前访问的是否是群主界面？" + isUidInstanceofGroupLeader);
		
		setTitle(uinfoRes.getUname());
		tv_grp_member_uid.setText(uinfoRes.getUid());//账号
		tv_frd_phone.setText(uinfoRes.getPhonenum());//手机
		tv_frd_nm.setText(uinfoRes.getUname());//名字
		// Seconds are turned into milliseconds; the 1000L keeps the product in long arithmetic.
		// For example, 1,500,000,000 becomes 1,500,000,000,000.
		tv_frd_remarkname.setText(DateFormatter.getInstance().formatMinute(uinfoRes.getIntime() * 1000L));//注册时间
		ImageLoaderHelper.getInstance().displayImage(uinfoRes.getAvatar(), civ_frd_photo);

		// The add row is hidden for the viewer's own profile and for existing friends.
		ll_grp_add.setVisibility(isFrid(uinfoRes.getUid()) ? View.GONE : View.VISIBLE);
		// The remove row is visible only when the viewer is the creator and the member is not. For
		// example, viewer creator and member B give !true || false = false, so the row is VISIBLE.
		ll_frd_delete.setVisibility((!(uid.equals(grpinfo.getCuid())) || isUidInstanceofGroupLeader) ? View.GONE : View.VISIBLE);
				
		// Creator labels take priority over self labels, so a creator viewing their own profile
		// sees the creator wording.
		tv_master.setText(isUidInstanceofGroupLeader?R.string.main_group_head : uid.equals(uinfoRes.getUid())?R.string.my_head:R.string.tv_frd_photo);
		master_id.setText(isUidInstanceofGroupLeader ?R.string.main_group_aaccount:uid.equals(uinfoRes.getUid())?R.string.my_aaccount:R.string.grp_member_id);
		master_photo.setText(isUidInstanceofGroupLeader ?R.string.main_group_phonenumber:uid.equals(uinfoRes.getUid())?R.string.my_phonenumber:R.string.frd_photo_num);
		master_name.setText(isUidInstanceofGroupLeader ?R.string.main_group_nickname:uid.equals(uinfoRes.getUid())?R.string.my_nickname:R.string.tv_frd_nm);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			startExitActivity();
			break;
		// Builds a removeuser request for just this member.
		case R.id.ll_frd_delete://踢人
			List<UserInfo> infos = new ArrayList<UserInfo>();
			AddToGroupRequest addtoGroup = new AddToGroupRequest();
			
			addtoGroup.setUid(uid);
			addtoGroup.setGroupid(grpinfo.getGid());
			UserInfo info = new UserInfo();
			info.setUid(uinfoRes.getUid());
			infos.add(info);
			addtoGroup.setUsers(infos);
			
			getmDialogUtils().setMessage(R.string.dialog_removing_group_hint);
			getmDialogUtils().show();
			VolleyUtils.getInstance().request(getApplicationWhere(), "removeuser", addtoGroup, handler, HANDLER_WHAT_REMOVE_GROUP);
			break;
		case R.id.ll_grp_add:{
			// For example, uid 12 and member 34 give {"uid":12,"frduid":34}.
			String Ps = "{\"uid\":"+ uid + ",\"frduid\":" + uinfoRes.getUid() + "}";
			i(TAG, "添加好友 p参数:" + Ps);

			getmDialogUtils().setMessage(R.string.dialog_adding_friends_hint);
			getmDialogUtils().show();
			VolleyUtils.getInstance().request(getApplicationWhere(), "addfrd", Ps, handler, HANDLER_WHAT_ADD_FRIEND);
		}
		default:
			break;
		}
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// After either branch, the dialog shown before the request is dismissed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_REMOVE_GROUP:
			String jsonremover = (String) msg.obj;
			AddtogroupResult result = new AddtogroupResult();
			try {
				// Any exception, including a reply with no info object, shows the time-out toast.
				// Only rt 1 with status 1 closes the screen.
				result = GsonHelper.getInstance().fromJson(jsonremover, AddtogroupResult.class);
				if (result.getRt() == 1) {
					if (result.getInfo().getStatus() == 1) {
						showToastShort(R.string.remove_success);
						startExitActivity();
					} else {
						showToastShort(R.string.remove_failed);
						i(TAG, "操作失败" + result.getInfo().getStatus());
					}
				} else {
					showToastShort(R.string.you_do_not_have_this_permission);
				}
			} catch (Exception e) {
				showToastShort(R.string.time_out);
				e.printStackTrace();
			}
			break;
			case HANDLER_WHAT_ADD_FRIEND:
				String jsonaddfrd = (String) msg.obj;
				parseAddFrdRes(jsonaddfrd);
				break;
			}
		      //dismissDialog
			if(!isNull(getmDialogUtils())){
				getmDialogUtils().dismiss();
			}
			
		};
	};
	
	/**
	 * With rt 1, flag 1 means the request awaits confirmation and flag 2 means the user is already
	 * a friend. Any other flag shows no toast, but the screen closes whenever rt is 1.
	 */
	private void parseAddFrdRes(String jsonStr) {
		i(TAG, "添加好友服务器返回结果:" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			if(1 == json.getInt("rt")){
				JSONObject info = json.getJSONObject("info");
				int flag = info.getInt("flag");
				if(1 == flag){
					showToastShort(R.string.waiting_for_a_friend_to_confirm);//正在等待好友确认
				}else if(2 == flag){
					showToastShort(R.string.the_user_is_already_your_friend);//该用户已是你的好友
				}
				startExitActivity();
				
			}else{
				// On failure the server's text from msg.txt is shown.
				JSONObject msg = json.getJSONObject("msg");
				showToastShort(msg.getString("txt"));
			}
		} catch (JSONException e) {
			e(TAG, "json解析异常");
			e.printStackTrace();
		}
		
	}



	
	/**
	 * 是自己或者是好友时返回true
	 * @param frdUid
	 * @return
	 */
	public boolean isFrid(@NonNull String frdUid){
		// The result starts as true, so the viewer's own uid counts as a friend. Otherwise it is
		// false when the current user's ContactsDatabase has no record for frdUid, or the record
		// has no uid.
		boolean isFriend = true;
		//判断当前用户是否是自己，否，判断是否朋友；是，跳过判断
		if(!frdUid.equals(uid)){
			FriendInfo frdinfo = ContactsDatabase.getInstance(getApplicationWhere(), uid).queryFriend(frdUid);
			Logger.debug("TAG", "GroupInfoActivity.isFrid: frdInfo=" + frdinfo);
			isFriend = (isNull(frdinfo) || isNull(frdinfo.getUid())) ? false : true;
		}
		return isFriend;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
