/*
 * Shows the user's friends in a pull-to-refresh list. Creating the view registers a refresh
 * broadcast receiver and displays any friend reply cached in preferences. It then asks the server
 * for page 1, holding up to 100 friends. Each reply reaches the handler as message 14 and goes
 * through parseFriendList; when rt is 1, that method caches the raw reply, refills the shared
 * friends list, writes it to the contacts database, renames chat list rows and updates the
 * adapter. A refresh broadcast or a pull gesture asks for the same page again, and tapping a row
 * opens that friend's contact card.
 */
package com.drateria.locationmanager.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateria.base.util.Logger;
import com.drateria.base.util.GsonHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.adapter.ContactAdapter;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.activity.ContactsCardActivity;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.util.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人  -- 好友列表
 */
public class ContactsFragment extends WhereBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/** 加载中布局*/
	@ViewInject(R.id.ll_loading) private LinearLayout loadingLayout;
	/** 好友列表布局文件*/
	@ViewInject(R.id.ll_frd) private LinearLayout frdLayout;
	/** 自定义、下拉刷新、好友列表*/
	@ViewInject(R.id.ptrlv_contacts) private PullToRefreshListView contactsList;
	/** 没有数据的提示布局*/
	@ViewInject(R.id.iv_nodatehint) private View noDataHint;

	/** 联系人自定义适配器*/
	private ContactAdapter adapter;
	/** 好友列表集合*/
	private ArrayList<FriendInfo> friends = new ArrayList<>();
	/** 用户id*/
	private String userId;
	/** 分页每页显示的好友数*/
	private int pageSize;
	/** 分页页码*/
	private int pageIndex;
	/** 联系人列表的广播*/
	private BroadcastReceiver refreshReceiver;
	/** 联系人列表的广播*/
	private IntentFilter refreshFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//绑定布局文件
		View mView = inflater.inflate(R.layout.fragment_contacts, container, false);
		// Fills the @ViewInject fields from mView; this has to run before initData, because
		// showLoading uses loadingLayout straight away.
		ViewUtils.inject(this, mView);
		//注册广播
		registerRefreshReceiver();
		//初始化数据
		initData(savedInstanceState);
		//添加监听
		bindListeners();
		return mView;
	}

	/**
	 * 注册好友广播方法
	 */
	private void registerRefreshReceiver() {
		// Registers at most once per attachment; onDetach nulls the field so that the next view
		// creation registers again.
		if (refreshReceiver != null) {
			return;
		}
		refreshReceiver = new FriendRefreshReceiver();
		refreshFilter = new IntentFilter("com.drateria.locationmanager.action.refreshfrd");
		try{
			getActivity().registerReceiver(refreshReceiver, refreshFilter);
		}catch (Exception e) {
			// If the first registration throws, the receiver is unregistered and registered once
			// more; an exception from this second attempt is not caught here.
			getActivity().unregisterReceiver(refreshReceiver);
			getActivity().registerReceiver(refreshReceiver, refreshFilter);
			e.printStackTrace();
		}
		
	}
	
	private class FriendRefreshReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			logWarning(className, "接受到广播："+intent.getAction());
			// Reloads using the current pageIndex and pageSize, which always stay at 1 and 100.
			if(intent.getAction().equals("com.drateria.locationmanager.action.refreshfrd")) {
				requestFriendList(pageIndex, pageSize);
			}
		}

	}

	@Override
	public void onDetach() {
		// Unregisters only what was registered, then clears both fields so that
		// registerRefreshReceiver does not return early next time.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
			refreshFilter = null;
		}
		super.onDetach();
	}

	/**
	 * 添加监听
	 */
	private void bindListeners() {
		contactsList.setOnItemClickListener(this);
		contactsList.setOnRefreshListener(this);
	}

	/**
	 * 初始化数据
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {

		userId = ((WhereApplication) getActivity().getApplication()).getUserInfo().getUid();
		// Neither value changes anywhere else in this class, so every request asks for the same
		// first page of 100 friends.
		pageSize = 100;
		pageIndex = 1;

		showLoading();

		// The key is the uid followed by "frdlist", the same key that saveFriendList writes, e.g.
		// "42frdlist" for uid 42.
		String friendStr = getPreference(((WhereApplication) getActivity().getApplication()).getUserInfo().getUid()+"frdlist");
		//设置默认缓存
		if (!isValid(friendStr)) {
			// Parsing the cached reply first fills the list before the network reply arrives.
			parseFriendList(friendStr);
		}
		requestFriendList(pageIndex, pageSize);
	}
	
	/**  显示加载中布局*/
	private void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
		frdLayout.setVisibility(View.GONE);
	}
	
	/** 隐藏加载中布局*/
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
		frdLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 从服务器中获取  好友数据
	 * @param pageIndex：分页--页码
	 * @param pageSize：分页--每页显示的好友数
	 */
	private void requestFriendList(int pageIndex, int pageSize) {
		
		logWarning(className, "从服务器中获取 好友数据....");
		
		StringBuilder jsonParam = new StringBuilder();
		jsonParam.append("{");
		// The uid goes in without quotes; for uid 42, page 1 and size 100 the body reads
		// {"uid":42,"page":{"pcount":100,"index":1}}.
		jsonParam.append("\"uid\":" + userId + ",");
		jsonParam.append("\"page\":" + "{\"pcount\":" + pageSize + ",\"index\":" + pageIndex + "}");
		jsonParam.append("}");
		
		logWarning(className, "获取好友数据集合P参数:" + jsonParam.toString());
		
		// Paired with the stopLoading call that the handler makes after every message.
		getFragmentActivity().startLoading();
		// The 14 passed here is the msg.what value that the handler matches to route the reply to
		// parseFriendList.
		VolleyUtils.getInstance().request(getWhereApplication(), "frdlist", jsonParam.toString(), handler, 14);
		
		
	}

	/**
	 * 接受数据  -- 并解析好友数据列表
	 * @param frdStr：当前正以JSON数据格式显示好友
	 */
	private void parseFriendList(String frdStr) {
		Logger.debug("TAG", "ContactsFragment.parseFriendDateAndSave2Sp: frdStr="+frdStr);
		try {
			JSONObject jobject = new JSONObject(frdStr);
			// A missing rt, info or list throws JSONException; the catch below leaves the current
			// list untouched and still completes the refresh.
			int rt = jobject.getInt("rt");
			if (1 == rt) {
				//保存至本地
				saveFriendList(frdStr);
				
				//解析数据
				JSONArray jArr = jobject.getJSONObject("info").getJSONArray("list");
				try {
					ArrayList<FriendInfo> friendsTemp = (ArrayList<FriendInfo>) GsonHelper.getInstance().fromJson(jArr.toString(),new TypeToken<ArrayList<FriendInfo>>() {}.getType());
					// Only a change in count sends the chat history broadcast; a reply with the
					// same number of different friends sends nothing.
					if(friendsTemp == null || friends.size() != friendsTemp.size()) {
						Intent receiveMsgBroadcast = new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast");
						getActivity().sendBroadcast(receiveMsgBroadcast);
					}
					// Refilling the same list in place keeps any existing adapter pointing at it.
					// A conversion failure returns early and skips the database and the views.
					friends.clear();
					friends.addAll(friendsTemp);
					//释放内存
					friendsTemp.clear();
				} catch (Exception e2) {
					e2.printStackTrace();
					hideLoading();
					contactsList.onRefreshComplete();
					return;
				}
				
				
				// The database receives the whole refilled list, not only the new entries.
				ContactsDatabase.getInstance(getWhereApplication(), userId).insertFriends(friends);
				
				// Decides between building the adapter and notifying it; since friends is refilled
				// in place, notifyDataSetChanged is enough once an adapter exists.
				if (isValid(adapter)) {
					adapter = new ContactAdapter(getActivity(), friends);
					contactsList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (friends.size() > 0) {
					noDataHint.setVisibility(View.GONE);
				} else {
					noDataHint.setVisibility(View.VISIBLE);
				}
				for (FriendInfo friendInfo : friends) {
					Logger.debug("TAG", "ContactsFragment.parseFriendDateAndSave2Sp: friendInfo="+friendInfo);
					//缓存更新好友信息
					ChattingListTable.getInstance(getWhereApplication(), currentUid).updateNickName(friendInfo.getUid(), isValid(friendInfo.getMark())?friendInfo.getNm():friendInfo.getMark());
				}                                    
				// Hides the loading layout only after a successful rt 1 parse; the rt-not-1 branch
				// and the JSONException path leave it as it was.
				hideLoading();
			} else {
				JSONObject msgObj = jobject.getJSONObject("msg");
				String txt = msgObj.getString("txt");
				// The server's text is shown only when it is non-empty; a missing msg or txt
				// throws and ends in the JSONException catch.
				if (txt != null && !txt.isEmpty()) {
					showToastShort(txt);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs for every outcome; the early return above completes the refresh itself.
		contactsList.onRefreshComplete();
	}
	
	
	private void saveFriendList(String frdStr){
		Logger.debug("TAG", "ContactsFragment.savaFriendList2SP: 保存本地："+frdStr);
		// Uses the same uid plus "frdlist" key that initData reads.
		putStringPreference(((WhereApplication) getActivity().getApplication()).getUserInfo().getUid()+"frdlist", frdStr);
	}

	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment has left its activity are dropped, and
			// stopLoading is skipped for them as well.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 14:
					parseFriendList((String) msg.obj);
					break;
			}
			getFragmentActivity().stopLoading();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 取得选中的好友
		FriendInfo friendInfo = friends.get(position - 1);
		Logger.debug("TAG", "ContactsFragment.onItemClick: friendInfo="+friendInfo);
		
		// 启动详细资料界面
		Intent intent = new Intent();
		intent.setClass(getActivity(), ContactsCardActivity.class);
		intent.putExtra("frdInfo", friendInfo);
		startEnterActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the date and time of this pull, with abbreviated names.
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Only an active refresh triggers a request; other calls just update the label.
		if (refreshView.isRefreshing()) {
			requestFriendList(pageIndex, pageSize);
		}
	}
}
