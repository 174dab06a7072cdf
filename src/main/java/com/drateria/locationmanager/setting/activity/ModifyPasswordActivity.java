/*
 * Lets the signed-in user change their password, checking three fields locally before sending the
 * new one to the server. clickSaveButton first compares the typed old password with the
 * XxteaCipher-decrypted copy in the application's user info. It then checks the new and confirm
 * fields with PasswordChecker, and only after both checks pass does it post an updateuserinfo
 * request carrying the Md5Util.md5 digest. The XxteaCipher-encrypted new password waits in
 * modifyedPwd until the Handler gets the reply, which on success writes it to the user info and
 * the "pwd" preference. Focus and checkbox listeners drive each field's lock icon and show/hide
 * toggle.
 */
package com.drateria.locationmanager.setting.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.util.Md5Util;
import com.drateria.locationmanager.util.PasswordChecker;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.XxteaCipher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends WhereBaseActivity implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Message code passed to VolleyUtils.request and matched in handleMessage, so the reply to the
     * updateuserinfo call is routed to the password branch.
     */
    private static final int HANLER_WHAT_UPDATE_INFO_PASSWORD = 1;

    @ViewInject(R.id.et_pwd_old)
    private EditText et_pwd_old;
    @ViewInject(R.id.et_pwd_new)
    private EditText et_pwd_new;
    @ViewInject(R.id.et_pwd_confirm)
    private EditText et_pwd_confirm;
    @ViewInject(R.id.iv_lock_old)
    private ImageView iv_lock_old;
    @ViewInject(R.id.iv_lock_new)
    private ImageView iv_lock_new;
    @ViewInject(R.id.iv_lock_confirm)
    private ImageView iv_lock_confirm;
    @ViewInject(R.id.cb_eye_old)
    private CheckBox cb_eye_old;
    @ViewInject(R.id.cb_eye_new)
    private CheckBox cb_eye_new;
    @ViewInject(R.id.cb_eye_confirm)
    private CheckBox cb_eye_confirm;

    /***修改成功后保存到本地的加密新密码*/
    private String modifyedPwd;

    @Override
    protected void initTitle() {
        setTitle(R.string.userinfo_edit_passwd);
        setLeft(true, R.drawable.selector_btn_back, R.string.back);
        //开启向右滑动侧滑返回
        setSwipeBackEnable(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);
        // Injection must follow setContentView so the @ViewInject fields bind to views of this
        // layout; setListener below dereferences them and needs them non-null.
        ViewUtils.inject(this);
        init(this);
        initData();
        setListener();
        // Creates the progress dialog that clickSaveButton shows and the Handler dismisses once
        // the reply arrives.
        initDialogUtils(this);
    }

    private void initData() {
    }

    private void setListener() {
        // All three fields share one focus listener and each gets its own CursorEndWatcher, so the
        // same rules apply to old, new and confirm.
        et_pwd_old.setOnFocusChangeListener(this);
        et_pwd_new.setOnFocusChangeListener(this);
        et_pwd_confirm.setOnFocusChangeListener(this);
        et_pwd_old.addTextChangedListener(new CursorEndWatcher(cb_eye_old));
        et_pwd_new.addTextChangedListener(new CursorEndWatcher(cb_eye_new));
        et_pwd_confirm.addTextChangedListener(new CursorEndWatcher(cb_eye_confirm));

        cb_eye_old.setOnCheckedChangeListener(this);
        cb_eye_new.setOnCheckedChangeListener(this);
        cb_eye_confirm.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; only the back and save ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_left: //返回
                closeKeyboard();
                finish();
                break;
            case R.id.btn_save: //保存
                clickSaveButton();
                break;
        }
    }

    /**
     * 点击保存按钮
     */
    private void clickSaveButton() {
        String old = et_pwd_old.getText().toString().trim();
        String newf = et_pwd_new.getText().toString().trim();
        String confirm = et_pwd_confirm.getText().toString().trim();
        //本地解密后的原密码
        String passwd = XxteaCipher.decrypt(getApplicationWhere().getUserInfo().getPasswd());
        Logger.log("TAG", "UserInfoActivity.onOkClick: userInfo=" + getApplicationWhere().getUserInfo());
        Logger.log("TAG", "UserInfoActivity.onOkClick: 本地解密后的原密码=***");
        try {
            // The shared checker is reused here to compare the typed old password with the stored
            // one. A mismatch throws password_not_consistent, which is shown as a "please enter
            // the correct password" toast, and any other message is shown as it is; either way the
            // save stops.
            PasswordChecker.checkPasswords(getApplication(), old, passwd);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage().equals(getResources().getString(R.string.password_not_consistent))) {
                showToastShort(R.string.please_enter_the_correct_password);
            } else {
                showToastShort(e.getMessage());
            }
            return;
        }

        //检测密码
        try {
            // Same checker applied to new and confirm; its generic input_passowrd message is
            // replaced with input_new_password so the toast names the field the user must fill.
            PasswordChecker.checkPasswords(getApplication(), newf, confirm);
        } catch (Exception e) {
            if (e.getMessage().equals(getResources().getString(R.string.input_passowrd))) {
                showToastShort(R.string.input_new_password);
            } else {
                showToastShort(e.getMessage());
            }
            return;
        }
        // Two forms of the same password: the XxteaCipher form is kept for local storage after
        // success, while the Md5Util digest is what the server receives.
        modifyedPwd = XxteaCipher.encrypt(newf);
        String md5Passwd = Md5Util.md5(newf); //加密新密码
        Logger.log("TAG", "UserInfoActivity.onOkClick: 输入的新密码=***");
        Logger.log("TAG", "UserInfoActivity.onOkClick: 网络加密后的新密码=***");
        String uid = (((WhereApplication) getApplication()).getUserInfo()).getUid();
        // Request body has the shape {"uid":"<uid>","uinfo":{"passwd":"<md5>"}}, built by string
        // concatenation.
        String json = "{\"uid\":\"" + uid + "\",\"uinfo\":{\"passwd\":\"" + md5Passwd + "\"}}";
        getmDialogUtils().setMessage(R.string.dialog_is_submitting_change_passwd_hint);
        // The dialog is shown before the request and dismissed in handleMessage, whatever the
        // outcome.
        getmDialogUtils().show();
        closeKeyboard();
        VolleyUtils.getInstance().request(getApplicationWhere(), "updateuserinfo", json, handler, HANLER_WHAT_UPDATE_INFO_PASSWORD);
    }

    @Override
    public void onFocusChange(View v, boolean isFocus) {
        // While a field has focus its eye checkbox is visible and both icons are selected; losing
        // focus hides the checkbox again.
        switch (v.getId()) {
            case R.id.et_pwd_old:
                cb_eye_old.setSelected(isFocus);
                cb_eye_old.setVisibility(isFocus ? View.VISIBLE : View.GONE);
                iv_lock_old.setSelected(isFocus);
                break;
            case R.id.et_pwd_new:
                cb_eye_new.setSelected(isFocus);
                cb_eye_new.setVisibility(isFocus ? View.VISIBLE : View.GONE);
                iv_lock_new.setSelected(isFocus);
                break;
            case R.id.et_pwd_confirm:
                cb_eye_confirm.setSelected(isFocus);
                cb_eye_confirm.setVisibility(isFocus ? View.VISIBLE : View.GONE);
                iv_lock_confirm.setSelected(isFocus);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_eye_old:
                // Checked masks the text with PasswordTransformationMethod; unchecked switches to
                // HideReturnsTransformationMethod, which shows it in clear.
                et_pwd_old.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                break;
            case R.id.cb_eye_new:
                et_pwd_new.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                break;
            case R.id.cb_eye_confirm:
                et_pwd_confirm.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                break;
        }
    }

    /**
     * 输入变化后将光标移到末尾
     */
    private class CursorEndWatcher implements TextWatcher {
        private CheckBox eyeCheckBox;

        CursorEndWatcher(CheckBox eyeCheckBox) {
            this.eyeCheckBox = eyeCheckBox;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After every edit the caret is placed at the end, e.g. six characters give selection
            // 6..6.
            Selection.setSelection(s, s.length());

        }
    }

    /**
     * 消息句柄,处理修改密码的返回结果;其他消息类型只记录日志
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANLER_WHAT_UPDATE_INFO_PASSWORD:
                    String resUpPwd = (String) msg.obj;
                    Logger.log("TAG", "UserInfoActivity.handleMessage: resUpPwd=" + resUpPwd);
                    try {
                        JSONObject jsonResult = new JSONObject(resUpPwd);
                        // "rt" equal to 1 means success; any other value falls to the msg.txt
                        // branch. A missing "rt" throws JSONException and is handled below.
                        if (jsonResult.getInt("rt") == 1) {
                            // In-memory user info and the "pwd" preference are both updated with
                            // the encrypted form, so later decryption in clickSaveButton sees the
                            // new password.
                            getApplicationWhere().getUserInfo().setPasswd(modifyedPwd);
                            // the stored login (LoginActivity's auto-login) follows the new password
                            putString("pwd", modifyedPwd);
                            showToastShort(getResources().getString(R.string.str_password) +
                                    getResources().getString(R.string.modify_success));
                            finish();
                        } else {
                            JSONObject jsonMsg = jsonResult.getJSONObject("msg");
                            String txt = jsonMsg.getString("txt");
                            // An empty server text falls back to the local "password" plus "modify
                            // failed" toast.
                            showToastShort(isNull(txt) ?
                                    getResources().getString(R.string.str_password) +
                                            getResources().getString(R.string.modify_failed) : txt);
                        }
                    } catch (JSONException e) {
                        // Reached for a reply that is not valid JSON or lacks "rt", "msg" or
                        // "txt"; the user sees the generic failure toast.
                        logInfo(TAG, "解析返回串出现错误，e=" + e.getMessage());
                        showToastShort(getResources().getString(R.string.str_password) +
                                getResources().getString(R.string.modify_failed));
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any other message code is only logged.
                    Logger.log("TAG", "UserInfoActivity.handleMessage: msg.what=" + msg.what + ", msg.body=" + msg.obj);
                    break;
            }
            // Runs after every message, including parse errors and unknown codes, so the
            // submitting dialog never stays open.
            if (!isNull(getmDialogUtils())) {
                getmDialogUtils().dismiss();
            }
        }
    };

}
