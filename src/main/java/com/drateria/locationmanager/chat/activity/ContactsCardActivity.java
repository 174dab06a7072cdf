/*
 * Shows a friend's card, passed in as a FriendInfo under "frdInfo", with avatar, display name and
 * ID, plus buttons for location, chat and editing. On creation, initData() sends a "getfrdlbsinfo"
 * request for the friend's location history, and the handler parses the JSON reply into the
 * last-location list. The list is hidden on an empty, failed or unparseable reply, or when the
 * setting_location preference is off. A touch that goes down and comes up outside the card closes
 * the screen.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.adapter.FrdLocAdapter;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.location.activity.FriendLocationShowActivity;
import com.drateria.locationmanager.location.bean.FrdLbsInfo;
import com.drateria.locationmanager.location.parser.LbsInfoParser;
import com.drateria.locationmanager.util.DensityUtils;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：<br>
 * 好友卡片界面
 */
@SuppressLint("NewApi")
public class ContactsCardActivity extends WhereBaseActivity {

	/**
	 * 获取好友位置信息
	 */
	private static final int HANDLER_WHAT_GET_FRIEND_LBS = 1;

	/**
	 * 好友信息
	 */
	private FriendInfo frdInfo;

	/**
	 * 卡片布局
	 */
	@ViewInject(R.id.ll_card)
	private LinearLayout ll_card;

	/**
	 * 好友头像
	 */
	@ViewInject(R.id.iv_card_photo)
	private CircleImageView iv_card_photo;

	/**
	 * 好友昵称
	 */
	@ViewInject(R.id.tv_card_nickname)
	private TextView tv_card_nickname;

	/**
	 * 好友ID
	 */
	@ViewInject(R.id.tv_card_phone)
	private TextView tv_card_phone;

	/**
	 * 查看位置按钮
	 */
	@ViewInject(R.id.btn_frd_card_location)
	private Button btn_frd_card_location;

	/**
	 * 聊天按钮
	 */
	@ViewInject(R.id.btn_frd_card_chat)
	private Button btn_frd_card_chat;

	/**
	 * 更多按钮
	 */
	@ViewInject(R.id.btn_frd_card_more)
	private Button btn_frd_card_more;

	/**
	 * 好友最后出现位置列表
	 */
	@ViewInject(R.id.plv_card_lastloc)
	private PullToRefreshListView plv_card_lastloc;

	/**
	 * 好友最后出现位置列表适配器
	 */
	private FrdLocAdapter adapter;

	/**
	 * 好友位置列表
	 */
	private List<FrdLbsInfo> frdLbsList;

	/**
	 * 外层布局
	 */
	@ViewInject(R.id.rl_upper_part)
	private RelativeLayout rl_upper_part;

	/**
	 * Total count and page index reported by the parser for the last non-empty result; both are
	 * set in onParsed.
	 */
	private int frdLbsTtotal = 0;

	private int index;

	/** Where the current touch went down; kept across the events of one gesture. */
	private int downx;

	private int downy;

	/**
	 * Receives the "getfrdlbsinfo" reply that VolleyUtils posts under HANDLER_WHAT_GET_FRIEND_LBS.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_GET_FRIEND_LBS:
				// msg.obj is cast to String, so the reply must be delivered as raw JSON text.
				String jsonStr = (String) msg.obj;
				i(TAG, "获取好友信息返回json数据:" + jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// An rt of 1 means success. Otherwise msg.code and msg.txt are read and the
					// list is hidden. A missing field throws; the error is logged and the list is hidden.
					if (jsonObject.getInt("rt") == 1) {
						LbsInfoParser.parseFrdLbsList(
								jsonObject.getJSONObject("info"),
								new LbsInfoParser.ParseCallback() {
									@Override
									public void onParsed(int ttotal,
											int index, List<FrdLbsInfo> list) {
										// An empty parsed list is handled like a failure, and the
										// list is hidden.
										if (list.size() > 0) {
											frdLbsTtotal = ttotal;
											ContactsCardActivity.this.index = index;
											frdLbsList = list;
											// The adapter is built around the first non-empty
											// list; later results only notify the existing adapter
											// before it is set again.
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											} else {
												adapter = new FrdLocAdapter(
														getApplicationContext(),
														list);
											}
											plv_card_lastloc
													.setAdapter(adapter);
										} else {
											hiddenFrdLoc();
										}
									}

								});
					} else {// 失败
						JSONObject jsonError = jsonObject
								.getJSONObject("msg");
						jsonError.getString("code");
						jsonError.getString("txt");
						hiddenFrdLoc();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					e(TAG, "json解析错误");
					hiddenFrdLoc();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void initTitle() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactscard);
		ViewUtils.inject(this);
		initData();
		setListener();
	}

	/**
	 * 根据用户的设置情况---判断是否显示
	 */
	protected void hiddenFrdLoc() {
		// The list is always hidden here; the "not shared" toast appears only when the
		// setting_location preference is on, which it is by default.
		plv_card_lastloc.setVisibility(View.GONE);
		if (getBoolean("setting_location", true)) {
			showToastShort(R.string.the_friend_position_is_not_shared);
		}
	}

	/**
	 * 点击卡片以外的地方结束界面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishes only on an ACTION_UP outside the card's bounds (parent coordinates) of a touch
		// that also went down outside them. Every touch is consumed.
		int mleft = ll_card.getLeft();
		int mright = ll_card.getRight();
		int mtop = ll_card.getTop();
		int mbottom = ll_card.getBottom();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = (int) event.getX();
			downy = (int) event.getY();
			i(TAG, "downX:" + downx + "--downY" + downy);
			break;
		case MotionEvent.ACTION_UP:
			int x = (int) event.getX();
			int y = (int) event.getY();
			i(TAG, "downX > left && downX < right && downY > top && downY < bottom:"
					+ (downx > mleft || downx < mright || downy > mtop || downy < mbottom));
			// Strict comparisons make the card's edges count as outside for the down point but
			// inside for the up point. With a card spanning left 40, right 680, top 200, bottom
			// 900, a touch down at (20,100) and up at (30,120) exits the screen. A touch down at
			// (100,300) never exits, wherever it is released.
			if (!(downx > mleft && downx < mright && downy > mtop && downy < mbottom)
					&& (x < mleft || x > mright || y < mtop || y > mbottom)) {
				startExitActivity();
			}
			break;
		}
		return true;
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.transparent;
	}

	/**
	 * 根据用户设置，判断是否显示"查看位置界面"
	 * 判断好友是否有最后位置
	 * */
	private void initData() {
		// With setting_location off, which defaults to on, both the location button and the list
		// stay hidden, though the request below is still sent.
		if (getBoolean("setting_location", true)) {// 显示
			btn_frd_card_location.setVisibility(View.VISIBLE);
			plv_card_lastloc.setVisibility(View.VISIBLE);
		} else {// 隐藏
			btn_frd_card_location.setVisibility(View.GONE);
			plv_card_lastloc.setVisibility(View.GONE);
		}
		// 头像边框颜色
		iv_card_photo.setBorderColor(getResources().getColor(
				R.color.white));
		// 头像边框宽度
		iv_card_photo.setBorderWidth(DensityUtils.dip2px(this, 2.0F));

		// Requires the launching intent to carry a FriendInfo under "frdInfo"; the getters below
		// dereference it without a check.
		frdInfo = (FriendInfo) getIntent().getSerializableExtra(
				"frdInfo");
		Logger.debug("TAG", "ContactsCardActivity.initData: frdInfo="+frdInfo);
		// 备注不为空——>备注，否则判断NM
		if (!isNull(frdInfo.getMark())) {
			// Name precedence: the mark if isNull rejects it as empty, then nm, and otherwise the
			// uid.
			tv_card_nickname.setText(frdInfo.getMark());
		} else if (!isNull(frdInfo.getNm())) {
			tv_card_nickname.setText(frdInfo.getNm());
		} else {
			tv_card_nickname.setText(frdInfo.getUid());
		}

		tv_card_phone.setText("ID:" + frdInfo.getUid());
		// 加载头像
		String url = frdInfo.getAvatar();
		i(TAG, "好友头像url:" + frdInfo.getAvatar());
		ImageLoaderHelper.getInstance().displayImage(url, iv_card_photo);
		// 加载好友位置信息
		long stm = System.currentTimeMillis() / 1000;
		// stm is in seconds; it is multiplied back to milliseconds only for the formatted log
		// line.
		i(TAG, "获取好友位置开始时间戳:" + stm);
		i(TAG, "获取好友位置开始时间戳:"
				+ DateFormat.format("yyyy-MM-dd HH:mm:ss", stm * 1000));
		// Request parameters: the current user's uid, the friend's uid, a time window from 0 to
		// now in seconds (sent as strings), and the first page of 10 entries.
		String p = "{\"uid\":" + ((WhereApplication) getApplication()).getUserInfo().getUid()
				+ ",\"frduid\":" + frdInfo.getUid() + ",\"stm\":\"" + 0
				+ "\",\"etm\":\"" + stm + "\",\"page\":{\"pcount\":" + 10
				+ " ,\"index\":" + 1 + "}}";
		i(TAG, "获取好友位置信息P参数:" + p);
		// The reply is delivered to handler with what HANDLER_WHAT_GET_FRIEND_LBS.
		VolleyUtils.getInstance().request(getApplicationWhere(),
				"getfrdlbsinfo", p, handler,
				HANDLER_WHAT_GET_FRIEND_LBS);
	}

	private void setListener() {
		btn_frd_card_location.setOnClickListener(this);
		btn_frd_card_chat.setOnClickListener(this);
		btn_frd_card_more.setOnClickListener(this);
		// Pull-to-refresh is turned off, so the list only ever shows the first page requested in
		// initData().
		plv_card_lastloc.setPullToRefreshEnabled(false);
		plv_card_lastloc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each of the three buttons forwards the same FriendInfo; the edit screen also receives
		// the uid separately under "uid".
		case R.id.btn_frd_card_location:
			// 跳转到好友位置界面
			intent = new Intent(ContactsCardActivity.this,
					FriendLocationShowActivity.class);
			intent.putExtra("whos_data", "locfg_onitem");
			intent.putExtra("data_content", frdInfo); 
			startEnterActivity(intent, true);
			break;
		case R.id.btn_frd_card_chat:
			// 聊天界面
			intent = new Intent(this, ChattingActivity.class);
			intent.putExtra("frdInfo", frdInfo);
			startEnterActivity(intent, true);
			break;
		case R.id.btn_frd_card_more:
			// 跳转到更多
			intent = new Intent(ContactsCardActivity.this,
					EditFriendInfoActivity.class);
			intent.putExtra("frdInfo", frdInfo);
			intent.putExtra("uid", frdInfo.getUid());
			startEnterActivity(intent, true);
			break;
		}
	}
}
