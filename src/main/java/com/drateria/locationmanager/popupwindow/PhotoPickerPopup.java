/*
 * Shows the photo picker layout as a full-width focusable popup with a transparent background.
 * Take-photo and pick-photo both go to one caller-supplied listener, which must tell them apart by
 * view id. Cancel, and taps above the panel, dismiss the popup internally. Unlike ButtomDialog, it
 * asks for no permissions and reports no action code.
 */
package com.drateria.locationmanager.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drateria.locationmanager.R;

public class PhotoPickerPopup extends PopupWindow {
	
	private View contentView;
	private Button takePhotoButton;
	private Button pickPhotoButton;
	private Button cancelButton;
	
	public PhotoPickerPopup(Activity context, View.OnClickListener listener){
		
		super(context);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView=inflater.inflate(R.layout.dialog_portrait, null);
		
		takePhotoButton=(Button)contentView.findViewById(R.id.btn_take_photo);
		pickPhotoButton=(Button)contentView.findViewById(R.id.btn_pick_photo);
		cancelButton=(Button)contentView.findViewById(R.id.btn_cancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});;

		// The popup does not close itself after these two clicks, so the caller's listener has to
		// dismiss it if it should close after a choice.
		pickPhotoButton.setOnClickListener(listener);
		takePhotoButton.setOnClickListener(listener);
		
		this.setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release (ACTION_UP) above the top of pop_layout counts as a tap outside the
				// panel and dismisses the popup. Returning true consumes every touch that reaches
				// the content view.
				int height=contentView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
	} 
	
}
