/*
 * Sends a login request from typed or stored credentials. When the reply reaches the handler, it
 * builds the logged-in user and saves the session before opening the home screen. onCreate may
 * start the request itself from stored values. onClick starts it from the form or opens
 * registration or password reset. login keeps the plain password in a field until the reply
 * arrives, because the handler stores that field's encrypted form.
 */
package com.drateria.locationmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.bean.UserInfoInApp;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.Md5Util;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.XxteaCipher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in with phone number and password. The session is kept as the rest of the app reads it:
 * the user in WhereApplication (password XXTEA-encrypted), the preferences uid, userName, pwd and
 * isSendQuit, and the token in AppConfig.lastToken. The stored phone and password log in again
 * on the next start unless the extra "autologin" is false or the user has logged out (isSendQuit).
 */
public class LoginActivity extends WhereBaseActivity {

	private static final int HANDLER_WHAT_LOGIN = 1;

	@ViewInject(R.id.et_login_username)
	private EditText et_login_username;

	@ViewInject(R.id.et_login_password)
	private EditText et_login_password;

	@ViewInject(R.id.btn_login)
	private Button btn_login;

	@ViewInject(R.id.btn_longin_new_user)
	private Button btn_longin_new_user;

	@ViewInject(R.id.btn_longin_find_pass)
	private Button btn_longin_find_pass;

	private String password;

	@Override
	protected void initTitle() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initDialogUtils(this);
		btn_login.setOnClickListener(this);
		btn_longin_new_user.setOnClickListener(this);
		btn_longin_find_pass.setOnClickListener(this);

		String phone = getString("userName");
		String pwd = getString("pwd");
		et_login_username.setText(phone);
		// The stored phone fills the form in every case. Login starts on its own only when the
		// extra isn't false, isSendQuit is false and both stored values are non-empty.
		if (getIntent().getBooleanExtra("autologin", true) && !getBoolean("isSendQuit") && !CheckUtils.isEmpty(phone) && !CheckUtils.isEmpty(pwd)) {
			// The stored pwd is the XXTEA-encrypted form, so it is decrypted before login, which
			// hashes the plain text.
			login(phone, XxteaCipher.decrypt(pwd));
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so registration also gets it as the username extra; surrounding
		// spaces are trimmed.
		String phone = et_login_username.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_login:
			String pwd = et_login_password.getText().toString().trim();
			if (CheckUtils.isEmpty(phone)) {
				showToastShort(R.string.plase_input_phone);
			} else if (CheckUtils.isEmpty(pwd)) {
				showToastShort(R.string.input_passowrd);
			} else {
				login(phone, pwd);
			}
			break;
		case R.id.btn_longin_new_user:
			startEnterActivity(new Intent(this, RegisterActivity.class).putExtra("username", phone));
			break;
		case R.id.btn_longin_find_pass:
			startEnterActivity(ResetPasswordActivity.class);
			break;
		}
	}

	private void login(String phone, String pwd) {
		// Kept for the reply handler; a second login before the reply would overwrite it.
		password = pwd;
		Map<String, String> p = new HashMap<String, String>();
		p.put("phonenum", phone);
		// The server receives the MD5 of the plain password, not the password itself; plattype is
		// always "1".
		p.put("passwd", Md5Util.md5(pwd));
		p.put("plattype", "1");
		getmDialogUtils().showHintOnly(R.string.dialog_login_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "login", p, handler, HANDLER_WHAT_LOGIN);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog closes first, so it goes away on success, refusal and parse failure
			// alike.
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}
			try {
				JSONObject res = new JSONObject((String) msg.obj);
				// Any rt other than 1 is a refusal: its msg.txt is shown and nothing is stored.
				if (res.getInt("rt") != 1) {
					showToastShort(res.getJSONObject("msg").getString("txt"));
					return;
				}
				JSONObject info = res.getJSONObject("info");
				UserInfoInApp user = new UserInfoInApp();
				user.setUid(info.getString("uid"));
				// uname and avatar may be absent (optString gives ""). uid, phonenum and token
				// must be present, or the JSONException lands in the catch.
				user.setUname(info.optString("uname"));
				user.setAvatar(info.optString("avatar"));
				user.setPhoneNum(info.getString("phonenum"));
				user.setPasswd(XxteaCipher.encrypt(password));
				getApplicationWhere().setUserInfo(user);
				putString("uid", user.getUid());
				putString("userName", user.getPhoneNum());
				putString("pwd", user.getPasswd());
				// Clearing isSendQuit lets the next start log in on its own.
				putBoolean("isSendQuit", false);
				AppConfig.lastToken = info.getString("token");
				startEnterActivity(HomeActivity.class, true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here, including a msg.obj that isn't a String, shows the generic
				// login failure.
				showToastShort(R.string.login_failed);
			}
		}
	};
}
