/*
 * Pops up an exit confirmation sheet in a focusable full-width window with a dimmed background.
 * The exit button is wired to the caller's listener. Cancel, and taps above the panel, close the
 * popup here.
 */
package com.drateria.locationmanager.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drateria.locationmanager.R;

public class ExitAppPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	
	private View contentView;
	private Button exitApp;
	private Button cancel;
	
	@SuppressLint("InflateParams")
	public ExitAppPopup(Activity context, View.OnClickListener listener){
		
		super(context);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView=inflater.inflate(R.layout.exit_app_dialog, null);
		
		exitApp=(Button)contentView.findViewById(R.id.btn_exitapp);
		cancel=(Button)contentView.findViewById(R.id.btn_cancel);
		
		// Cancel is routed to this class's onClick, which dismisses. Exit is left entirely to the
		// caller's listener, so the caller decides what exiting does.
		cancel.setOnClickListener(this);
		exitApp.setOnClickListener(listener);
		
		// 设置PopupWindow的View
		this.setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(this);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The panel's top edge in contentView coordinates splits the touch area. An ACTION_UP at
		// y=40 with a top of 300 dismisses, while a release inside the panel leaves the popup
		// open.
		int height=contentView.findViewById(R.id.pop_layout).getTop();
		int y=(int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				dismiss();
			}
		}
		// Returning true consumes every touch that reaches the content view, including touches
		// inside the panel.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
