/*
 * Offers take-photo, pick-photo and cancel choices in a full-width dialog, which opens only after
 * a camera and storage permission request made from an Activity context. show() requests three
 * permissions with code 115, and the host forwards the result to onRequestPermissionsResult. The
 * methods tagged with that code are showDialog on grant and permissionFail on denial, and both of
 * them display the dialog. A choice is reported through PriorityListener as 1 for pick or 2 for
 * take, and then the dialog closes. The window is created once in the constructor and reused on
 * every show.
 */
package com.drateria.locationmanager.popupwindow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateria.base.util.Logger;
import com.drateria.base.view.CustomDialog;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.util.RequestCodeDenied;
import com.drateria.locationmanager.util.RequestCodeGranted;

public class ButtomDialog{

	private CustomDialog dialog;
	private Context mContext;
    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private PriorityListener listener;

    public ButtomDialog(Context context) {
        mContext=context;
        initDialog();
    }
    
	/**
	 * Builds the window once, on the first call, with full width and content height. Views are
	 * attached later in showDialog, so the dialog has no content until the permission result
	 * arrives.
	 */
	private void initDialog() {

		if (dialog == null) {
			dialog=new CustomDialog(mContext,R.style.custom_dialog);
			dialog.setCanceledOnTouchOutside(true);
			Window window=dialog.getWindow();
			WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
			lp.x=120;//新位置X坐标  
            lp.y=100;//新位置Y坐标  
			window.setAttributes(lp);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
						// Only the first back press (repeat count 0) dismisses. Both branches
						// return false, so the key event is never consumed here.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							dismiss();
							return false;
						} else {
							return false;
						}
					}
			});
		}
	}

    
    /**
     * The host must forward its permission results here. PermissionUtil receives this object so it
     * can reach the methods tagged with the matching request code.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("TAG", "ButtomDialog.onRequestPermissionsResult: requestCode=" + requestCode);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * A denial still opens the picker, so the only difference from a grant is this log line.
     */
    @RequestCodeDenied(requestCode = 115)
    private void permissionFail() {
        if (mContext instanceof Activity) {
        }
        Logger.debug("TAG", "ButtomDialog.permissionFail: 相关权限获取失败");
        showDialog();
    }

    @RequestCodeGranted(requestCode = 115)
    private void showDialog() {

        dialog.setContentView(R.layout.dialog_portrait);

        RelativeLayout more_view = (RelativeLayout) dialog.findViewById(R.id.more_layout);
        LinearLayout pop_view = (LinearLayout) dialog.findViewById(R.id.pop_layout);
        btn_take_photo = (Button) dialog.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) dialog.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        // Action -1 dismisses from the outer area. The inner panel gets 0, which matches no case,
        // so taps on the panel itself do not close the dialog.
        more_view.setOnClickListener(new ButtonClickListener(-1));
        pop_view.setOnClickListener(new ButtonClickListener(0));
        btn_cancel.setOnClickListener(new ButtonClickListener(-1));

        btn_pick_photo.setOnClickListener(new ButtonClickListener(1));
        btn_take_photo.setOnClickListener(new ButtonClickListener(2));

        dialog.show();

    }
    
	/**
	 * 出现对话框
	 */
	public void show() {
		// A non-Activity context skips the request, so nothing is shown.
		if (mContext instanceof Activity) {
            final String CAMERA_PERM = Manifest.permission.CAMERA;
            final String WRITE_EXTERNAL_STORAGE_PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            final String READ_EXTERNAL_STORAGE_PERM = Manifest.permission.READ_EXTERNAL_STORAGE;
            // The code 115 must match the request code on showDialog and permissionFail.
            PermissionUtil.requestPermissions2(this, (Activity) mContext,
                    115,
                    CAMERA_PERM, WRITE_EXTERNAL_STORAGE_PERM, READ_EXTERNAL_STORAGE_PERM);
        }
	}

    /**
     * 取消本对话框
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * 与调用者交互
     */
    public PriorityListener getListener() {
        return listener;
    }

    public void setListener(PriorityListener listener) {
        this.listener = listener;
    }

    public interface PriorityListener {
        void refreshPriorityUI(int which);
    }
    
    /**
     * Action codes 1 and 2 go straight to the listener before dismissing, -1 only dismisses, and
     * any other code does nothing.
     */
    public class ButtonClickListener implements View.OnClickListener {

        private int action;

        public ButtonClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 1://从本地选取
                    listener.refreshPriorityUI(1);
                    dismiss();
                    break;
                case 2://点击拍照
                    listener.refreshPriorityUI(2);
                    dismiss();
                    break;
                case -1://点击取消或者阴影区域
                    dismiss();
                    break;
            }
        }
    }
}
