/*
 * Shows a searched user's profile and lets the logged-in user send a friend request. The profile
 * either arrives as a serialized GetUinfoRes extra and is shown at once, or only a uid arrives, in
 * which case initData asks "getuinfo" through VolleyUtils. The reply string returns to the shared
 * handler, which parses it into uinfoRes and fills the views. Tapping the add row posts "addfrd"
 * through the same handler; a successful reply shows a toast and closes the screen. A progress
 * dialog is shown before each request, and the handler dismisses it after each message.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:搜索好友资料显示的界面
 */
public class FriendInfoActivity extends WhereBaseActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	/** 好友登录id */
	@ViewInject(R.id.tv_frd_id)
	private TextView tv_frd_id;
	/** 好友昵称 */
	@ViewInject(R.id.tv_frd_nm)
	private TextView tv_frd_nm;
	/** 好友注册时间 */
	@ViewInject(R.id.tv_frd_regtime)
	private TextView tv_frd_regtime;
	/** 好友头像 */
	@ViewInject(R.id.civ_frd_avatar)
	private CircleImageView civ_frd_avatar;
	/** 加好友 */
	@ViewInject(R.id.ll_searchfrd_addfrd)
	private View ll_searchfrd_addfrd;
	@ViewInject(R.id.tv_searchfrdres_add)
	private TextView tv_searchfrdres_add;
	/** 取消 */
	@ViewInject(R.id.ll_searchfrd_cancel)
	private View ll_searchfrd_cancel;

	/**
	 * Profile on screen, taken from the intent or parsed from the reply; the add-friend click
	 * reads its uid, so no request is sent while it is null.
	 */
	private GetUinfoRes uinfoRes;
	/**
	 * Uid passed under "frdInfo"; when set it picks the info title and, with no profile extra,
	 * starts the network load.
	 */
	private String frdUid;
	/** 用于请求返回后更新UI的handler标识 */
	private static final int HANDLER_WHAT_ADD_FRIEND = 0x00000001;
	/**
	 * These codes go out with each request and come back as msg.what, so the handler can send each
	 * reply to its own parser.
	 */
	private static final int HANDLER_WHAT_GET_FRIEND_INFO = 0x00000002;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the raw response string for both request types.
			switch (msg.what) {
			case HANDLER_WHAT_ADD_FRIEND:
				String addFrdStr = (String) msg.obj;
				parseAddFrdRes(addFrdStr);
				break;
			case HANDLER_WHAT_GET_FRIEND_INFO:
				String jsonStr = (String) msg.obj;
				try {
					i(TAG, "SearchFrienddFragment.handleMessage: 搜索用户返回结果:" + jsonStr);
					parseGetUinfoRes(jsonStr);
				} catch (Exception e) {
					showToastShort(R.string.no_internet);
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			// Runs after every message, unknown codes included, so whichever request answered
			// closes the dialog shown before it.
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		}
	};

	@Override
	protected void initTitle() {
		// initData depends on these two fields, so they have to be read before it runs.
		uinfoRes = (GetUinfoRes) getIntent().getExtras().getSerializable(
				"uindfoRes");
		frdUid = getIntent().getExtras().getString("frdInfo");
		
		if (isNull(frdUid)) {
			setTitle(R.string.searchfrd_title);
		} else {
			setTitle(R.string.infofrd_title);
		}
		setLeft(true, R.drawable.selector_btn_back, R.string.back);

	}

	/**
	 * 解析getuinfo请求的返回结果
	 * 
	 * @param jsonStr
	 *            服务器返回的json字符串
	 */
	private void parseGetUinfoRes(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// rt 1 means an "info" object follows; any other value carries a server message in
			// msg.txt, shown as a toast.
			int rt = jsonObject.getInt("rt");
			if (1 == rt) {
				JSONObject info = jsonObject.getJSONObject("info");

				String avatar = info.getString("avatar");
				String coverpic = "";
				if (info.getString("coverpic") != null && info.getString("coverpic") != "") {
				}
				// Kept as received; setViewByInfo multiplies it by 1000, so it is read as seconds.
				long intime = info.getLong("intime");
				String phonenum = info.getString("phonenum");
				String uname = info.getString("uname");

				// 获取到的用户信息
				uinfoRes = new GetUinfoRes(frdUid, avatar, coverpic, intime,
						phonenum, uname);
				setViewByInfo(uinfoRes);
			} else {
				JSONObject msg = jsonObject.getJSONObject("msg");
				String txt;
				txt = msg.getString("txt");
				showToastShort(txt);
			}
		} catch (JSONException e) {
			e(TAG, "json异常");
			showToastShort(R.string.no_internet);
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfrd_res);
		ViewUtils.inject(this);
		init(this);
		// Must precede initData, because getallInfo shows the dialog through getmDialogUtils, and
		// the listener set below needs it too.
		initDialogUtils(this);
		initData();
		setSwipeBackEnable(true);
		getmDialogUtils().setOnDismissListener(this);
	}
	
	/*
	 * 初始化数据
	 */
	private void initData(){
		// A request is made only when there is a uid but no profile; otherwise the profile extra
		// is rendered directly.
		if(uinfoRes==null&&frdUid!=null){
			// 拿到用户的全部信息
			getallInfo(frdUid);
		}else{
			setViewByInfo(uinfoRes);
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param info
	 */
	private void setViewByInfo(GetUinfoRes info) {
		tv_frd_id.setText("ID:" +info.getUid());
		tv_frd_nm.setText(info.getUname());
		// Seconds become milliseconds for formatMinute, e.g. intime 1500 gives 1500000.
		tv_frd_regtime.setText(DateFormatter.getInstance().formatMinute(
				info.getIntime() * 1000L));

		ImageLoaderHelper.getInstance().displayImage(info.getAvatar(),
				civ_frd_avatar);

		// 禁止添加自己为好友
		if (info != null) {
			// Matching either the uid or the phone number of the logged-in user greys the row and
			// swaps its text, and no click listener is attached, so tapping it does nothing.
			if (info.getUid().equals( ((WhereApplication)getApplication()).getUserInfo().getUid() )
					|| info.getPhonenum().equals( ((WhereApplication)getApplication()).getUserInfo().getPhoneNum() )) {
				ll_searchfrd_addfrd.setBackgroundColor(getResources().getColor(
						R.color.gray));
				tv_searchfrdres_add.setText("不可添加自己为好友");
			} else {
				ll_searchfrd_addfrd.setOnClickListener(this);
			}
		}
		
		
		// Cancel is wired whatever the profile is.
		ll_searchfrd_cancel.setOnClickListener(this);
	}

	/**
	 * 获取到搜索的用户和 用户的全部信息
	 * 
	 * @param frdUid
	 */
	private void getallInfo(String frdUid) {

		// 请求参数
		String param = "{\"uid\":" + currentUid + "," + "\"who\":" + frdUid
				+ "}";
		// Ids are joined in unquoted, so uid 12 and who 34 give {"uid":12,"who":34}.
		i(TAG, "搜索好友 p参数r:" + param);
		// The dialog stays up until the handler receives the reply.
		getmDialogUtils().setMessage(R.string.dialog_getting_buddy_information_hint);// 获取好友信息!
		getmDialogUtils().show();
		// 请求接口getuinfo
		VolleyUtils.getInstance().request(getApplicationWhere(), "getuinfo",
				param, handler, HANDLER_WHAT_GET_FRIEND_INFO);

	}

	/**
	 * Set as the dialog's dismiss listener in onCreate, but does nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_searchfrd_addfrd:
			if (uinfoRes != null) {

				// Takes the requester's uid from the application's user info, not from currentUid
				// as getallInfo does.
				String param = "{\"uid\":" + ((WhereApplication)getApplication()).getUserInfo().getUid()+ ","
						+ "\"frduid\":" + uinfoRes.getUid() + "}";

				i(TAG, "添加好友 p参数:" + param);
				getmDialogUtils().setMessage(R.string.dialog_adding_friends_hint);// 正在添加好友!
				getmDialogUtils().show();
				// 请求接口addfrd
				VolleyUtils.getInstance().request(getApplicationWhere(), "addfrd",
						param, handler, HANDLER_WHAT_ADD_FRIEND);
			}
			break;
		case R.id.ll_searchfrd_cancel:
		// The title's left button shares the exit path with cancel.
		case R.id.tv_left:
			startExitActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析添加好友的返回结果
	 * 
	 * @param jsonstr
	 *            服务器返回的json字符串
	 */
	private void parseAddFrdRes(String jsonstr) {

		i(TAG, "添加好友服务器返回结果:" + jsonstr);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonstr);
			int rt = jsonObject.getInt("rt");
			if (1 == rt) {
				JSONObject info = jsonObject.getJSONObject("info");
				int flag = info.getInt("flag");
				// 1等待好友确认 2已是好友
				if (1 == flag) {
					showToastShort(R.string.waiting_for_a_friend_to_confirm);
				} else if (2 == flag) {
					showToastShort(R.string.the_user_is_already_your_friend);
				}
				// Any rt 1 reply closes the screen, even a flag other than 1 or 2, which shows no
				// toast.
				startExitActivity();
			} else {
				// On failure the screen stays open and the server text is shown.
				JSONObject msg = jsonObject.getJSONObject("msg");
				String txt = msg.getString("txt");
				showToastShort(txt);
			}

		} catch (JSONException e) {
			// Malformed JSON or a missing key lands here and shows the no-internet toast.
			e(TAG, "json解析异常");
			showToastShort(R.string.no_internet);
			e.printStackTrace();
		}
	}

}
