/*
 * Shows the current user's system notifications, read in full from a local table and reloaded on
 * resume, on pull-to-refresh, on a matching broadcast and after each delete. Swiping a row deletes
 * it. An unhandled message of type 3 or 4 first sends a refusal request, and the handler later
 * records the result and deletes the message. The deleteMessage field carries the swiped message
 * from the swipe to the handler, so it must be set before updateHandleResultSysMessageState runs.
 * Tapping a row opens a detail screen chosen by message type, or shows a toast with the result
 * already recorded.
 */
package com.drateria.locationmanager.chat.systemmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.bean.OutOffGroupResult;
import com.drateria.locationmanager.chat.bean.ReqAddToGroup;
import com.drateria.locationmanager.chat.bean.RequstAddToGroupRequest;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.chat.systemmessage.adapter.SysMessageListAdapter;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.DensityUtil;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.swipemenulistview.SwipeMenu;
import com.drateria.locationmanager.view.swipemenulistview.SwipeMenuCreator;
import com.drateria.locationmanager.view.swipemenulistview.SwipeMenuItem;
import com.drateria.locationmanager.view.swipemenulistview.SwipeMenuListView;
import com.drateria.locationmanager.view.xlistview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 系统通知列表界面
 */
public class SysMessageListActivity extends WhereBaseActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
		XListView.XListViewListener {
	
	/**
	 * Used as Message.what values, so handleMessage can tell which refusal request a Volley
	 * response belongs to.
	 */
	private final static int HANDLER_WHAT_REFUSE_FRIEND = 2;  //拒绝好友请求
	private final static int HANDLER_WHAT_REJICT_JOIN_GROUP = 3;  //拒绝加入群
	@ViewInject(R.id.smlv_sysmessage_list) private SwipeMenuListView smlv_sysmessage_list;  //系统消息列表控件
	@ViewInject(R.id.iv_nodatehint) private View iv_nodatehint;
	private SysMessageListAdapter sysMessageListAdapter; 
	/**
	 * The same list object is passed to the adapter and refilled in place. onDestroy sets it to
	 * null, and initListViewData checks for that.
	 */
	private ArrayList<SysMessage> sysMessages = new ArrayList<SysMessage>();
	private UpdateSysMessageListReceiver updateSysMessageList;
	/**
	 * Holds only the most recently swiped unhandled message. The handler reads it after the server
	 * answers, to record the result and delete the row.
	 */
	private SysMessage deleteMessage;  //删除的消息
	
	@Override
	protected void initTitle() {
		setTitle(R.string.system_noto);
		setLeft(true,R.drawable.selector_btn_back,R.string.back);
		
	}
	
	/**
	 * 更新处理结果状态
	 * @param handleResult  处理结果
	 */
	public void updateHandleResultSysMessageState(@SysMessage.HandlerResult int handleResult) {
		// Uses deleteMessage's id, so a caller must assign deleteMessage first, as onMenuItemClick
		// does.
		SysMessageTable.getInstance(getApplicationWhere(), currentUid).updateHandleResult(deleteMessage.get_id(), handleResult);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_sysmessage_list);
		ViewUtils.inject(this);
		init(this);
		initDialogUtils(this);
		registerReceiver();
		setListener();
		setSwipeBackEnable(true);
		//清除系统消息气泡
		OperateBubblingTable.getInstance(getApplicationWhere(), currentUid).deleteBubbling("", "1000000");
	}
	
	/**
	 * 注册更新系统消息列表的接收器
	 */
	private void registerReceiver() {
		updateSysMessageList = new UpdateSysMessageListReceiver();
		// Registered on the application context, so onDestroy must unregister through
		// getApplication() as well.
		getApplication().registerReceiver(updateSysMessageList, new IntentFilter("com.drateria.lm.SysMessage.action.broadcast"));
	}
	
	/**
	 * 更新系统消息列表接收器
	 */
	private class UpdateSysMessageListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.log("BroadcastReceiverTAG", "UpdateSysMessageListBroadcastReceiver.onReceive: action=" + action);
			if (action.equals("com.drateria.lm.SysMessage.action.broadcast")) {
				initListViewData();
			}
		}
		
	}
	

	@Override
	protected void onResume() {
		// The same id that onCreate passes to deleteBubbling. onStop resets it to null once the
		// screen is no longer visible.
		AppConfig.chattingUid = "1000000";
		initListViewData();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.chattingUid = null;
	}

	/**
	 * 初始化ListView界面
	 */
	private void initListViewData() {
		// After onDestroy the list is null, so a late broadcast or refresh returns here without
		// touching views.
		if (sysMessages == null) {
			return;
		}
		//读取数据库中的系统消息
		ArrayList<SysMessage> temp = 
				SysMessageTable.getInstance(getApplicationWhere(), currentUid).selectAll();
		// Clearing and refilling the existing list, instead of assigning a new one, keeps the
		// object handed to the adapter constructor in use.
		sysMessages.clear();
		sysMessages.addAll(temp);
		for(int p=0;p<sysMessages.size();p++){
			Logger.log("TAG", "SysMessageListActivity.initListViewData: p="+p+", msg="+sysMessages.get(p));
		}
		setAdapter();
	}
	
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// The adapter is built once, on the first load. Later loads only invalidate it so it
		// redraws from the refilled list.
		if(isNull(sysMessageListAdapter)) {
			sysMessageListAdapter = new SysMessageListAdapter(this, sysMessages);
			smlv_sysmessage_list.setAdapter(sysMessageListAdapter);
		}else {
			sysMessageListAdapter.notifyDataSetInvalidated();
		}
		// An empty table shows the no-data hint and hides the list.
		if(sysMessages.size() > 0) {
			iv_nodatehint.setVisibility(View.GONE);
			smlv_sysmessage_list.setVisibility(View.VISIBLE);
		}else {
			iv_nodatehint.setVisibility(View.VISIBLE);
			smlv_sysmessage_list.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		// Every row gets one red delete item, 60dp wide after conversion to pixels.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
				deleteItem.setWidth(DensityUtil.getInstance().dip2px(getApplicationWhere(), 60));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		smlv_sysmessage_list.setMenuCreator(creator);
		smlv_sysmessage_list.setOnMenuItemClickListener(this);
		smlv_sysmessage_list.setOnItemClickListener(this);
		smlv_sysmessage_list.setPullRefreshEnable(true);
		smlv_sysmessage_list.setXListViewListener(this);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menus, int index) {
		Logger.log("TAG", "SysMessageListActivity.onMenuItemClick: menus="+menus.getMenuItems()+", index="+index+", position="+position);
		// Here position is used directly as a list index. The range check skips a stale position
		// after the list has shrunk.
		if(sysMessages.size()>position && position>=0){
			final SysMessage message = sysMessages.get(position);  //获取对应消息
			Logger.log("TAG", "SysMessageListActivity.onMenuItemClick: position="+position+", message="+message);
			if(message.getsHandleResult()==0) {  //未处理状态
				deleteMessage = message;
				// Type 0 is recorded as ignored (-1) and deleted at once. Types 3 and 4 go to the
				// server and are deleted in handleMessage. Any other type is deleted at once.
				switch (message.getSmType()) {
					case 0:  //添加好友请求
						updateHandleResultSysMessageState(-1);  //更新处理状态为忽略
						delMsgFromDatabase(message);  //删除好友请求的系统消息
						break;
					case 3:
						refuseFriendIntoGroup(message);
						break;
					case 4:
						refusedJoinGroup(message);
						break;
					default:
						delMsgFromDatabase(message);
						break;
				}
			}else {  //已经有处理结果的要直接删除
				// A message that already has a handle result is removed without any server call.
				delMsgFromDatabase(message);
			}
		}
	}
	
	/**
	 * 从数据库中删除
	 * @param delMsg
	 */
	private void delMsgFromDatabase(SysMessage delMsg) {
		Logger.log("TAG", "SysMessageListActivity. onMenuItemClick: delMsg="+delMsg);
		// A null message or id returns here with no toast and no reload.
		if(isNull(delMsg) || isNull(delMsg.get_id())) {
			return;
		}
			long count = SysMessageTable.getInstance(getApplicationWhere(), currentUid).deleteSysMessage(delMsg);
			if (count > 0) {
				showToastShort(R.string.delete_success);
			} else {
				showToastShort(R.string.delete_fail);
			}
			// Reloads from the table whether or not the delete succeeded, so the list matches what
			// is stored.
			initListViewData();
	}
	
	/**
	 * 拒绝好友加入群
	 */
	private void refuseFriendIntoGroup(SysMessage message) {
		ReqAddToGroup reqAddToGroup = new ReqAddToGroup();
		// "0" marks a refusal. This type-3 request also carries the requester id and goes to
		// "acceptintogroup". The type-4 request below goes to "reqaddtogroup" without it.
		reqAddToGroup.setAgree("0");
		reqAddToGroup.setGroupid(message.getsGroupid());
		reqAddToGroup.setUid(currentUid);
		reqAddToGroup.setRequid(message.getsRequid());
		Logger.log("TAG", "JoinInGroupActivity.onClick: 拒绝加入="+reqAddToGroup);
		getmDialogUtils().setMessage(R.string.dialog_refusing_to_join_the_group_hint);
		// The progress dialog shown here is dismissed at the end of handleMessage, whatever the
		// message's what value.
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "acceptintogroup", reqAddToGroup, handler, HANDLER_WHAT_REFUSE_FRIEND);
	}
	
	/**
	 * 拒绝加入群
	 */
	private void refusedJoinGroup(SysMessage message) {
		RequstAddToGroupRequest request = new RequstAddToGroupRequest();
		request.setAgree("0");
		request.setGroupid(message.getsGroupid());
		request.setUid(currentUid);
		getmDialogUtils().setMessage(R.string.dialog_refusing_to_join_the_group_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "reqaddtogroup", request, handler, HANDLER_WHAT_REJICT_JOIN_GROUP);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike onMenuItemClick, the position is shifted by one before indexing: position 1 maps
		// to sysMessages index 0.
		SysMessage message = sysMessages.get(position-1);
		// Result 0 and ignored (-1) both open the detail screen, and -1 shows a toast first.
		// Rejected (-2) and approved (1) only show a toast. Any other value does nothing.
		if(message.getsHandleResult() == 0) {  //没有处理结果时要根据不同的消息类型进行相应的处理
			gotoNextActivity(message);
		}else if(message.getsHandleResult() == -1){  //忽略
			showToastShort(R.string.already_ignore);
			gotoNextActivity(message);
		}else if(message.getsHandleResult() == -2){  //拒绝
			showToastShort(R.string.already_reject);
		}else if(message.getsHandleResult() == 1){  //通过
			showToastShort(R.string.already_add);
		}
	}
	
	/**
	 * 跳转到相对应的界面并传入数据给下一个activity
	 * @param message
	 */
	private void gotoNextActivity(SysMessage message) {
		// Type 4, type 0 and type 3 each open their own screen with the same extras, and only type
		// 4 adds the avatar. Other types open nothing.
		if(message.getSmType() == 4){
			Intent intent = new Intent(getApplicationContext(), AccetpionGroupPushActivity.class);
			intent.putExtra("frdUid", message.getsRequid());   //邀请人
			intent.putExtra("groupid", message.getsGroupid());
			intent.putExtra("groupname", message.getsGroupname());
			intent.putExtra("id", message.get_id());   //系统消息的主键id
			intent.putExtra("avatar", message.getsAvatar());
			startEnterActivity(intent, false);
		}else if(message.getSmType() == 0){
			Intent intent = new Intent(getApplicationContext(), RequestAddFriendActivity.class);
			intent.putExtra("frdUid", message.getsRequid());   //邀请人
			intent.putExtra("groupid", message.getsGroupid());
			intent.putExtra("groupname", message.getsGroupname());
			intent.putExtra("id", message.get_id());   //系统消息的主键id
			startEnterActivity(intent, false);
		}else if(message.getSmType() == 3){
			Intent intent = new Intent(getApplicationContext(), JoinInGroupActivity.class);
			intent.putExtra("frdUid", message.getsRequid());   //邀请人
			intent.putExtra("groupid", message.getsGroupid());
			intent.putExtra("groupname", message.getsGroupname());
			intent.putExtra("id", message.get_id());   //系统消息的主键id
			startEnterActivity(intent, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if registration ran. Nulling the list afterwards makes later
		// initListViewData calls return early.
		if (updateSysMessageList != null) {
			getApplication().unregisterReceiver(updateSysMessageList);
		}
		sysMessages.clear();
		sysMessages=null;
	}

	/**
	 * Created on the thread that builds the activity, so each branch updates the UI and database
	 * there. Branches are selected by the what value passed to VolleyUtils.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rstJson = null;
			switch (msg.what) {
				case HANDLER_WHAT_REFUSE_FRIEND:
					rstJson = (String) msg.obj;
					Logger.log("TAG", "JoinInGroupActivity.handleMessage: 拒绝加入,refused="+rstJson);
					// An empty or null response is treated as a successful refusal and recorded as
					// rejected (-2).
					if(!isNull(rstJson)) {
						try {
							OutOffGroupResult outOffGroupResult = GsonHelper.getInstance().fromJson(rstJson, OutOffGroupResult.class);
							// If rt is not 1, nothing is recorded, but the message is still
							// deleted below.
							if(outOffGroupResult.getRt() == 1) {
								showToastShort(R.string.refuse);
								updateHandleResultSysMessageState(-2);
							}
						}catch (Exception e) {
							showToastShort(R.string.server_error);
							e.printStackTrace();
						}
					}else {
						showToastShort(R.string.refuse);
						updateHandleResultSysMessageState(-2);
					}
					// Runs on every path of this branch, so the swiped message is deleted whatever
					// the server answered.
					delMsgFromDatabase(deleteMessage);
					break;
				case HANDLER_WHAT_REJICT_JOIN_GROUP:
					rstJson = (String) msg.obj;
					Logger.log("TAG", "SysMessageListActivity.handleMessage: result="+rstJson);
					if (!isNull(rstJson)) {
						try {
							OutOffGroupResult outOffGroupResult = GsonHelper.getInstance().fromJson(rstJson, OutOffGroupResult.class);
							if (outOffGroupResult.getRt() == 1) {
								showToastShort(R.string.reject_invite);
								updateHandleResultSysMessageState(-2);
							}
							else if ("90001".equals(outOffGroupResult.getMsg().getCode())) {  //之前已有处理结果
								showToastShort(outOffGroupResult.getMsg().getTxt());
								updateHandleResultSysMessageState(1);
							}
							else {  //其他情况按已忽略处理
								showToastShort(outOffGroupResult.getMsg().getTxt());
								updateHandleResultSysMessageState(-1);  //更新处理结果状态为已忽略
							}
						} catch (Exception e) {
							showToastShort(R.string.time_out);
							e.printStackTrace();
						}
					}else {
						showToastShort(R.string.reject_invite);
						updateHandleResultSysMessageState(-2);
					}
					// As in the other branch, the message is deleted on every path, including
					// after an exception.
					delMsgFromDatabase(deleteMessage);
					break;
				default:
					break;
				}
				// Dismisses the dialog after every handled message.
				if (!isNull(getmDialogUtils())) {
					getmDialogUtils().dismiss();
				}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left:
				// The left title button goes back to HomeActivity instead of simply finishing.
				startExitActivity(HomeActivity.class, true);
				break;
		
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// The reload runs synchronously, so the refresh indicator can be stopped right after it.
		initListViewData();
		smlv_sysmessage_list.stopRefresh();
	}

	@Override
	public void onLoadMore() {}
	
}
