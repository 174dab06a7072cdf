/*
 * Lets the user type a group name, pick one of three group modes with radio buttons, and submit it
 * as a "creategroup" request. It reuses the search_group layout, hiding the top mode row and
 * showing the bottom one. On submit it validates the text, hex-encodes the name, shows the loading
 * dialog and sends a Creategroup built from userId and a Gpinfo through VolleyUtils. The reply
 * reaches createHandler as message what 1 with a JSON string. On rt 1 the handler clears the
 * input, broadcasts a refresh action, shows the new gid and exits the activity.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean.CreateResult;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean.Creategroup;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean.Gpinfo;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.util.EmojiChecker;
import com.drateria.locationmanager.util.KeyboardUtils;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.Validator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CreateGroupFragment extends WhereBaseFragment implements DialogInterface.OnDismissListener, TextWatcher,View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.et_search_grp_2)
    private EditText searchInput;
    @ViewInject(R.id.bt_search_2)
    private Button searchButton;
    @ViewInject(R.id.iv_et_del_2)
    private ImageView clearButton;
    @ViewInject(R.id.lv_grpinfo)
    private View groupInfoView;
    @ViewInject(R.id.grp_rg)
    private RadioGroup groupModeGroup;
    @ViewInject(R.id.grp_id)
    private RadioButton idModeRadio;
    @ViewInject(R.id.grp_nm)
    private RadioButton nameModeRadio;
    @ViewInject(R.id.grp_unm)
    private RadioButton userNameModeRadio;
    @ViewInject(R.id.grp_rg_top)
    private LinearLayout topModeLayout;
    @ViewInject(R.id.grp_rg_buttom)
    private LinearLayout bottomModeLayout;
    @ViewInject(R.id.create_group_pattern)
    private TextView patternText;
    @ViewInject(R.id.create_group_hint)
    private TextView hintText;
    
    /**
     * Stays 0 until a radio button is checked; 1, 2 and 3 match the id, name and user-name radios,
     * and the value is sent inside Gpinfo.
     */
    private int groupMode;
    private String userId;
    private EmojiChecker groupHelper;

    @SuppressLint("HandlerLeak")
    private Handler createHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CreateResult mInfo = new CreateResult();
                    String json = (String)msg.obj;
                    String gid;
                    int rt;
                    String code;
                    try{
                        // Any failure, whether a parse error or a missing info or msg object,
                        // drops into the catch and shows the no_internet toast. gid is read before
                        // rt is checked.
                        mInfo = GsonHelper.getInstance().fromJson(json,CreateResult.class);
                        gid = mInfo.getInfo().getGid();
                        rt = mInfo.getRt();
                        code = mInfo.getMsg().getCode();
                        if(rt == 1){
                            searchInput.setText("");
                            // Other receivers registered for this action can reload their group
                            // lists.
                            getActivity().sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
                            showToastLong(getResources().getString(R.string.group_create_success)+gid);
                            ((WhereBaseFragmentActivity)getActivity()).startExitActivity();
                        }else{
                            showToastShort(R.string.no_internet);
                        }

                    }catch(Exception e){
                        showToastShort(R.string.no_internet);
                        e.printStackTrace();
                    }

            }
            // This runs after every message, including unknown what values; the loading dialog is
            // dismissed when isValid returns false for the base activity.
            if (!isValid(getBaseActivity())) {
                getBaseActivity().dismiss();
            }
        }
    };
    
    /**
     * 初始化视图
     */
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
       final View view = inflater.inflate(R.layout.search_group,container,false);
       ViewUtils.inject(this,view);
       // The shared layout's top mode row belongs to group search; creation shows only the bottom
       // row.
       topModeLayout.setVisibility(View.GONE);
       bottomModeLayout.setVisibility(View.VISIBLE);
       initViews();
       bindListeners();
       return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the loading dialog exists before a submit can call
        // show().
        initLoadingDialog((WhereBaseFragmentActivity)getActivity());
        getBaseActivity().setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * 监听事件
     */
    private void bindListeners() {
    	searchInput.addTextChangedListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        groupModeGroup.setOnCheckedChangeListener(this);
        groupInfoView.setOnTouchListener(this);
    }


    /**
     * 各种值的初始化
     */
	private void initViews() {
	        Bundle args = getArguments();
	        // Requires arguments carrying "uid", as the host pager adapter sets in getItem;
	        // without a Bundle this call fails.
	        userId = args.getString("uid");
	        searchInput.setHint(R.string.create_hint);
	        // The keyboard shows a Done action instead of search.
	        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            idModeRadio.setText(R.string.mode1);
            nameModeRadio.setText(R.string.mode2);
            userNameModeRadio.setText(R.string.mode3);
	        searchButton.setEnabled(true);
	        groupHelper = new EmojiChecker();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    // Only the mode group is handled; each radio sets groupMode together with the pattern and
	    // hint texts shown for that mode.
	    if (group.getId() == R.id.grp_rg) {
	        if (checkedId == idModeRadio.getId()) {
	            groupMode = 1;
	            patternText.setText(R.string.create_group_mode1);
	            hintText.setText(R.string.create_group_state1);
	        } else if (checkedId == nameModeRadio.getId()) {
	            groupMode = 2;
                patternText.setText(R.string.create_group_mode2);
                hintText.setText(R.string.create_group_state2);
	        } else if (checkedId == userNameModeRadio.getId()) {
	            groupMode = 3;
                patternText.setText(R.string.create_group_mode3);
                hintText.setText(R.string.create_group_state3);
	        }
	    }
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void afterTextChanged(Editable str) {
		// The clear icon is visible only while there is text.
		if (str.length() < 1) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		
		// Deleting inside afterTextChanged re-enters this method, so trimming repeats until the
		// length is 8 or less. For example, typing a ninth character gives a length that is not
		// over 9 but is over 8, so a toast shows and the text is trimmed back to 8.
		if (str.length() > 9) {
			str.delete(str.length() -1,str.length());
		}
		if (str.length() > 8) {
			showToastShort(R.string.create_hint);
			str.delete(str.length() -1,str.length());
		}
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 隐藏软键盘
        KeyboardUtils.hideKeyboard(getActivity());
        // Returning false lets the touch keep its normal handling after the keyboard is hidden.
        return false;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_et_del_2:// 清空输入框
			if (searchInput.getText().length() > 0) {
				searchInput.setText("");
			}
			break;

		case R.id.bt_search_2:// 创建群组
			String key = searchInput.getText().toString().trim();
			// An empty key passes this check and reaches the else branch below, which shows
			// search_hint instead.
			if(!"".equals(key) && !Validator.isAlphanumericOrChinese(key)){
                showToastShort(R.string.search_group_name_format);
                return;
			}
			// The key is trimmed, so whitespace-only input counts as empty.
			if(key.length()>0){
                String hnm = searchInput.getText().toString().trim();
			    // The name is sent as a hex string rather than plain text.
			    String hex = TranscodeUtils.getInstance().encodeToHex(hnm);
                Gpinfo gpinfo = new Gpinfo(hex,groupMode);
                Creategroup creategroup = new Creategroup(userId,gpinfo);
                // The dialog is shown before the request and closed again from createHandler.
                getBaseActivity().showTitleAndHint(R.string.create_title, R.string.dialog_creating_group_hint);
                getBaseActivity().show();
                // the last argument is the what of the message sent back to createHandler
                VolleyUtils.getInstance().request(getWhereApplication(), "creategroup", creategroup, createHandler,
                        1);
			}else{
				showToastShort(R.string.search_hint);
			}
			break;
		}
	}
}
