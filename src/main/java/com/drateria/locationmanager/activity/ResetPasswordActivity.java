/*
 * Runs the password-reset screen: the user enters a phone number, requests a code, then submits
 * the code and a new password twice. Both requests are JSON strings built by concatenation and
 * sent through VolleyUtils with a message code. The handler passes the reply text to
 * parseAuthCodeRes or parseResetPwdRes according to that code, then dismisses the progress dialog.
 * A CountDownButtonHelper created for each code request counts down on the code button, and
 * parseAuthCodeRes changes its finish text when the request fails.
 */
package com.drateria.locationmanager.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.listener.PasswordTextWatcher;
import com.drateria.locationmanager.util.CountDownButtonHelper;
import com.drateria.locationmanager.util.DensityUtil;
import com.drateria.locationmanager.util.Md5Util;
import com.drateria.locationmanager.util.PasswordChecker;
import com.drateria.locationmanager.util.VolleyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description  重置密码
 * @ClassName ResetPasswordActivity
*/
public class ResetPasswordActivity extends WhereBaseActivity implements
		DialogInterface.OnDismissListener {

	/** 用户名 */
	@ViewInject(R.id.reset_username_et)
	private EditText reset_username_et;
	/** 验证码 */
	@ViewInject(R.id.et_repsw_authcode)
	private EditText et_repsw_authcode;
	/**
	 * Button that requests a reset code; it is disabled while its countdown runs.
	 */
	@ViewInject(R.id.btn_resetpwd_authcode)
	private Button btn_resetpwd_authcode;
	/** 输入密码 */
	@ViewInject(R.id.reset_psw_et)
	private EditText reset_psw_et;
	/**
	 * Confirmation password field; both password fields get their own PasswordTextWatcher and are
	 * checked together by PasswordChecker.
	 */
	@ViewInject(R.id.reset_repsw_et)
	private EditText reset_repsw_et;
	/** 完成按钮 */
	@ViewInject(R.id.reset_btn_regist)
	private Button reset_btn_regist;

	/**
	 * Message codes that pair each request with its parser in the handler; they only need to be
	 * distinct within this activity.
	 */
	private static final int HANDLER_WHAT_GET_AUTHCODE = 0;
	private static final int HANDLER_WHAT_RESET_PASSWORD = 1;

	/**
	 * Assigned only in the code-request branch; parseAuthCodeRes uses it, relying on a code reply
	 * arriving only after that branch has run.
	 */
	private CountDownButtonHelper countDownButtuHelper;

	@Override
	protected void initTitle() {
		setTitleBackgroundColor(R.color.white);
		setLeft(true, R.drawable.register_back,
				R.string.login_forget_password);
		setLeftTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		ViewUtils.inject(this); // view注入框架
		init(this);
		setListener();
		setSwipeBackEnable(true);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
	}

	/** 控件监听 */
	private void setListener() {
		reset_btn_regist.setOnClickListener(this);
		btn_resetpwd_authcode.setOnClickListener(this);
		reset_psw_et.addTextChangedListener(new PasswordTextWatcher(this));
		reset_repsw_et.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击返回按钮，退出当前activity
		case R.id.tv_left:
			startExitActivity();
			break;
		case R.id.btn_resetpwd_authcode:// 验证码
			String resetUsername = reset_username_et.getText().toString()
					.trim();
			Logger.log("TAG", "ResetPasswordActivity.onClick: 获取重置密码的手机号=" + resetUsername);

			// 判断手机号
			if (TextUtils.isEmpty(resetUsername)) {
				showToastShort(R.string.plase_input_phone);
				break;
			} else if (resetUsername.length() != 11
					|| !DensityUtil.getInstance()
							.isValidPhone(resetUsername)) { // 长度与手机号规则
				showToastShort(R.string.regist_phone_error);
				break;
			}

			// The phone number goes in without quotes, so an 11-digit input d yields
			// {"phonenum":d,"type":1} with phonenum as a JSON number.
			String str = "{\"phonenum\":" + resetUsername + ",\"type\":1}";
			Logger.log("TAG", "ResetPasswordActivity.onClick: 获取重置密码验证码P参数:" + str);

			getmDialogUtils().showTitleAndHint(R.string.dialog_reset_password_title,
					R.string.dialog_getting_authentication_code_hint);
			getmDialogUtils().show();

			VolleyUtils.getInstance().request(getApplicationWhere(),
					"authcode", str, handler, HANDLER_WHAT_GET_AUTHCODE);

			// A new helper is made on each request; its finish listener only swaps the label to
			// the re-get text.
			countDownButtuHelper = new CountDownButtonHelper(
					btn_resetpwd_authcode, "", 60, 1);
			btn_resetpwd_authcode.setEnabled(false);
			countDownButtuHelper
					.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

						@Override
						public void onFinish() {
							btn_resetpwd_authcode
									.setText(R.string.authcode_reget);
						}
					});
			countDownButtuHelper.start();

			break;
		case R.id.reset_btn_regist:// 完成
			String userName = reset_username_et.getText().toString()
					.trim();
			String authCode = et_repsw_authcode.getText().toString()
					.trim();
			Logger.log("TAG", "ResetPasswordActivity.onClick: userName=" + userName);

			// 判断手机号
			if (TextUtils.isEmpty(userName)) {
				showToastShort(R.string.phone_empty);
				break;
			}

			// The length and the isValidPhone checks both show the same phone-error toast, so the
			// user cannot tell which one failed.
			if (userName.length() != 11) {
				showToastShort(R.string.regist_phone_error);
				break;
			}

			if (!DensityUtil.getInstance().isValidPhone(userName)) {
				showToastShort(R.string.regist_phone_error);
				break;
			}

			// Read before the check so the hash below uses the same trimmed text that
			// PasswordChecker approved.
			String psw = reset_psw_et.getText().toString().trim();

			try {
				PasswordChecker.checkPasswords(
						getApplication(),
						reset_psw_et.getText().toString().trim(),
						reset_repsw_et.getText().toString().trim());
			} catch (Exception e2) {
				e2.printStackTrace();
				showToastShort(e2.getMessage());
				break;
			}

			// 验证码是用户输入，需转义后再拼入json
			String resetStr = "{\"phonenum\":\"" + userName
					+ "\" ,\"newpasswd\":\"" + Md5Util.md5(psw)
					+ "\",\"authcode\":" + JSONObject.quote(authCode) + "}";

			getmDialogUtils().showTitleAndHint(R.string.dialog_reset_password_title,
					R.string.dialog_reset_password_hint);
			getmDialogUtils().show();

			VolleyUtils.getInstance().request(getApplicationWhere(),
					"resetpasswd", resetStr, handler, HANDLER_WHAT_RESET_PASSWORD);

			break;

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		String responseStr;

		@Override
		public void handleMessage(android.os.Message msg) {
			// The field is overwritten on every message, so it only ever holds the latest reply.
			responseStr = (String) msg.obj;
			Logger.log("TAG", "ResetPasswordActivity.handleMessage: responseStr=" + responseStr);
			switch (msg.what) {
			case HANDLER_WHAT_GET_AUTHCODE:
				parseAuthCodeRes(responseStr);
				break;
			case HANDLER_WHAT_RESET_PASSWORD:
				parseResetPwdRes(responseStr);
				break;
			}

			// Runs after both message types, so the dialog closes whether parsing succeeded or
			// threw.
			if (!ResetPasswordActivity.this.isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		};
	};

	/**
	 * @Description 解析获取验证码的返回数据
	 */
	private void parseAuthCodeRes(String str) {
		Logger.log("TAG", "ResetPasswordActivity.parseAuthCodeRes: 获取验证码，从服务器返回数据:" + str);
		try {
			JSONObject resetJsonObject = new JSONObject(str);
			// A reply that is not JSON, or lacks rt, lands in the catch; so does a non-1 rt reply
			// without msg.txt. The catch shows the raw reply text.
			int flag = resetJsonObject.getInt("rt");
			if (1 == flag) {
				showToastShort(R.string.send_phone);
			} else {
				String msg = resetJsonObject.getJSONObject("msg").getString(
						"txt");
				showToastShort(msg);
				// Only the label shown when the countdown ends changes; the helper keeps counting
				// down to its end.
				countDownButtuHelper
						.setFinishText(R.string.authcode_reget);
			}
		} catch (JSONException e) {
			logInfo(TAG, "json错误");
			e.printStackTrace();
			showToastShort(str);
			countDownButtuHelper
					.setFinishText(R.string.authcode_reget);
		}
	}

	/**
	 * @Description 解析重置密码的返回数据
	 */
	private void parseResetPwdRes(String str) {
		Logger.log("TAG", "ResetPasswordActivity.parseResetPwdRes: 重置密码，从服务器返回数据:" + str);
		try {
			JSONObject resetJsonObject = new JSONObject(str);
			int flag = resetJsonObject.getInt("rt");
			if (1 == flag) {
				// A successful reset closes this screen, and the success toast follows.
				startExitActivity();
				showToastShort(R.string.passwd_updated_successfully);
			} else {
				String msg = resetJsonObject.getJSONObject("msg").getString(
						"txt");
				showToastShort(msg);
			}
		} catch (JSONException e) {
			// On a failed reset the screen stays open so the user can correct the input and submit
			// again.
			logInfo(TAG, "json错误");
			e.printStackTrace();
			showToastShort(str);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

}
