/*
 * Lists a group's members and lets the group creator remove some of them. initData sends a
 * "groupinfo" request. The handler fills frdlist from the reply and renders it. Tapping a row in
 * view mode sends "getuinfo" for that member, and parseGetUinfoRes then opens GroupInfoActivity.
 * The creator's button switches is_delete and isMasterid into selection mode, and a second press
 * sends "removeuser" for the ticked members. frdlist is shared by the handler, the adapter and
 * both click handlers. Every reply closes the progress dialog that was shown before its request.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.bean.UserInfo;
import com.drateria.locationmanager.chat.adapter.FriendSelectAdapter;
import com.drateria.locationmanager.chat.bean.AddToGroupRequest;
import com.drateria.locationmanager.chat.bean.AddtogroupResult;
import com.drateria.locationmanager.chat.bean.FridInfoResult;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;
import com.drateria.locationmanager.chat.bean.GroupInfoResquest;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.util.VolleyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群成员页面
 */

public class GroupDeleteActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener{
	
	@ViewInject(R.id.add_group_frd)
	private ListView add_group_frd;

	/**
	 * Its text is set in initData and later changed to the finish label. It is shown only when the
	 * current user is the group's creator, so only the creator can reach delete mode.
	 */
	@ViewInject(R.id.bt_submit_add)
	private TextView bt_submit_add;

	// ListView的自定义适配器
	private FriendSelectAdapter adapter;

	// 群成员信息
	private List<FridInfoResult> frdlist = new ArrayList<FridInfoResult>();

	// 选择的成员列表
	private List<FridInfoResult> frdisSelected = new ArrayList<FridInfoResult>();
	// 当前用户的uid
	private String uid;
	// 群组信息
	private GroupListResult GrpInfo;
	// 判断当前人是否是群主
	private boolean isUidInstanceofGroupLeader;

	// 是否处于选择删除成员的模式
	private boolean isMasterid;
	// 0为普通模式，1为删除模式
	private int is_delete = 0;
	/**
	 * Holds the uid of the member tapped last in view mode. The getuinfo reply is parsed without
	 * that uid, so parseGetUinfoRes reads it from here.
	 */
	private String frduid;

	/**
	 * These codes tag each VolleyUtils request and pick the matching branch in handler, so they
	 * must stay distinct.
	 */
	private static final int HANDLER_WHAT_GET_GROUPNUMBER_lIST = 0;//获取群成员列表
	private static final int HANDLER_WHAT_DELETE_GROUPNUMBER = 2;//删除群成员
	protected static final int HANDLER_WHAT_GET_GROUPNUMBER_INFO = 3;//获取群成员信息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Every branch, default included, falls through to the dialog dismissal at the end.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_GET_GROUPNUMBER_lIST://获取群成员列表
				String jsonStr = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(jsonStr);
					// The list is filled only when rt is 1, and entries are appended to whatever
					// frdlist already holds.
					if (json.getInt("rt") == 1) {
						JSONArray infoJSONArray = json.getJSONObject("info").getJSONArray("list");
						for (int i = 0; i < infoJSONArray.length(); i++) {
							FridInfoResult mFridInfo = new FridInfoResult();
							JSONObject friendInfo = infoJSONArray.getJSONObject(i);
							// getString throws when a key is missing, which ends the loop at that
							// entry; members parsed before it stay in the list.
							mFridInfo.setUid(friendInfo.getString("uid"));
							mFridInfo.setAvatar(friendInfo.getString("avatar"));
							mFridInfo.setNm(friendInfo.getString("nm"));
							mFridInfo.setMark(friendInfo.getString("mark"));
							frdlist.add(mFridInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is rendered in view mode whether or not parsing succeeded.
				isMasterid = false;
				notifyData(frdlist, isMasterid);
				isMasterid = false;
				     
				notifyData(frdlist, isMasterid);
				break;
			case HANDLER_WHAT_DELETE_GROUPNUMBER://删除群成员
				String jsonStr2 = (String) msg.obj;
				AddtogroupResult AddtogroupResult = new AddtogroupResult();
				try {
					// Any exception here, including a reply with no info object, ends in the
					// no-internet toast. An rt other than 1 gives the permission toast. With rt 1,
					// only status 1 counts as success.
					AddtogroupResult = GsonHelper.getInstance().fromJson(jsonStr2, AddtogroupResult.class);
					if (AddtogroupResult.getRt() == 1) {
						i(TAG, "操作成功" + AddtogroupResult.getInfo().getStatus());
						if (AddtogroupResult.getInfo().getStatus() == 1) {
							showToastShort(R.string.success);
						} else {
							showToastShort(R.string.fail);
							i(TAG, "操作失败" + AddtogroupResult.getInfo().getStatus());
						}
					} else {
						showToastShort(R.string.you_do_not_have_this_permission);
					}

				} catch (Exception e) {
					showToastShort(R.string.no_internet);
					e.printStackTrace();
				}
				break;
			case HANDLER_WHAT_GET_GROUPNUMBER_INFO://获取群成员信息
				String jsonmsg = (String) msg.obj;
				parseGetUinfoRes(jsonmsg);
				break;
			default:
				break;
			}
			// dismiss Dialog
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		}
	};
	
	
	
	@Override
	protected void initTitle() {
		setTitle(R.string.group_count);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}


	/**
	 * When rt is 1, builds a GetUinfoRes from frduid and the reply and opens GroupInfoActivity.
	 * The keys "uindfoRes" and "grpinfo" must match what GroupInfoActivity.initData reads.
	 */
	private void parseGetUinfoRes(String jsonStr){
		try {
			JSONObject json = new JSONObject(jsonStr);
			if(1 == json.getInt("rt")){
				JSONObject resInfo = json.getJSONObject("info");
				String avatar = resInfo.getString("avatar");
				// coverpic 只做读取，不传给详情页
				if (resInfo.getString("coverpic") != null && resInfo.getString("coverpic") != "") {
				}
				// GroupInfoActivity multiplies this value by 1000 to get milliseconds, so it is
				// treated as seconds.
				long intime = resInfo.getLong("intime");
				String phonenum = resInfo.getString("phonenum");
				String uname = resInfo.getString("uname");
				
				GetUinfoRes getInu = new GetUinfoRes(frduid, avatar, "", intime, phonenum, uname);
				//开启GroupInfo页面
				Intent intent = new Intent(this, GroupInfoActivity.class);
				intent.putExtra("uindfoRes", getInu);
				intent.putExtra("grpinfo", GrpInfo);
				intent.putExtra("uid", uid);
				startEnterActivity(intent);
			}else{
				// On failure the server's own text from msg.txt is shown.
				JSONObject msg = json.getJSONObject("msg");
				showToastShort(msg.getString("txt"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			e(TAG, "json异常");
		}
	}
	
	

	// 更新界面
	public void notifyData(List<FridInfoResult> list, boolean ismasterid) {
		// Each call builds a new adapter over the given list object, so the screen shows the list
		// as it is at the time of the call.
		adapter = new FriendSelectAdapter(getApplicationContext(), list, ismasterid);
		add_group_frd.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtogroup);
		// Views must be injected before anything touches the fields. initDialogUtils must run
		// before initData, because initData shows the dialog.
		ViewUtils.inject(this);
		init(this);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);

		initData();
		setListener();
		setSwipeBackEnable(true);
	}

	private void setListener() {
		bt_submit_add.setOnClickListener(this);
		add_group_frd.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendSelectAdapter.ViewHolder holder = (FriendSelectAdapter.ViewHolder) view.getTag();
		holder.checkBox.toggle();

		// position indexes frdlist directly, which holds because the adapter is always built over
		// frdlist.
		FridInfoResult mFridInfoResult = frdlist.get(position);
		Logger.debug("TAG","GroupDeleteActivity.onItemClick: 当前点击用户信息=" + mFridInfoResult);
		// When true, a tap fetches the member's profile; when false, the tap only ticks or unticks
		// the member for deletion.
		boolean mAddModel = !isMasterid;//true是查看成员信息，false是选择删除成员
		
		Logger.debug("TAG","GroupDeleteActivity.onItemClick: 删除模式是否正常？=" + mAddModel);
		if (mAddModel) {
			frduid = mFridInfoResult.getUid();
			// The ids are inserted unquoted; for example, uid 12 and frduid 34 give
			// {"uid":12,"who":34}.
			String ps = "{\"uid\":" + uid + ",\"who\":" + frduid + "}";
			getmDialogUtils().setMessage(R.string.dialog_getting_groupnumber_info_hint);
			getmDialogUtils().show();
			VolleyUtils.getInstance().request(getApplicationWhere(), "getuinfo",
					ps, handler, HANDLER_WHAT_GET_GROUPNUMBER_INFO);
		} else {
			// The toggle above has flipped the member's flag through the adapter's listener; the
			// redraw shows it.
			i(TAG, "修改之后的" + mFridInfoResult.isSelectd());
			notifyData(frdlist, true);
		}
	}

	private void initData() {
		// 显示头部按钮
		bt_submit_add.setText(R.string.frd_delete);
		// The caller must pass "grpinfo". The creator check compares its cuid with the current
		// uid.
		GrpInfo = (GroupListResult) getIntent().getSerializableExtra("grpinfo");
		uid = getString("uid");
		isUidInstanceofGroupLeader = GrpInfo.getCuid().equals(uid);
		Logger.info("TAG", "GroupDeleteActivity.initData: groupInfo=" + GrpInfo);
		Logger.info("TAG", "GroupDeleteActivity.initData: uid=" + uid);
		Logger.info("TAG", "GroupDeleteActivity.initData: isInstanceofGroupLeader="+ isUidInstanceofGroupLeader);
		bt_submit_add.setVisibility(isUidInstanceofGroupLeader ? View.VISIBLE : View.GONE);

		// The reply arrives in handler under HANDLER_WHAT_GET_GROUPNUMBER_lIST.
		GroupInfoResquest GrpInfoReq = new GroupInfoResquest(uid, GrpInfo.getGid());
		getmDialogUtils().setMessage(R.string.dialog_getting_groupnumber_list_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(),
				"groupinfo", GrpInfoReq, handler,
				HANDLER_WHAT_GET_GROUPNUMBER_lIST);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			startExitActivity();
			break;
		case R.id.bt_submit_add:
			// is_delete 0 means the first press enters delete mode; is_delete 1 means the press
			// submits the ticked members.
			if (is_delete == 0) {

				// 将自己群主的信息的复选框去除 并且 把本群主的信息从frdlist列表中删除
				for (int i = 0; i < frdlist.size(); i++) {
					frdlist.get(i).setSelectd(false);
					if (frdlist.get(i).getUid().equals(GrpInfo.getCuid())) {
						frdlist.remove(i);
						i--;
					}
				}
				// If the creator was the only member, there is nobody to remove, so the screen
				// closes.
				if (frdlist.size() == 0) {
					showToastShort(R.string.group_remove_hint);
					startExitActivity();
				} else {
					// 切换成删除序列的用户信息
					isMasterid = true;
					setTitle(R.string.group_remove);// 修改顶部栏的成员信息
					bt_submit_add.setText(R.string.finish);// 改变按钮字符
					// 从新刷新数据，更新数据。
					notifyData(frdlist, true);
					// is_delete never returns to 0, so every later press submits.
					is_delete = 1;
				}

			} else if (is_delete == 1) {
				// 下面是删除群成成员的代码。。。
				i(TAG, "");
				// Moves ticked members from frdlist into frdisSelected, using the same i-- rule as
				// above.
				for (int i = 0; i < frdlist.size(); i++) {
					if (frdlist.get(i).isSelectd()) {
						String nm = frdlist.get(i).getNm();
						frdisSelected.add(frdlist.get(i));
						frdlist.remove(i);
						i--;
					}
				}
				if (frdisSelected.size() > 0) {
					// The chosen rows leave frdlist and the screen at once; the server reply only
					// produces a toast.
					deleteGroupNumber(frdisSelected);
					// deleteGroupNumber has already copied each uid into its own UserInfo, so
					// clearing the list here does not change the request.
					frdisSelected.clear();
					notifyData(frdlist, true);
				} else {
					showToastShort(R.string.selecte_member);
				}
			}
			break;
		}
	
	}

	// 删除群成员的操作+++++++++++++++++++++++++++++++++++++
	public void deleteGroupNumber(List<FridInfoResult> list) {
		// Builds one removeuser request with the current uid as sender, the group id, and one
		// UserInfo per member carrying only that member's uid. The reply is handled under
		// HANDLER_WHAT_DELETE_GROUPNUMBER.
		List<UserInfo> infos = new ArrayList<UserInfo>();
		AddToGroupRequest request = new AddToGroupRequest();
		String groupid = GrpInfo.getGid();

		request.setUid(uid);
		request.setGroupid(groupid);
		for (int i = 0; i < list.size(); i++) {
			UserInfo info = new UserInfo();
			info.setUid(list.get(i).getUid());
			infos.add(info);
		}
		request.setUsers(infos);
		getmDialogUtils().setMessage(R.string.dialog_deleting_groupnumber_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(),
				"removeuser", request, handler,
				HANDLER_WHAT_DELETE_GROUPNUMBER);
	}

}
