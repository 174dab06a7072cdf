/*
 * Lets the user search for groups by group ID, group name or manager name and lists the matches.
 * The radio group sets searchType and the input type. The search button or the keyboard action
 * runs doSearch, which checks the key, shows the loading dialog and sends a "searchgroup" request
 * whose reply reaches the Handler as message 2. handleSearchResult parses that reply into the
 * groups list, which the adapter shares. Tapping a row opens that group's details.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup;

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
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.adapter.GroupSearchAdapter;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.bean.SearchGroupRequest;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.chat.activity.UpdateGroupInfoActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.util.DensityUtil;
import com.drateria.locationmanager.util.EmojiChecker;
import com.drateria.locationmanager.util.KeyboardUtils;
import com.drateria.locationmanager.util.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索群组
 */
public class SearchGroupFragment extends WhereBaseFragment implements DialogInterface.OnDismissListener,TextWatcher,
		View.OnTouchListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener {
	@ViewInject(R.id.et_search_grp)
	private EditText searchInput;
	@ViewInject(R.id.grp_rg)
	private RadioGroup typeGroup;
	@ViewInject(R.id.grp_id)
	private RadioButton idRadio;
	@ViewInject(R.id.grp_nm)
	private RadioButton nameRadio;
	@ViewInject(R.id.grp_unm)
	private RadioButton managerNameRadio;
	
	@ViewInject(R.id.bt_search)
	private Button searchButton;
	@ViewInject(R.id.lv_grpinfo)
	private ListView listView;
	@ViewInject(R.id.iv_et_del)
	private ImageView clearButton;
	
	private String uid;
	/**
	 * Starts as "ID" to match the number input type that initData sets. onCheckedChanged switches
	 * it among "ID", "NM" and "UNM", and doSearch sends it as the key name.
	 */
	private String searchType ="ID";
	
	/**
	 * Created on the first successful reply, then cleared and refilled in place, so an adapter
	 * built over it keeps showing the current results.
	 */
	private List<GroupListResult> groups;
	private GroupSearchAdapter adapter;
	
	private EmojiChecker validator;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host activity owns the loading dialog: doSearch shows it and the Handler may dismiss
		// it when a reply arrives.
		initLoadingDialog((WhereBaseFragmentActivity) getActivity());
		getBaseActivity().setOnDismissListener(this);
     }

	/**
	 * 处理服务器返回的结果
	 * @param result
	 */
	private void handleSearchResult(String result) {
		// Expects a JSON object with "rt" equal to 1 on success and the matches under info.list.
		// Any other rt shows the text in msg.txt. A missing field makes the JSON getters throw
		// JSONException, which is only printed, so no toast appears.
		try {
			JSONObject jsonObj = new JSONObject(result);
			int rt = jsonObj.getInt("rt");
			if(1 == rt){//success
				//解析json
				JSONObject infoObj = jsonObj.getJSONObject("info");
				JSONArray contacts = infoObj.getJSONArray("list");
				try {
					// Gson turns the list array into GroupListResult objects. If parsing fails,
					// the not-found toast shows and the method returns before the adapter is
					// touched.
					ArrayList<GroupListResult> list = (ArrayList<GroupListResult>) GsonHelper.getInstance().fromJson(contacts.toString(),new TypeToken<ArrayList<GroupListResult>>() {}.getType());
					if(null == groups){
						groups = new ArrayList<GroupListResult>();
					}else{
						// Clearing instead of replacing keeps the same list instance the adapter
						// already holds.
						groups.clear();
					}
					if (!isValid(result)) {
						groups.addAll(list);
					} 
					if(groups.isEmpty()){
						showToastShort(R.string.not_found_group);
					}
				} catch (Exception e) {
					//抛出异常表示没有数据
					e.printStackTrace();
					showToastShort(R.string.not_found_group);
					return;
				}
				if(isValid(adapter)){
					adapter = new GroupSearchAdapter(getActivity(), groups);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
        	}else{
        		JSONObject msg = jsonObj.getJSONObject("msg");
				String show = msg.getString("txt");
				if(show!=null&&!"".equals(show)){
					showToastShort(show);
				}
        	}
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 2 is the what code that doSearch passes to VolleyUtils.request, so only search
			// replies are parsed here.
			case 2://搜索结果
				String result = (String) msg.obj;
				handleSearchResult(result);
				break;
			default:
				break;
			}
			// Runs after every message, unknown codes included, so the loading dialog can close
			// whatever the reply was.
			if(!isValid(getBaseActivity()))
				getBaseActivity().dismiss();
		}
	};	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.search_group,container,false);
		// Injection fills the @ViewInject fields from this view. initData and bindListeners use
		// those fields, so both must run after it.
		ViewUtils.inject(this,view);
		initData();
		bindListeners();
		return view;
	}


	
	private void bindListeners() {
		typeGroup.setOnCheckedChangeListener(this);
		// onClick carries @Override, yet none of the interfaces listed on this class declare it.
		// View.OnClickListener therefore comes from the base fragment.
		searchButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		clearButton.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
	}

	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}



	@Override
	public void afterTextChanged(Editable s) {
		// The search button is enabled, and the clear icon shown, only while the field holds text.
		// Typing one character turns both on, and deleting it turns both off. Whitespace alone
		// still counts here, because doSearch trims the text later.
		if ((s.toString()).length() > 0) {
			searchButton.setEnabled(true);
			clearButton.setVisibility(View.VISIBLE);
		} else {
			searchButton.setEnabled(false);
			clearButton.setVisibility(View.GONE);
		}
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		KeyboardUtils.hideKeyboard(getActivity());
		// Returning false leaves the touch unconsumed, so the list still scrolls and still
		// delivers item clicks.
		return false;
	}
	


	private void initData() {
		//获取传递的值
		Bundle bundle = getArguments();
		// Requires an arguments Bundle, since a null Bundle makes this call throw
		// NullPointerException. The uid is sent with every search request.
		uid = bundle.getString("uid");
		
		searchInput.setHint(R.string.create_group_hint);
		searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		validator = new EmojiChecker();
		
	}

	/**
	 * The tapped group goes to the detail screen as "grpinfo", with "isSearch" set to true.
	 * position indexes the same list the adapter displays.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				UpdateGroupInfoActivity.class);
		intent.putExtra("isSearch", true);
		intent.putExtra("grpinfo", groups.get(position));
		startEnterActivity(intent, false);
		
	}



	
	@SuppressLint("InlinedApi")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == idRadio.getId()) {
			 searchType="ID";
			 searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			 // Switching back to ID mode erases text that is not all digits, so "abc" is cleared
			 // and "12345" stays. The name modes keep whatever was typed.
			 if (!TextUtils.isDigitsOnly(searchInput.getText().toString())) {
				 searchInput.setText("");
			}
		} else if (checkedId == nameRadio.getId()) {
			searchType="NM";
			searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
			
		}else if (checkedId == managerNameRadio.getId()) {
			searchType="UNM";
			searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_et_del:
			// Clearing the text also fires afterTextChanged, which disables the search button.
			searchInput.setText("");
			clearButton.setVisibility(View.GONE);
			break;
		case R.id.bt_search://搜索群信息
			doSearch();
			break;
		default:
			break;
		}
	}



	private void doSearch() {
		// The key is trimmed first, so surrounding spaces never reach the checks or the request.
		String key = searchInput.getText().toString().trim();
		//UID 5位 纯数字
		if (null!=searchType&&!"ID".equals(searchType)) {
			if(!("NM".equals(searchType))){
				if ("UNM".equals(searchType) && validator.containsEmoji(key) ) {
					showToastShort(R.string.search_group_manager_name_format);
					return;
				}
			}else {
				if (validator.containsEmoji(key) ) {
					showToastShort(R.string.search_group_name_format);
					return;
				}else {
					// A group name that passes the emoji check is sent hex-encoded, while a
					// manager name is sent as typed.
					key = TranscodeUtils.getInstance().encodeToHex(key);
				}// endif
			}// endif
		} else {// UID 纯数字
			// A group ID must be numeric and exactly five characters long. "12345" passes, while
			// "1234" or "12a45" shows the format toast and stops the search.
			boolean numeric = DensityUtil.getInstance().isNumeric(key);
			if (numeric) {
				if (key.length() != 5) {
					showToastShort(R.string.search_group_uid_format);
					return;
				}
			}else {
				showToastShort(R.string.search_group_uid_format);
				return;
			}
		}
			
			
			
		
		// The length of at least 2 is measured on the key as it will be sent, which for a name
		// search is the encoded form. An empty key shows the search hint.
		if(!TextUtils.isEmpty(key)&&key.length()>=2){
			SearchGroupRequest requestmessage = new SearchGroupRequest();
			
			SearchKeyBean keyBean = new SearchKeyBean();
			keyBean.setValue(key);
			keyBean.setKeynm(searchType);
			requestmessage.setUid(uid);
			requestmessage.setData(keyBean);
			// The dialog is shown before the request goes out. The reply comes back through the
			// Handler as message 2.
			getBaseActivity().setMessage(R.string.dialog_searching_for_group_hint);
			getBaseActivity().show();
			
			VolleyUtils.getInstance().request(getWhereApplication(), "searchgroup",
					requestmessage, handler, 2);
		}else{
			showToastShort(R.string.search_hint);
		}
	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action on the search field runs the search, not only the search key, and then
		// hides the keyboard.
		switch (v.getId()) {
		case R.id.et_search_grp:
			doSearch();
			KeyboardUtils.hideKeyboard(getActivity());
			break;
		default:
			break;
		}
		// Returning false lets the system still apply its default handling for the action.
		return false;
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
