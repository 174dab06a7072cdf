/*
 * Handles a repeated-login broadcast by calling HomeActivity.startExitActivity, clearing the
 * stored "pwd" preference and showing a prompt. The prompt either returns the user to login or
 * exits the app. It is built once per receiver and reused. The context captured at that first
 * build is the one the confirm and cancel handlers use.
 */
package com.drateria.locationmanager.receiver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import com.drateria.base.util.Logger;
import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.dialog.PromptDialog;
import com.drateria.locationmanager.base.WhereBaseBroadcastReceiver;

public class UserRepeatLoginBroadcastReceiver extends WhereBaseBroadcastReceiver {

	private PromptDialog reloginDialog;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		reloginDialog = getReloginDialog(context);
		if (reloginDialog == null) {
			Logger.error("TAG","UserRepeatLoginBroadcastReceiver.onReceive: 已经退出该上下文");
		}
		Logger.debug("TAG", "UserRepeatLoginBroadcastReceiver.onReceive: action="+intent.getAction());
		((HomeActivity) context).startExitActivity(new Intent(context,HomeActivity.class));
		PreferenceStore.getInstance(getWhereApplication(context)).putString("pwd","");
		if (!reloginDialog.isShowing())
			reloginDialog.show();
	}
	
	/**
	 * Returns the cached dialog when one exists, so later broadcasts reuse the first dialog and
	 * its first context. With no dialog and a null context, it returns null.
	 */
	private PromptDialog getReloginDialog(Context context) {

		if (reloginDialog != null) {
			return reloginDialog;
		} else if (context == null) {
			return null;
		} else {
			this.context = context;
			reloginDialog=new PromptDialog(context,R.string.login_note, R.string.login_message,R.string.relogin,R.string.login_exit);
			reloginDialog.setCanceledOnTouchOutside(false);
			reloginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头部
			reloginDialog.setListener(new PromptDialog.PromptListener() {

				@Override
				public void onConfirm() {
					// Confirm logs out and opens LoginActivity with autologin set to false; the home
					// screen closes (and with it PushService), so the next login starts a new
					// session as after a log-out. Cancel exits the app.
					getWhereApplication(UserRepeatLoginBroadcastReceiver.this.context).clearUserSession();
					((HomeActivity) UserRepeatLoginBroadcastReceiver.this.context).startExitActivity(new Intent(UserRepeatLoginBroadcastReceiver.this.context, LoginActivity.class).putExtra("autologin",false), true);
				}
				
				@Override
				public void onCancel() {
					// Cancel exits the whole app through the application object instead of only
					// closing the dialog.
					getWhereApplication(UserRepeatLoginBroadcastReceiver.this.context).exitApp();
				}
			});
			// Consumes the first back press, so the back key cannot close the prompt. Together
			// with setCanceledOnTouchOutside(false), this leaves the user only the two buttons.
			reloginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
			return reloginDialog;
		}
	}
}
