/*
 * Settings screen shown inside the home screen. Its rows open the profile, voice, privacy and
 * about screens, and a quit row logs the user out after a confirmation dialog. onCreateView
 * injects the annotated views, fills the nickname and wires the rows to onClick, and onResume
 * reloads the nickname and avatar from the application's user info. Confirming the quit dialog
 * builds a QuitUserInfo from that user info and sends it through VolleyUtils with code 4 and
 * messageHandler, which reads the reply on the main thread. A reply whose rt is 1 ends the
 * session: the host activity finishes, the session is cleared, the per-user chat stores are
 * released and the login screen opens.
 */
package com.drateria.locationmanager.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.dialog.PromptDialog;
import com.drateria.locationmanager.setting.activity.AboutActivity;
import com.drateria.locationmanager.setting.activity.SetPrivacyActivity;
import com.drateria.locationmanager.setting.activity.SetVoiceActivity;
import com.drateria.locationmanager.setting.activity.UserInfoActivity;
import com.drateria.locationmanager.setting.entity.QuitUserInfo;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.Md5Util;
import com.drateria.locationmanager.util.NetworkChecker;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.XxteaCipher;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base fragment makes this a View.OnClickListener, so bindListeners can pass this for every
 * row. It is also the dismiss listener of the base activity's loading dialog, though onDismiss
 * does nothing.
 */
public class SettingFragment extends WhereBaseFragment implements DialogInterface.OnDismissListener {

    /**
     * Filled by ViewUtils.inject in onCreateView from the matching ids. All seven view fields are
     * null before that, so nothing may touch them earlier.
     */
    @ViewInject(R.id.tv_setting_user_nickname)
    private TextView nicknameView;

    @ViewInject(R.id.civ_setting_ownphoto)
    private CircleImageView ownPhotoView;

    @ViewInject(R.id.tv_setting_quit)
    private TextView quitView;

    @ViewInject(R.id.tv_setting_owninfo)
    private TextView ownInfoView;

    @ViewInject(R.id.tv_setting_setvoice)
    private TextView setVoiceView;

    @ViewInject(R.id.tv_setting_privacy)
    private TextView privacyView;

    @ViewInject(R.id.tv_setting_about)
    private TextView aboutView;

    /**
     * Created on the first quit click and kept, so its listener is bound once and later clicks
     * reuse the same dialog.
     */
    private PromptDialog quitDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prepares the base class's loading dialog from the host activity. The cast requires the
        // host to be a WhereBaseFragmentActivity.
        initLoadingDialog((WhereBaseFragmentActivity)getActivity());
        getBaseActivity().setOnDismissListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must run before initNickname and bindListeners, which both use the injected fields.
        ViewUtils.inject(this, contentView);
        initNickname();
        bindListeners();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so a nickname or avatar changed in UserInfoActivity shows as
        // soon as the user comes back.
        nicknameView.setText(((WhereApplication) getActivity().getApplication()).getUserInfo().getUname());
        ImageLoaderHelper.getInstance().displayImage(((WhereApplication) getActivity().getApplication()).getUserInfo().getAvatar(), ownPhotoView);
    }

    /**设置昵称*/
    private void initNickname(){
        // Gives the view its text as soon as the layout is built; onResume sets the same value
        // again.
        nicknameView.setText(((WhereApplication) getActivity().getApplication()).getUserInfo().getUname());
    }

    private void bindListeners(){
        quitView.setOnClickListener(this);
        ownInfoView.setOnClickListener(this);
        setVoiceView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
    }

    /**
     * Each row except quit opens a screen. The profile row uses startActivityForResult with
     * request code 2 and its own slide animation, and the others go through startEnterActivity.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // 个人信息
            case R.id.tv_setting_owninfo:
                logInfo(className, "个人信息修改");
                startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), 2);
                getActivity().overridePendingTransition(R.anim.tran_next_enter,
                        R.anim.tran_next_exit);
                break;
            // 语音设置
            case R.id.tv_setting_setvoice:
                startEnterActivity(new Intent(getActivity(), SetVoiceActivity.class));
                break;
            // 查看隐私
            case R.id.tv_setting_privacy:
                startEnterActivity(new Intent(getActivity(), SetPrivacyActivity.class));
                break;
            // 关于我们
            case R.id.tv_setting_about:
                startEnterActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            // 退出登录
            case R.id.tv_setting_quit:
                // A second tap while the dialog is up does nothing, so no second dialog or request
                // can start.
                if (quitDialog != null && quitDialog.isShowing()){
                    return;
                }
                if (quitDialog == null){
                    quitDialog = new PromptDialog(getActivity(), R.string.setting_quit_dialog_title, R.string.setting_quit_dialog_msg, R.string.dialog_ok, R.string.dialog_cancal);
                    quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    quitDialog.setListener(new PromptDialog.PromptListener() {

                        @Override
                        public void onConfirm() {
                            // Read through getActivity at confirm time. The stored password is
                            // decrypted with XxteaCipher and then MD5 hashed, so the request
                            // carries the hash rather than the plain text.
                            String phoneNum = ((WhereApplication) getActivity().getApplication()).getUserInfo().getPhoneNum();
                            String decryPasswd = XxteaCipher.decrypt(((WhereApplication) getActivity().getApplication()).getUserInfo().getPasswd());
                            String passwd = Md5Util.md5(decryPasswd);
                            String uid = ((WhereApplication) getActivity().getApplication()).getUserInfo().getUid();
                            QuitUserInfo quitUserInfo = new QuitUserInfo();
                            quitUserInfo.setPhonenum(phoneNum);
                            quitUserInfo.setPasswd(passwd);
                            quitUserInfo.setUid(uid);

                            logInfo(className, "注销用户实体类中的内容:"
                                    + quitUserInfo.toString());

                            //判断网络情况
                            boolean isNetAvailable = NetworkChecker.getInstance()
                                    .isNetworkAvailable(getActivity());
                            logInfo(className, "首先判断是否有网络，有则发送请求" + isNetAvailable);
                            // The last argument, 4, matches case 4 in messageHandler, where the
                            // reply arrives as msg.obj.
                            VolleyUtils.getInstance().request(getWhereApplication(), "logout", quitUserInfo, messageHandler, 4);
                            // The loading dialog is shown after the request is queued and is
                            // closed by messageHandler's final step.
                            getBaseActivity().showTitleAndHint(R.string.home_mine, R.string.exit_login);
                            getBaseActivity().show();
                        }

                        @Override
                        public void onCancel() {}
                    });
                }
                quitDialog.show();
                break;
        }
    }

    /**
     * Only messageHandler calls it, to turn the quit row back on once a reply arrives.
     */
    private void setQuitClickable(boolean isClickable) {
        quitView.setClickable(isClickable);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String: either one of the three error texts below or a JSON body.
            String responseStr = (String) msg.obj;
            Logger.debug("TAG", "SettingFragment.handleMessage: responseStr=" + responseStr);
            switch (msg.what) {
                case 4:
                    // 启用退出按钮
                    setQuitClickable(true);
                    // Error replies are recognised by comparing against the localized resource
                    // strings, so the sender must use the same strings. Anything else is parsed as
                    // JSON.
                    if (getString(R.string.generic_server_down).equals(responseStr)) {
                        showToastShort(R.string.generic_server_down);
                    } else if (getString(R.string.generic_error).equals(responseStr)) {
                        showToastShort(R.string.generic_error);
                    } else if (getString(R.string.no_internet).equals(responseStr)) {
                        showToastShort(R.string.no_internet);
                    } else {
                        try {
                            JSONObject jarry = new JSONObject(responseStr);
                            // For example, {"rt":1} takes the success branch. A missing or
                            // non-numeric rt makes getInt throw into the catch, and an rt other
                            // than 0 or 1 shows no toast.
                            int rt = jarry.getInt("rt");
                            if (0 == rt) {
                                // isSendQuit records whether the logout reached the server: false
                                // here, true in the success branch.
                                putBooleanPreference("isSendQuit", false);
                                showToastShort(R.string.setting_quit_failure);
                            } else if (1 == rt) {
                                showToastShort(R.string.setting_quit_success);
                                putBooleanPreference("isSendQuit", true);
                                // 手动finish掉HomeActivity
                                ((HomeActivity) getActivity()).finish();
                                ((WhereApplication) getActivity().getApplication()).clearUserSession();
                                // Releases each of the six chat stores held for currentUid, after
                                // the session is cleared and before the login screen opens.
                                OperateBubblingTable.getInstance(getWhereApplication(), currentUid).release();
                                ChattingHistoryTable.getInstance(getWhereApplication(), currentUid).release();
                                ContactsDatabase.getInstance(getWhereApplication(), currentUid).release();
                                OperateGroupChatTable.getInstance(getWhereApplication(), currentUid).release();
                                ChattingListTable.getInstance(getWhereApplication(), currentUid).release();
                                SysMessageTable.getInstance(getWhereApplication(), currentUid).release();
                                // The login screen opens with autologin set to false only after
                                // all the cleanup above has run.
                                startExitActivity(new Intent(getActivity(), LoginActivity.class).putExtra("autologin", false));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message, including parse errors and unknown codes, unless
            // the dialog is null.
            if (!isValid(getBaseActivity())) {
                getBaseActivity().dismiss();
            }
        };
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class. The result of UserInfoActivity (request code 2) is not
        // read here; onResume picks up any change instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Required by the listener registered in onAttach; dismissing the loading dialog triggers
     * nothing here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {}
}
