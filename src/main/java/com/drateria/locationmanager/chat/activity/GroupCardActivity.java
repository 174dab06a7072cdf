/*
 * Shows a group's card: its avatar, decoded name, id and mode, from a GroupListResult passed as
 * "grpinfo". Its buttons open the group map, friend invitation, group chat or group details
 * screens, and each one passes group data on as extras. Whether the location and invite buttons
 * appear depends on the "setting_location" flag (default true), the group model and whether the
 * current user is the creator (cuid). A touch released outside the card's bounds closes the screen
 * with card animations.
 */
package com.drateria.locationmanager.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.location.activity.GroupLocationShowActivity;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 描述:显示群的基本信息
 *
 */
public class GroupCardActivity extends WhereBaseActivity  {

	@ViewInject(R.id.iv_bg)
	private CircleImageView iv_bg;

	@ViewInject(R.id.grd_card)
	private RelativeLayout ll_grpinfo;

	@ViewInject(R.id.tv_grp_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_grp_id)
	private TextView tv_grp_id;

	@ViewInject(R.id.tv_grp_modle)
	private TextView tv_grp_modle;
	
	/** 该群的信息 */
	private GroupListResult grpInfo;

	@ViewInject(R.id.add_group)
	private Button add_group;

	@ViewInject(R.id.btn_grp_care_more)
	private Button btn_grp_care_more;
	
	@ViewInject(R.id.loc_group)
	private Button loc_group;

	/** 群聊 */
	@ViewInject(R.id.btn_grp_card_chat)
	private Button btn_grp_card_chat;

	/**
	 * Logged-in user's uid, compared with the creator's and passed to the map screen.
	 */
	private String uid;

	@Override
	protected void initTitle() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupcard);
		// Fills the @ViewInject fields; initData and setListener use those views, so both must
		// come after it.
		ViewUtils.inject(this);
		initData();
		setListener();
		
	}

	private void setListener() {
		btn_grp_care_more.setOnClickListener(this);
		add_group.setOnClickListener(this);
		btn_grp_card_chat.setOnClickListener(this);
		loc_group.setOnClickListener(this);
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.transparent;
	}

	/**
	 * 初始化头部和底部
	 */
	private void initData() {
		
		// Sets an initial visibility from the setting; the model check below sets it again.
		if(getBoolean("setting_location", true)){
			loc_group.setVisibility(View.VISIBLE);
		}else{
			loc_group.setVisibility(View.GONE);
		}

		uid = ((WhereApplication)getApplication()).getUserInfo().getUid();

		// 传递的群信息
		grpInfo = (GroupListResult) getIntent().getSerializableExtra("grpinfo");
		
		
		
		String model =grpInfo.getModel();
		String cuid  =grpInfo.getCuid();
		// In model "1" only the creator sees the location button, and only if the setting is on;
		// other models follow the setting alone. For example, model "1", setting true and a
		// non-creator give GONE.
		if("1".equals(model)){
			if (!uid.equals(cuid)) {//不是群主
				loc_group.setVisibility(View.GONE);
			}else{
				if(getBoolean("setting_location", true)){
					loc_group.setVisibility(View.VISIBLE);
				}else{
					loc_group.setVisibility(View.GONE);
				}
			}			
		}else{
			if(getBoolean("setting_location", true)){
				loc_group.setVisibility(View.VISIBLE);
			}else{
				loc_group.setVisibility(View.GONE);
			}	
		}	

		//群头像
		ImageLoaderHelper.getInstance().displayImage(grpInfo.getAvatar(), iv_bg);
		
		//群名
		String grpName = grpInfo.getNm();
		// The name is decoded only for display; the other screens receive grpInfo.getNm() as
		// stored.
		tv_name.setText(TranscodeUtils.getInstance().decode(grpName));
		
		//群id
		tv_grp_id.setText(grpInfo.getGid());
		
		// 如果不是群主,隐藏并禁用按钮
		if (!this.uid.equals(grpInfo.getCuid())) {
			// Invitation is kept from non-creators by hiding and disabling the button.
			add_group.setVisibility(View.GONE);
			add_group.setEnabled(false);
		}
		// Only models "1" to "3" set a label; any other value leaves the layout's text.
		if("1".equals(grpInfo.getModel())){
			tv_grp_modle.setText(R.string.mode1);
		}else if("2".equals(grpInfo.getModel())){
			tv_grp_modle.setText(R.string.mode2);
		}else if("3".equals(grpInfo.getModel())){
			tv_grp_modle.setText(R.string.mode3);
		}
	
	}

	/*
	 * 点击空白处退出
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Card bounds are in its parent's coordinates and are compared directly with the event's x
		// and y.
		int left = ll_grpinfo.getLeft();
		int right = ll_grpinfo.getRight();
		int top = ll_grpinfo.getTop();
		int bottom = ll_grpinfo.getBottom();
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// Down coordinates are only logged.
			int downX = (int) event.getX();
			int downY = (int) event.getY();
			i(TAG, "downX:" + downX + "--downY" + downY);
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) event.getX();
			int upY = (int) event.getY();
			i(TAG, "downX > left && downX < right && downY > top && downY < bottom:"
					+ (0 > left || 0 < right || 0 > top || 0 < bottom));
			// The card stays open when the release falls inside its rectangle, edges included, or
			// when the rectangle strictly contains the point (0,0). With left 40, right 680, top
			// 300 and bottom 900, a release at (20,500) closes it and one at (100,500) does not.
			if (!((0 > left && 0 < right && 0 > top && 0 < bottom) || (upX >= left
					&& upX <= right && upY >= top && upY <= bottom))) {
				finish();
				overridePendingTransition(R.anim.anim_card_in,
						R.anim.anim_card_out);
			}

			break;

		default:
			break;
		}
		// Returning true consumes every event, including ACTION_DOWN, so the matching ACTION_UP
		// arrives here.
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {// 根据button的id执行相应的代码
		case R.id.loc_group:// 点击进入地图
			Intent intent3=new Intent(GroupCardActivity.this, GroupLocationShowActivity.class);
			intent3.putExtra("uid", uid);
			// The map screen gets the current uid, gid and undecoded name.
			intent3.putExtra("gid", grpInfo.getGid());
			intent3.putExtra("grpName", grpInfo.getNm());
			startEnterActivity(intent3,true);
			break;	
		case R.id.add_group:// 添加群成员
			Intent intent = new Intent(GroupCardActivity.this,
					InviteFriendJoinInGroupActivity.class);
			// The invitation screen receives the whole group object.
			intent.putExtra("GrpInfo", grpInfo);

			startEnterActivity(intent, true);
			break;
		case R.id.btn_grp_card_chat:// 进入群聊

			Intent intent2 = new Intent(GroupCardActivity.this,
					GroupChattingActivity.class);
			intent2.putExtra("grpID", grpInfo.getGid());
			intent2.putExtra("grpName", grpInfo.getNm());
			startEnterActivity(intent2, true);
			break;
		case R.id.btn_grp_care_more:// 查看更多

			Intent intent1 = new Intent(GroupCardActivity.this,
					UpdateGroupInfoActivity.class);
			intent1.putExtra("grpinfo", grpInfo);
			// False tells the details screen that it was opened from the card, not from a search.
			intent1.putExtra("isSearch", false);
			startEnterActivity(intent1, true);

			break;

		default:
			break;
		}
	}

}
