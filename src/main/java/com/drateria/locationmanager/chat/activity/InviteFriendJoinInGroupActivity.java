/*
 * Lets the user pick friends who are not yet members of a group and ask the server to add them. On
 * creation, initData sends two requests, one for the friend list and one for the group info, and
 * their replies arrive on handler in either order. Each reply is parsed into FridInfoResult items,
 * mergeFrdList drops group members from frdlist, and notifyData shows frdlist in the list view.
 * The submit button moves the ticked friends out of frdlist and passes them to Add_Group, whose
 * reply comes back through the same handler. The progress dialog is dismissed after each message
 * the handler receives.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.bean.UserInfo;
import com.drateria.locationmanager.chat.adapter.FriendSelectAdapter;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.AddToGroupRequest;
import com.drateria.locationmanager.chat.bean.AddtogroupResult;
import com.drateria.locationmanager.chat.bean.FrdListRequest;
import com.drateria.locationmanager.chat.bean.FridInfoResult;
import com.drateria.locationmanager.chat.bean.GroupInfoResquest;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.bean.Page;
import com.drateria.locationmanager.util.VolleyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendJoinInGroupActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener {

	@ViewInject(R.id.add_group_frd)
	private ListView add_group_frd;

	@ViewInject(R.id.bt_submit_add)
	private TextView bt_submit_add;

	/**
	 * Request codes passed to VolleyUtils.request; handler switches on them to tell which request
	 * a reply answers.
	 */
	private static final int HANDLER_WHAT_GET_GROUPNUMBER_LIST = 0x01;

	private static final int HANDLER_WHAT_ADD_GROUPNUMBER_TO_GROUP = 0x02;

	private static final int HANDLER_WHAT_GET_GROUP_INFO = 0x03;

	/**
	 * Read from the "GrpInfo" intent extra; it supplies the title and the gid for both the
	 * groupinfo and addtogroup requests.
	 */
	private GroupListResult groupInfo;

	/**
	 * Friends still offered for selection; this is the list handed to the adapter, so onClick
	 * removes the selected entries from it before refreshing.
	 */
	private List<FridInfoResult> frdlist;

	/**
	 * Members of the group, used only to filter frdlist.
	 */
	private List<FridInfoResult> groupFrdList;

	/**
	 * Scratch list filled in onClick and cleared right after the add request is sent.
	 */
	private List<FridInfoResult> frdisSelected = new ArrayList<FridInfoResult>();

	private FriendSelectAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects {"rt":1,"info":{"list":[...]}}; any other rt leaves groupFrdList unchanged,
			// and a JSON error is only printed, so the merge and refresh below still run with the
			// data already held.
			case HANDLER_WHAT_GET_GROUP_INFO:// 返回群成员列表
				String userCfr = (String) msg.obj;
				Logger.debug("TAG", "InviteFriendJoinInGroupActivity.handleMessage: 群成员列表groupInfo=" + userCfr);
				try {
					JSONObject jObject = new JSONObject(userCfr);
					int rt = jObject.getInt("rt");
					if (rt == 1) {
						JSONObject json = jObject.getJSONObject("info");
						JSONArray jarray = json.getJSONArray("list");
						if (isNull(groupFrdList)) {
							groupFrdList = new ArrayList<FridInfoResult>();
						}
						groupFrdList.addAll(parseFrdList(jarray));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Merging after each reply means the second reply does the real filtering; the
				// first merge finds the other list empty and only logs.
				mergeFrdList();
				notifyData(frdlist);
				break;
			case HANDLER_WHAT_GET_GROUPNUMBER_LIST:// 返回好友列表
				String friendRst = (String) msg.obj;
				Logger.debug("TAG", "InviteFriendJoinInGroupActivity.handleMessage: 获取好友列表：" + friendRst);
				try {
					JSONObject jObject = new JSONObject(friendRst);
					int rt = jObject.getInt("rt");
					if (rt == 1) {
						JSONObject json = jObject.getJSONObject("info");
						// total and index are read and discarded, but getString throws when either
						// is missing, which skips adding this list.
						json.getString("total");
						json.getString("index");
						JSONArray jarray = json.getJSONArray("list");
						if (isNull(frdlist)) {
							frdlist = new ArrayList<FridInfoResult>();
						}
						frdlist.addAll(parseFrdList(jarray));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mergeFrdList();
				notifyData(frdlist);
				break;
			// Parsed with Gson: rt 1 with status 1 shows the wait-accept toast, rt 0 shows the
			// timeout toast, and any other combination shows nothing; a parse or null error is
			// caught.
			case HANDLER_WHAT_ADD_GROUPNUMBER_TO_GROUP:// 添加新成员到群组返回
				String result = (String) msg.obj;
				Logger.debug("TAG", "InviteFriendJoinInGroupActivity.handleMessage: 添加新成员到群组返回：" + result);
				AddtogroupResult bean = new AddtogroupResult();
				try {
					bean = GsonHelper.getInstance().fromJson(result, AddtogroupResult.class);
					if (bean.getRt() == 1) {
						if (bean.getInfo().getStatus() == 1) {
							showToastShort(R.string.wait_accept);
						}
					} else if (bean.getRt() == 0) {
						showToastShort(R.string.time_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		};
	};

	@Override
	protected void initTitle() {
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	// 合并好友列表与群成员列表，选出不在群成员列表里面好友
	private void mergeFrdList() {
		if (!isNull(frdlist) && !frdlist.isEmpty()) {
			if (!isNull(groupFrdList) && !groupFrdList.isEmpty()) {
				for (int i = 0; i < frdlist.size(); i++) {
					for (int j = 0; j < groupFrdList.size(); j++) {
						FridInfoResult frd = groupFrdList.get(j);
						boolean isRemoved = frdlist.remove(frd);
						Logger.debug("TAG", "InviteFriendJoinInGroupActivity.mergeFrdList: 当前好友已经成为群成员，故删除?" + isRemoved + ":" + frd);
					}
				}
			} else {
				Logger.debug("TAG", "InviteFriendJoinInGroupActivity.mergeFrdList: 没有群成员列表数据");
			}
		} else {
			Logger.debug("TAG", "InviteFriendJoinInGroupActivity.mergeFrdList: 没有好友列表数据");
		}
	}

	// 解析好友列表或者群成员列表json数据
	private List<FridInfoResult> parseFrdList(JSONArray jarray) {
		List<FridInfoResult> infoList = new ArrayList<FridInfoResult>();
		for (int i = 0; i < jarray.length(); i++) {
			FridInfoResult frd = new FridInfoResult();
			try {
				JSONObject json2 = jarray.getJSONObject(i);
				frd.setUid(json2.getString("uid"));
				frd.setAvatar(json2.getString("avatar"));
				frd.setNm(json2.getString("nm"));
				frd.setMark(json2.optString("mark"));
				frd.setSelectd(false);
				infoList.add(frd);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return infoList;
	}

	/**
	 * Only the first call uses list to build the adapter; later calls just call
	 * notifyDataSetChanged, so the argument is then ignored.
	 */
	public void notifyData(List<FridInfoResult> list) {
		if (adapter == null) {
			adapter = new FriendSelectAdapter(getApplicationContext(), list, true);
			add_group_frd.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void init(Activity act) {
		super.init(act);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtogroup);
		// Views must be injected before setListener and notifyData touch the fields, and the
		// dialog must exist before initData shows it.
		ViewUtils.inject(this);

		init(this);
		initDialogUtils(this);

		this.getmDialogUtils().setOnDismissListener(this);
		initData();
		setListener();
		// 设置侧滑返回
		setSwipeBackEnable(true);
	}

	private void setListener() {
		this.bt_submit_add.setOnClickListener(this);
	}

	/**
	 * Requires the "GrpInfo" extra; the lists are created before either request goes out, so a
	 * reply can always append to them.
	 */
	private void initData() {
		frdlist = new ArrayList<FridInfoResult>();
		groupFrdList = new ArrayList<FridInfoResult>();
		Intent intent = getIntent();
		groupInfo = (GroupListResult) intent.getSerializableExtra("GrpInfo");// 获取群组信息
		setTitle(TranscodeUtils.getInstance().decode(groupInfo.getNm()));
		FrdListRequest bean = new FrdListRequest();
		Page page = new Page();
		bean.setUid(getString("uid"));
		page.setIndex(1);
		page.setPcount(20);
		getmDialogUtils().setMessage(R.string.dialog_getting_groupnumber_list_hint);
		getmDialogUtils().show();
		// Both requests are sent back to back, so the shared dialog may close on whichever reply
		// arrives first.
		VolleyUtils.getInstance().request(getApplicationWhere(), "frdlist", bean, handler, HANDLER_WHAT_GET_GROUPNUMBER_LIST);

		GroupInfoResquest groupInfoResquest = new GroupInfoResquest(getApplicationWhere().getUserInfo().getUid(), groupInfo.getGid());
		VolleyUtils.getInstance().request(getApplicationWhere(), "groupinfo", groupInfoResquest, handler, HANDLER_WHAT_GET_GROUP_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit_add:
			if (!isNull(frdlist) && frdlist.size() > 0) {
				i(TAG, "所有的好友" + frdlist.size());
				for (int i = 0; i < frdlist.size(); i++) {
					if (frdlist.get(i).isSelectd()) {
						frdisSelected.add(frdlist.get(i));
						frdlist.remove(i);
						i--;
					}
				}
			} else {
				showToastShort(R.string.not_find_frd);
				return;
			}
			if (frdisSelected.size() > 0) {
				Add_Group(frdisSelected);
				frdisSelected.clear();
				notifyData(frdlist);
			} else {
				showToastShort(R.string.selected_frd);
				return;
			}
			break;
		// Clicks on R.id.tv_left leave the screen through startExitActivity.
		case R.id.tv_left:
			startExitActivity();
			break;
		}
	}

	/**
	 * Builds a request carrying the current uid, the group's gid and one UserInfo per friend with
	 * only its uid set, then shows the dialog until the reply reaches handler.
	 */
	public void Add_Group(List<FridInfoResult> list) {
		List<UserInfo> listUser = new ArrayList<UserInfo>();
		List<FridInfoResult> userm = new ArrayList<FridInfoResult>();
		AddToGroupRequest addToGroupRequest = new AddToGroupRequest();
		String gid = groupInfo.getGid();
		addToGroupRequest.setUid(getString("uid"));
		addToGroupRequest.setGroupid(gid);

		for (int i = 0; i < list.size(); i++) {
			UserInfo userInfo = new UserInfo();
			String adduid1 = list.get(i).getUid();
			userInfo.setUid(adduid1);
			listUser.add(userInfo);
		}
		addToGroupRequest.setUsers(listUser);
		getmDialogUtils().setMessage(R.string.dialog_adding_new_members_to_the_group_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "addtogroup", addToGroupRequest, handler, HANDLER_WHAT_ADD_GROUPNUMBER_TO_GROUP);

	}

	/**
	 * Registered as the dialog's dismiss listener in onCreate; it takes no action.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

	}

}
