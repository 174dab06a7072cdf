/*
 * Shows the groups the user created or joined in a pull-to-refresh list. Creating the view drops
 * the old adapter, registers a refresh receiver, binds listeners and displays any cached group
 * reply. initData then sends "ingrouplist" with an InGroupList query for page 1, 100 per page. The
 * receiver and pull-to-refresh reuse that same query object. Replies reach the handler as message
 * 1 and go through parseGroupList, which refills the shared groups list, caches the reply, stores
 * the groups in the database, renames chat list rows, updates the adapter and finally splits the
 * groups into created and joined by creator id.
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
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.adapter.GroupListAdapter;
import com.drateria.locationmanager.chat.activity.GroupCardActivity;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.bean.InGroupList;
import com.drateria.locationmanager.chat.bean.Page;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.base.util.GsonHelper;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	群组列表Fragment
 */
public class ContactsGroupFragment extends WhereBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/** 加载中布局*/
	@ViewInject(R.id.ll_loading) private LinearLayout loadingLayout;
	/** 自定义列表布局文件*/
	@ViewInject(R.id.ll_grp) private LinearLayout groupLayout;
	/** 自定义刷新列表*/
	@ViewInject(R.id.ptrlv_grpcontacts) private PullToRefreshListView groupList;
	/** 无数据布局文件*/
	@ViewInject(R.id.iv_nodatehint) private View noDataHint;

	/** 群组自定义--适配器*/
	private GroupListAdapter adapter;
	/** 群组列表集合*/
	private ArrayList<GroupListResult> groups = new ArrayList<>();
	/** 创建群组列表集合*/
	private List<GroupListResult> createdGroups;
	/** 加入群组列表集合*/
	private List<GroupListResult> joinedGroups;
	/** 用户id*/
	private String userId;
	/**
	 * Built once in initData and shared by every later request, so its page stays at index 1 with
	 * 100 groups per page.
	 */
	private InGroupList groupQuery;
	/** 分页页码*/
	private int pageIndex;
	/** 分页--每页显示数据*/
	private int pageSize;
	/** 群组列表刷新广播*/
	private BroadcastReceiver refreshReceiver;
	/** 群组列表刷新广播*/
	private IntentFilter refreshFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.fragment_grp, container, false);
		ViewUtils.inject(this, mView);
		// A new view gets its own adapter: parseGroupList builds it when this is null.
		adapter = null;
		
		registerRefreshReceiver();
		bindListeners();
		initData();

		return mView;
	}

	/**
	 * 注册广播
	 */
	private void registerRefreshReceiver() {
		if (refreshReceiver != null) {
			return;
		}
		refreshReceiver = new GroupRefreshReceiver();
		refreshFilter = new IntentFilter("com.drateria.locationmanager.action.refreshgrp");
		// The guard above keeps this to one registration; onDetach unregisters the receiver and
		// clears both fields.
		getActivity().registerReceiver(refreshReceiver, refreshFilter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		userId = ((WhereApplication) getActivity().getApplication()).getUserInfo()
				.getUid();
		pageSize = 100;
		pageIndex = 1;
		// 显示加载中布局
		showLoading();

		Page page = new Page();
		page.setPcount(pageSize);
		page.setIndex(pageIndex);

		groupQuery = new InGroupList();
		groupQuery.setUid(userId);
		groupQuery.setPage(page);

		// The key is the uid followed by "sp_groups", the same key parseGroupList writes, e.g.
		// "42sp_groups" for uid 42.
		String groupStr = getPreference(((WhereApplication) getActivity().getApplication()).getUserInfo().getUid()+"sp_groups");
		
		//设置默认缓存
		if (!isValid(groupStr)) {
			parseGroupList(groupStr);
		}
		//获取数据
		getFragmentActivity().startLoading();
		VolleyUtils.getInstance().request(getWhereApplication(), "ingrouplist",groupQuery, handler, 1);
	}

	private class GroupRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drateria.locationmanager.action.refreshgrp")) {
				getFragmentActivity().startLoading();
				// A refresh broadcast resends the unchanged groupQuery, so it always reloads the
				// same first page.
				VolleyUtils.getInstance().request(getWhereApplication(),"ingrouplist", groupQuery, handler, 1);
			}
		}
	}

	@Override
	public void onDetach() {
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
			refreshFilter = null;
		}
		super.onDetach();
	}

	/** 添加监听事件*/
	private void bindListeners() {
		groupList.setOnItemClickListener(this);
		groupList.setOnRefreshListener(this);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		groupLayout.setVisibility(View.VISIBLE);
	}

	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Message 1 is the what value given to each ingrouplist request in this class.
					parseGroupList((String) msg.obj);
					break;
			}
			getFragmentActivity().stopLoading();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// The header row takes position 0, so position 1 maps to groups index 0.
		GroupListResult groupInfo = groups.get(position - 1);
		// 启动详细资料界面
		Intent intent = new Intent();
		intent.setClass(getActivity(), GroupCardActivity.class);
		intent.putExtra("grpinfo", groupInfo);
		// The group id travels under the key "uid" and the group name under "nickName", beside the
		// whole GroupListResult under "grpinfo".
		intent.putExtra("uid", groupInfo.getGid());  
		intent.putExtra("nickName", groupInfo.getNm());    //群组昵称
		startEnterActivity(intent, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Unlike a refresh broadcast, this path also updates the last-updated label before
		// requesting.
		getFragmentActivity().startLoading();
		VolleyUtils.getInstance().request(getWhereApplication(),"ingrouplist", groupQuery, handler, 1);

	}

	/**
	 * 服务器返回 -- 解析服务器返回的 群组数据
	 * @param groupStr
	 */
	private void parseGroupList(String groupStr) {
		Logger.debug("TAG", "ContactsGroupFragment.parseGroupsAndSave2Sp: response="+groupStr);
		
		try {
			JSONObject jobject = new JSONObject(groupStr);
			int rt = jobject.getInt("rt");
			if (rt == 1) {
				JSONArray jArr = jobject.getJSONObject("info").getJSONArray("list");
				try {
					ArrayList<GroupListResult> groupTemp = (ArrayList<GroupListResult>) GsonHelper.getInstance().fromJson(jArr.toString(),new TypeToken<ArrayList<GroupListResult>>() {}.getType());
					// A null result or a change in count sends the chat history broadcast; the
					// same count with different groups sends nothing.
					if(groupTemp == null || groups.size() != groupTemp.size()) {
						Intent receiveMsgBroadcast = new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast");
						getActivity().sendBroadcast(receiveMsgBroadcast);
					}
					groups.clear();
					groups.addAll(groupTemp);
					// The cache is written only after the list converts, so a reply that fails to
					// convert never replaces the stored copy.
					putStringPreference(userId + "sp_groups", groupStr);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				//缓存本地
				ContactsDatabase.getInstance(getWhereApplication(), userId).insertGroups(groups);
				for (GroupListResult groupData : groups) {
					//缓存更新群组信息
                    ChattingListTable.getInstance(getWhereApplication(), currentUid).updateNickName(groupData.getGid(), groupData.getNm());
				}
				// Because onCreateView nulls the adapter, the first parse after each view creation
				// builds a new adapter; later parses only notify it.
				if (isValid(adapter)) {
					adapter = new GroupListAdapter(getActivity(), groups);
					groupList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				if (groups.size() > 0) {
					noDataHint.setVisibility(View.GONE);
				} else {
					noDataHint.setVisibility(View.VISIBLE);
				}
				//对获取的列表进行分类
				splitGroups();
				
			} else {
				JSONObject jMessageHead = jobject.getJSONObject("msg");
				String errinfo = jMessageHead.getString("txt");
				// The server's text is shown only when isValid returns false for it, the same test
				// initData applies to the cached string.
				if (!isValid(errinfo)) {
					showToastShort(errinfo);
				}
			}
			// Runs for both rt outcomes; only a JSONException skips it.
			hideLoading();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Ends the pull-to-refresh animation after an rt 1 parse, an rt-not-1 reply or a JSON
		// error.
		groupList.onRefreshComplete();
	}

	/**
	 * 将群组中的--创建群组 和 加入群组分开
	 */
	private void splitGroups() {

		// Fresh lists on each call replace the previous split instead of adding to it.
		createdGroups = new ArrayList<>();
		joinedGroups = new ArrayList<>();
		for (int i = 0; i < groups.size(); i++) {
			// A group whose creator id equals the user id counts as created, and all others count
			// as joined; getCuid must not return null here, because equals is called on its
			// result.
			if (groups.get(i).getCuid().equals(userId)) {
				createdGroups.add(groups.get(i));
			}else{
				joinedGroups.add(groups.get(i));
			}
		}
	}
}
