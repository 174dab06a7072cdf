/*
 * Runs the sign-up screen: the phone number comes prefilled from the launching intent, the user
 * asks for a verification code, then submits phone, code and password. Both clicks build a request
 * bean, show a progress dialog and hand the bean to VolleyUtils with a message code. The shared
 * handler gets the reply text as msg.obj, checks it against three localized error texts, otherwise
 * parses it with Gson and acts on its rt field, and always dismisses the dialog at the end. A
 * 60-second AuthCodeTimer locks the code button between requests, and timeAuthCode from the server
 * reply decides whether the button comes back when the timer ends.
 */
package com.drateria.locationmanager.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.bean.RegistAuthCodeRes;
import com.drateria.locationmanager.bean.RegistAuthCodeResult;
import com.drateria.locationmanager.bean.RegistResult;
import com.drateria.locationmanager.bean.RegistUserInfo;
import com.drateria.locationmanager.listener.PasswordTextWatcher;
import com.drateria.locationmanager.util.CountDownButtonHelper;
import com.drateria.locationmanager.util.DensityUtil;
import com.drateria.locationmanager.util.Md5Util;
import com.drateria.locationmanager.util.PasswordChecker;
import com.drateria.locationmanager.util.UserTokenGenerator;
import com.drateria.locationmanager.util.VolleyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RegisterActivity extends WhereBaseActivity implements
		DialogInterface.OnDismissListener {

	/** 获取注册验证码 */
	private static final int HANDLER_WHAT_GET_REGIST_CODE = 2;
	/** 注册 */
	private static final int HANDLER_WHAT_REGIST_USER = 3;

	/** 手机号 */
	@ViewInject(R.id.et_register_username)
	private EditText et_register_username;

	/** 验证码 */
	@ViewInject(R.id.et_register_authcode)
	private EditText et_register_authcode;
	/** 获取验证码 */
	@ViewInject(R.id.bt_register_authcode)
	private Button bt_register_authcode;

	/** 输入密码 */
	@ViewInject(R.id.et_register_pass)
	private EditText et_register_pass;

	/**
	 * Confirmation password field, passed to PasswordChecker on a code request and compared with
	 * et_register_pass on submit.
	 */
	@ViewInject(R.id.et_register_passs)
	private EditText et_register_passs;

	/** 注册按钮 */
	@ViewInject(R.id.btn_regist)
	private Button btn_regist;

	/**
	 * Only read in the submit branch; with its initial false value the else branch runs, which
	 * also requires both password fields to match.
	 */
	private boolean isShowPass = false;

	/**
	 * Created anew on every code request; resetAuthCode cancels it, so resetAuthCode may only run
	 * after a code request has assigned it.
	 */
	private AuthCodeTimer myTimeCount;
	/**
	 * The tcount text from the last successful code reply; while it equals "5" the code button
	 * stays disabled, both on the success reply and when the timer finishes.
	 */
	private String timeAuthCode;

	private CountDownButtonHelper countDownButtuHelper;

	@Override
	protected int getStatusBarColor() {
		return R.color.white;
	}

	@Override
	protected void initTitle() {
		setTitleBackgroundColor(R.color.white);
		setLeft(true, R.drawable.register_back, R.string.register_register);
		setLeftTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		ViewUtils.inject(this); // view注入框架
		// Must follow ViewUtils.inject, because initDate and setListener use the annotated fields,
		// which stay null until injection fills them.
		init(this);

		initDate();
		setListener();
		setSwipeBackEnable(true);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
	}

	/**
	 * 停止倒计时，并重置验证码按钮的文字和可点击状态
	 */
	private void resetAuthCode(boolean flag, int res) {
		myTimeCount.cancel();
		bt_register_authcode.setText(res);
		bt_register_authcode.setEnabled(flag);
	}

	/**
	 * 初始化数据，直接使用intent传过来的手机号
	 */
	private void initDate() {
		Intent intent = getIntent();
		String phone = intent.getStringExtra("username");
		et_register_username.setText(phone);
	}

	/** 控件监听 */
	private void setListener() {
		bt_register_authcode.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		et_register_pass
				.addTextChangedListener(new PasswordTextWatcher(this));
	}
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.tv_left:
			startExitActivity();
			break;
		case R.id.bt_register_authcode:// 验证码
			String username = et_register_username.getText().toString().trim();
			// 判断手机号
			if (TextUtils.isEmpty(username)) {
				showToastShort(R.string.plase_input_phone);
				break;
			} else if (username.length() != 11
					|| !DensityUtil.getInstance().isValidPhone(username)) { // 长度与手机号规则
				showToastShort(R.string.regist_phone_error);
				break;
			}

			// PasswordChecker reports a rejected pair by throwing; its message becomes the toast,
			// and the break stops any code request while the passwords are invalid.
			try {
				PasswordChecker.checkPasswords(
						getApplication(),
						et_register_pass.getText().toString().trim(),
						et_register_passs.getText().toString().trim());
			} catch (Exception e2) {
				e2.printStackTrace();
				showToastShort(e2.getMessage());
				break;
			}
			RegistAuthCodeRes str = new RegistAuthCodeRes();
			str.setPhonenum(username);
			str.setType("0");

			// 显示正在获取验证码的对话框
			getmDialogUtils().showTitleAndHint(R.string.dialog_register_new_user_title,
					R.string.dialog_getting_authentication_code_hint);
			getmDialogUtils().show();

			// The reply arrives later on the handler with what set to
			// HANDLER_WHAT_GET_REGIST_CODE, so the dialog stays up until then.
			VolleyUtils.getInstance().request(getApplicationWhere(),
					"authcode", str, handler, HANDLER_WHAT_GET_REGIST_CODE);

			// 设置为不可点击
			bt_register_authcode.setEnabled(false);
			// 倒计时时间
			myTimeCount = new AuthCodeTimer(60000, 1000);
			myTimeCount.start();

			break;
		case R.id.btn_regist:// 注册
			// 获取输入的手机号
			String phone = et_register_username.getText().toString()
					.trim();
			// 判断手机号是否为空
			if (isNull(phone)) {
				showToastShort(R.string.plase_input_phone);
				break;
			}
			// Unlike the code request, submit checks only isValidPhone, with no separate
			// 11-character test.
			if (!DensityUtil.getInstance().isValidPhone(phone)) {
				showToastShort(R.string.regist_phone_error);
				break;
			}

			// 判断验证码
			String authcode = et_register_authcode.getText().toString()
					.trim();
			// Codes shorter than 6 characters are rejected here; longer ones are sent as typed.
			if (isNull(authcode)||authcode.length()<6) {
				showToastShort(R.string.input_code);
				break;
			}

			// 判断密码
			String passwordStr = et_register_pass.getText().toString()
					.trim();
			if (isNull(passwordStr)) {
				showToastShort(R.string.input_passowrd);
				break;
			}
			if (isShowPass) {
				if (passwordStr.length() < 5) {
					showToastShort(R.string.password_length);
					break;
				}
			} else {
				if (passwordStr.length() < 5) {
					showToastShort(R.string.password_length);
					break;
				}
				// 两次密码不一致
				if (!passwordStr.equals(et_register_passs.getText()
						.toString().trim())) {
					showToastShort(R.string.password_not_consistent);
					break;
				}
			}

			// 封装注册所需的实体类
			String tokenStr = UserTokenGenerator.generate(phone);
			RegistUserInfo user = new RegistUserInfo(phone, tokenStr, Md5Util
					.md5(passwordStr), "1", authcode);

			getmDialogUtils().showTitleAndHint(R.string.dialog_register_new_user_title,
					R.string.dialog_being_registered_hint);
			getmDialogUtils().show();

			VolleyUtils.getInstance().request(getApplicationWhere(), "register",
					user, handler, HANDLER_WHAT_REGIST_USER);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			RegistResult rs = null;
			RegistAuthCodeResult info = null;
			// The cast assumes VolleyUtils always posts a String in msg.obj; any other type would
			// throw here.
			String reqRes = (String) msg.obj;
			Logger.log("TAG", "RegisterActivity.handleMessage: reqRes=" + reqRes);

			switch (what) {
			case HANDLER_WHAT_GET_REGIST_CODE:
				// A reply equal to one of these three localized texts is shown as is and skips
				// parsing, but still falls through to the dialog dismissal after the switch.
				if (getString(R.string.generic_server_down).equals(reqRes)) {
					showToastShort(R.string.generic_server_down);
					break;
				} else if (getString(R.string.generic_error).equals(reqRes)) {
					showToastShort(R.string.generic_error);
					break;
				} else if (getString(R.string.no_internet).equals(reqRes)) {
					showToastShort(R.string.no_internet);
					break;
				}
				// A parse failure is only printed, leaving info null; then neither rt branch runs,
				// so the countdown keeps going and only the dialog closes.
				try {
					info = GsonHelper.getInstance().fromJson(reqRes,
							RegistAuthCodeResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.log("TAG", "RegisterActivity.handleMessage: 请求验证码返回结果=" + info);
				// rt 0 stops the countdown early and re-enables the button with the re-get label;
				// rt 1 keeps the countdown running and records tcount.
				if (info != null && info.getRt() == 0) {
					showToastShort(info.getMsg().getTxt());
					resetAuthCode(true, R.string.authcode_reget);
				} else if (info != null && info.getRt() == 1) {
					timeAuthCode = info.getInfo().getTcount();
					if ("5".equals(timeAuthCode)) {
						bt_register_authcode.setEnabled(false);
					}
					showToastShort(R.string.authcode_success);
				}
				break;

			case HANDLER_WHAT_REGIST_USER:
				if (getString(R.string.generic_server_down).equals(reqRes)) {
					showToastShort(R.string.generic_server_down);
					break;
				} else if (getString(R.string.generic_error).equals(reqRes)) {
					showToastShort(R.string.generic_error);
					break;
				} else if (getString(R.string.no_internet).equals(reqRes)) {
					showToastShort(R.string.no_internet);
					break;
				}

				// 开始解析数据,返回1,注册成功,并且 跳转到登录界面，返回0，注册失败
				try {
					rs = GsonHelper.getInstance().fromJson(reqRes,
							RegistResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.log("TAG", "RegisterActivity.handleMessage: 注册请求返回结果=" + rs);
				// rt 1 opens LoginActivity; rt 0 shows the server's msg.txt and leaves the form as
				// it is for another try.
				if (rs != null && rs.getRt() == 1) {
					showToastShort(R.string.regist_success);
					startEnterActivity(LoginActivity.class, true);
				} else if (rs != null && rs.getRt() == 0) {
					String str = rs.getMsg().getTxt();
					showToastShort(str);
				}

				break;
			default:
				break;
			}

			// Runs after every message type, including the early breaks on error texts, so the
			// progress dialog never outlives a reply.
			if (!RegisterActivity.this.isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
		};
	};

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	/**
	 * 验证码倒计时
	 * 
	 */
	class AuthCodeTimer extends CountDownTimer {
		public AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The button is re-enabled unless the last reply set timeAuthCode to "5"; the label
			// returns to the re-get text in both cases.
			resetAuthCode(!"5".equals(timeAuthCode), R.string.authcode_reget);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_register_authcode.setEnabled(false);
			// The seconds are truncated, for example 59400 ms left / 1000 = 59, followed by the
			// localized seconds text.
			bt_register_authcode.setText((millisUntilFinished / 1000) + ""
					+ getResources().getString(R.string.seconds));
		}

	}

}
