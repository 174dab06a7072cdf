/*
 * Shows a form for searching users by id, name or phone number and opens the profile of a chosen
 * result. doSearch checks the text against the type picked in the radio group, then sends
 * "searchuser" with tag 2. The shared responseHandler fills the result list on tag 2. Tapping a
 * row stores targetUid and sends "getuinfo" with tag 1; handleUserInfo then parses the reply and
 * starts FriendInfoActivity. Each request first shows the base activity's loading dialog, and the
 * handler dismisses it after any reply.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.bean.SearchKeyBean;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.adapter.SearchFriendAdapter;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean.SearchUserResult;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean.SearchfrdRequest;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean.SearchfrdResult;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.chat.activity.FriendInfoActivity;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;
import com.drateria.locationmanager.chat.bean.Page;
import com.drateria.locationmanager.util.DensityUtil;
import com.drateria.locationmanager.util.EmojiChecker;
import com.drateria.locationmanager.util.KeyboardUtils;
import com.drateria.locationmanager.util.VolleyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * searchType, searchResults and targetUid are shared between the listeners and the response
 * handler, so the state of one request shapes the next.
 */
public class SearchFrienddFragment extends WhereBaseFragment implements
		DialogInterface.OnDismissListener, TextWatcher, View.OnTouchListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		TextView.OnEditorActionListener {
	// 用户输入的搜索关键字、用户uid、接口传来的uid
	private String searchText, uid, targetUid;
	// 搜索类型
	private String searchType = "UID";
	// 适配器、输入检查器
	private SearchFriendAdapter resultAdapter;
	/**
	 * Used only when searchType is "NM", to reject names that contain emoji.
	 */
	private EmojiChecker textChecker;
	// 搜索结果列表
	private List<SearchUserResult> searchResults;

	/**
	 * These view fields stay null until ViewUtils.inject runs in onCreateView.
	 */
	@ViewInject(R.id.et_search_grp)
	private EditText etSearch;
	@ViewInject(R.id.grp_rg)
	private RadioGroup rgSearchType;
	@ViewInject(R.id.grp_id)
	private RadioButton rbId;
	@ViewInject(R.id.grp_nm)
	private RadioButton rbName;
	@ViewInject(R.id.grp_unm)
	private RadioButton rbPhone;
	@ViewInject(R.id.bt_search)
	private Button btSearch;
	@ViewInject(R.id.lv_grpinfo)
	private ListView lvResults;
	@ViewInject(R.id.iv_et_del)
	private ImageView ivClear;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_group, container, false);
		// Injection has to run before initViews and bindListeners, because both use the injected
		// views.
		ViewUtils.inject(this, view);
		initViews();
		bindListeners();
		return view;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so the loading dialog exists before any search can be started.
		initLoadingDialog((WhereBaseFragmentActivity) getActivity());
		getBaseActivity().setOnDismissListener(this);
	}

	private void bindListeners() {
		etSearch.setOnEditorActionListener(this);
		rgSearchType.setOnCheckedChangeListener(this);
		etSearch.addTextChangedListener(this);
		btSearch.setOnClickListener(this);
		lvResults.setOnItemClickListener(this);
		// 防止:在EditText获得焦点后,点击其他地方,软键盘不会消失
		lvResults.setOnTouchListener(this);
		ivClear.setOnClickListener(this);
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		// Throws a NullPointerException if the fragment was created without an arguments bundle;
		// the uid read here is sent as the requester in both requests.
		uid = getArguments().getString("uid");
		// 设置搜索框
		etSearch.setHint(R.string.search_friend_hint);
		// A number keyboard matches the starting searchType "UID".
		etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		rbId.setText(R.string.user_id);
		rbName.setText(R.string.user_name);
		rbPhone.setText(R.string.user_phone);
		textChecker = new EmojiChecker();
	}

	/**
	 * 触摸后隐藏软键盘
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		KeyboardUtils.hideKeyboard(getActivity());
		// Returning false lets the list still scroll and deliver item clicks after the keyboard is
		// hidden.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 有输入时搜索按钮可用，并显示清除按钮
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// An empty field disables the button, so the button alone cannot start a search with no
		// text.
		if (s.toString().length() > 0) {
			btSearch.setEnabled(true);
			ivClear.setVisibility(View.VISIBLE);
		} else {
			btSearch.setEnabled(false);
			ivClear.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索类型：UID、NM、PHONENUM
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When switching to a numeric type, text with any non-digit (for example a name typed
		// earlier) is cleared and digits are kept; "" counts as digits only, so empty text stays
		// as it is.
		if (checkedId == rbId.getId()) {
			if (!TextUtils.isDigitsOnly(etSearch.getText().toString())) {
				etSearch.setText("");
			}
			searchType = "UID";
			etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 去掉空格
			etSearch.setText(etSearch.getText().toString().trim());
		} else if (checkedId == rbName.getId()) {
			// The name search keeps whatever text is already entered and switches to a text
			// keyboard.
			searchType = "NM";
			etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (checkedId == rbPhone.getId()) {
			if (!TextUtils.isDigitsOnly(etSearch.getText().toString())) {
				etSearch.setText("");
			}
			searchType = "PHONENUM";
			etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 去掉空格
			etSearch.setText(etSearch.getText().toString().trim());
		}
	}

	/**
	 * 请求用户信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes searchResults, the same list the adapter shows. targetUid is kept in a
		// field because handleUserInfo reads it again when the reply arrives.
		targetUid = searchResults.get(position).getUid();
		requestUserInfo();
	}

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_et_del:
			etSearch.setText("");
			ivClear.setVisibility(View.GONE);
			break;
		case R.id.bt_search:
			doSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * 执行搜索并退出软键盘
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// actionId is not checked, so any editor action on the search box starts a search;
		// returning false leaves the default IME handling in place.
		switch (v.getId()) {
		case R.id.et_search_grp:
			doSearch();
			KeyboardUtils.hideKeyboard(getActivity());
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 执行搜索
	 */
	private void doSearch() {
		// Rules by type: UID must be numeric with exactly 7 characters, so "123456" is rejected;
		// PHONENUM needs exactly 11; NM only refuses emoji. Any failure shows a toast and sends
		// nothing.
		searchText = etSearch.getText().toString();
		// 其中对搜索字符串验证
		if ("UID".equals(searchType)) {
			if (!DensityUtil.getInstance().isNumeric(searchText)
					|| searchText.length() != 7) {
				showToastShort(R.string.search_friend_uid_format);
				return;
			}
		} else if ("NM".equals(searchType)) {
			if (textChecker.containsEmoji(searchText)) {
				showToastShort(R.string.search_friend_name_format);
				return;
			}
		} else if ("PHONENUM".equals(searchType)) {
			if (!DensityUtil.getInstance().isNumeric(searchText)
					|| searchText.length() != 11) {
				showToastShort(R.string.search_friend_phone_format);
				return;
			}
		}
		SearchfrdRequest sfRequest = new SearchfrdRequest();
		SearchKeyBean skb = new SearchKeyBean();
		skb.setKeynm(searchType);
		skb.setValue(searchText);
		Page page = new Page();
		// Only the first page of up to 20 matches is ever requested.
		page.setIndex(1);
		page.setPcount(20);
		sfRequest.setData(skb);
		sfRequest.setPage(page);
		sfRequest.setUid(uid);
		getBaseActivity().setMessage(R.string.dialog_searching_for_friends_hint);
		getBaseActivity().show();
		// The last argument becomes msg.what in responseHandler; 2 selects the search branch.
		VolleyUtils.getInstance().request(getWhereApplication(), "searchuser",
				sfRequest, responseHandler, 2);
	}

	/**
	 * Created without a Looper, so it is bound to the looper of the thread that builds the
	 * fragment; tag 1 carries user-info replies and tag 2 carries search replies, both as raw JSON
	 * strings in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
 private  Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 用户信息请求返回
			case 1:
				// handleUserInfo catches JSONException itself, so this catch only sees other
				// exceptions, and reports them as a network problem.
				try {
					String userInfo = (String) msg.obj;
					logWarning(className,
							"SearchFrienddFragment.handleMessage: 搜索用户返回结果:"
									+ userInfo);
					handleUserInfo(userInfo);
					// The search box is cleared after every user-info reply that gets this far,
					// even when rt is not 1.
					etSearch.setText("");
				} catch (Exception e) {
					showToastShort(R.string.no_internet);
					e.printStackTrace();
				}
				break;
			// 搜索请求返回
			 case 2: { 
				 try {
					 String searchResult =
					 (String) msg.obj;
					 logWarning(className,
					 "SearchFrienddFragment.handleMessage: searchResult="
					 + searchResult); SearchfrdResult searchResultObj =
					 GsonHelper.getInstance() .fromJson(searchResult,
					 SearchfrdResult.class);
					 // rt 1 means success. The list is created once and then cleared and refilled
					 // in place, so an adapter built on it sees the new rows when notified.
					 if (1 ==
					 searchResultObj.getRt()) { if (searchResults == null) {
					 searchResults = new ArrayList<SearchUserResult>();
					 } else { searchResults.clear();
					 } searchResults.addAll(searchResultObj.getInfo()
					 .getList()); if (searchResults.size() < 1) {
					 // This break leaves the switch early, but the dialog dismiss below still
					 // runs; the rows of an earlier search are cleared from the list first.
					 if (!isValid(resultAdapter)) { resultAdapter.notifyDataSetInvalidated(); }
					 showToastShort(R.string.not_found_friend); break; } if
					 (isValid(resultAdapter)) { resultAdapter = new
					 SearchFriendAdapter( getActivity(), searchResults);
					 lvResults.setAdapter(resultAdapter); } else {
					 resultAdapter.notifyDataSetChanged(); } } else {
					 // A non-1 rt and a parse failure show the same search_fail toast.
					 showToastShort(R.string.search_fail); } } catch
					 (Exception e) { showToastShort(R.string.search_fail);
					 e.printStackTrace(); } 
				 break; }
			default:
				break;
			}
			// Reached after every message, so the loading dialog shown before a request is closed
			// whatever the outcome.
			if (!isValid(getBaseActivity())) {
				getBaseActivity().dismiss();
			}
		}

	};

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	private void requestUserInfo() {
		// The ids are inserted without quotes, so uid "1234567" and targetUid "7654321" give
		// {"uid":1234567,"who":7654321}.
		String getInfoJson = "{\"uid\":" + uid + "," + "\"who\":" + targetUid
				+ "}";
		logWarning(className, "搜索好友 p参数r:" + getInfoJson);
		getBaseActivity().setMessage(R.string.dialog_getting_buddy_information_hint);
		getBaseActivity().show();
		// Tag 1 routes the reply to handleUserInfo through the first branch of responseHandler.
		VolleyUtils.getInstance().request(
				getWhereApplication(),
				"getuinfo",
				getInfoJson,
				this.responseHandler,
				1);
	}

	/**
	 * Parses a getuinfo reply. When rt is 1, the profile fields go into a GetUinfoRes keyed by the
	 * stored targetUid, not an id from the reply. A missing key throws JSONException, which is
	 * only logged, and no screen opens.
	 */
	private void handleUserInfo(String getUinfoRes) {
		try {
			JSONObject jo = new JSONObject(getUinfoRes);
			int rt = jo.getInt("rt");
			if (1 == rt) {
				JSONObject info = jo.getJSONObject("info");
				String avatar = info.getString("avatar");// 头像
				// coverpic stays an empty string unless the reply supplies one.
				String coverpic = "";
				if (info.getString("coverpic") != null
						&& info.getString("coverpic") != "") {
					coverpic = info.getString("coverpic");
				}
				long intime = info.getLong("intime");// 入网时间
				String phonenum = info.getString("phonenum");// 手机号
				String uname = info.getString("uname");
				GetUinfoRes _getUinfoRes = new GetUinfoRes(targetUid, avatar,
						coverpic, intime, phonenum, uname);
				// 去好友界面
				Intent intent = new Intent(getActivity(),
						FriendInfoActivity.class);
				// FriendInfoActivity must read the extra under this exact key, spelled as it
				// stands.
				intent.putExtra("uindfoRes", _getUinfoRes);
				((WhereBaseFragmentActivity) getActivity()).startEnterActivity(intent, false);
			} else {
				JSONObject msg = jo.getJSONObject("msg");
				String txt = msg.getString("txt");
				// 获取用户信息失败情况
			}
		} catch (JSONException je) {
			logError(className, "json异常");
			je.printStackTrace();
		}
	}
}
