/*
 * Shows the signed-in user's nickname, uid, phone and avatar, all read from the application's user
 * info, and lets the user change the nickname or the avatar. A nickname change is checked in
 * onOkClick, sent through VolleyUtils, and its reply comes back to the handler under
 * HANLER_WHAT_UPDATE_INFO_NICKNAME, which updates the screen and the shared user info. An avatar
 * change starts from the bottom dialog and goes either to the gallery picker or to a permission
 * request with code 116, whose granted method starts the camera. onActivityResult then swaps the
 * profile rows for the clip layout, and the save button crops, stores and uploads the picture
 * through changeAvatar and updateAvatar. file_picture is kept in the instance state so the camera
 * result can still find its output file.
 */
package com.drateria.locationmanager.setting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.audio.ImagePicker;
import com.drateria.locationmanager.chat.audio.ThumbnailUtils2;
import com.drateria.locationmanager.dialog.InputDialog;
import com.drateria.locationmanager.util.EmojiChecker;
import com.drateria.locationmanager.util.HttpHelper;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.RequestCodeDenied;
import com.drateria.locationmanager.util.RequestCodeGranted;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.util.BitmapSaver;
import com.drateria.locationmanager.util.RsaUtil;
import com.drateria.locationmanager.util.PhotoCapture;
import com.drateria.locationmanager.popupwindow.ButtomDialog;
import com.drateria.locationmanager.popupwindow.PhotoPickerPopup;
import com.drateria.locationmanager.view.CircleImageView;
import com.drateria.locationmanager.view.clipImageLayout.ClipImageLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 */
public class UserInfoActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, InputDialog.InputListener, ButtomDialog.PriorityListener {

    /**
     * Container of the profile rows; it is hidden while the clip layout is shown and shown again
     * afterwards, so exactly one of the two is visible after each swap.
     */
    @ViewInject(R.id.ll_user_info)
    private LinearLayout ll_user_info;

    @ViewInject(R.id.ll_userinfo_nm)
    private LinearLayout ll_userinfo_nm;//昵称

    @ViewInject(R.id.ll_userinfo_pwd)
    private LinearLayout ll_userinfo_pwd;//修改密码

    @ViewInject(R.id.rl_userinfo_photo)
    private RelativeLayout rl_userinfo_photo;//头像

    @ViewInject(R.id.tv_userinfo_nm)
    private TextView tv_userinfo_nm;//昵称显示

    @ViewInject(R.id.civ_userinfo_photo)
    private CircleImageView civ_userinfo_photo;//用户头像

    @ViewInject(R.id.tv_userinfo_uid)
    private TextView tv_userinfo_uid;

    @ViewInject(R.id.tv_userinfo_phone)
    private TextView tv_userinfo_phone;

    /**
     * Passed to VolleyUtils as the message code and matched again in the handler, so the reply of
     * the nickname request is recognised by this value.
     */
    private static final int HANLER_WHAT_UPDATE_INFO_NICKNAME = 0X001;

    private PhotoPickerPopup menuWindow; //自定义的弹出框类


    /**
     * onActivityResult treats this code as a gallery pick and reads the picked image from the
     * returned data URI.
     */
    protected static final int RESURT_REQUEST_CODE_PICTURE = 102;

    /**
     * Handed to PhotoCapture.takePhoto and matched in onActivityResult, where the full-size shot
     * is read back from file_picture rather than from the result intent.
     */
    private static final int RESURT_TAKE_BIG_PICTURE = 5;

    /**
     * Crop area for the new avatar; its clip() result becomes the uploaded picture when save is
     * pressed.
     */
    @ViewInject(R.id.cil_changepohto_newphoto)
    private ClipImageLayout cil_changepohto_newphoto;

    /**
     * Path of the cropped avatar written by changeAvatar and then passed to updateAvatar.
     */
    private String intactNewAvatarPath;

    private ButtomDialog buttomDialog;

    private InputDialog dialog;

    /**
     * Holds the nickname being submitted until the server answers, so the label and the user info
     * change only when the reply has rt equal to 1.
     */
    private String newNmStr;
    private EmojiChecker emojiCheckUtils;//emoji检测

    /**
     * 文件
     */
    private File file_picture;

    @Override
    protected void initTitle() {
        setTitle(R.string.tv_user_info_title);
        setLeft(true, R.drawable.selector_btn_back, R.string.back);
        setRightText(R.string.save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path saved in onSaveInstanceState, because the camera branch
        // of onActivityResult reads file_picture without a null check and the activity may be
        // recreated while the camera app is in front.
        if (savedInstanceState != null && savedInstanceState.getString("file_picture") != null) {
            file_picture = new File(savedInstanceState.getString("file_picture"));
        }
        setContentView(R.layout.activity_user_info);
        // Must run after setContentView and before initData and setListener, since both use the
        // injected view fields.
        ViewUtils.inject(this);
        init(this);
        initData();
        setListener();

        setSwipeBackEnable(true);

        // Sets up the progress dialog that the nickname handler and the avatar upload show and
        // dismiss through getmDialogUtils.
        initDialogUtils(this);
        getmDialogUtils().setOnDismissListener(this);
        emojiCheckUtils = new EmojiChecker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only set once startCameraActivity has built a target file, so nothing is stored for
        // gallery picks.
        if (file_picture != null) {
            outState.putString("file_picture", file_picture.getAbsolutePath());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANLER_WHAT_UPDATE_INFO_NICKNAME:
                    String res = (String) msg.obj;
                    i(TAG, "更改昵称res:" + res);
                    try {
                        // The reply is expected as JSON: for {"rt":1} the new name is shown and
                        // stored, for {"rt":0,"msg":{"txt":"taken"}} the toast shows "taken". If
                        // msg or txt is missing, a JSONException is thrown and only logged, with
                        // no toast.
                        JSONObject resJson = new JSONObject(res);
                        if (resJson.getInt("rt") == 1) {
                            tv_userinfo_nm.setText(newNmStr);
                            ((WhereApplication) getApplication()).getUserInfo().setUname(newNmStr);
                            showToastShort(getResources().getString(R.string.userinfo_nick) + getResources().getString(R.string.modify_success));
                            i(TAG, "app.getUserInfo().getUname():" + ((WhereApplication) getApplication()).getUserInfo().getUname());
                        } else {
                            JSONObject msgJson = resJson.getJSONObject("msg");
                            String errorJsonstr = msgJson.getString("txt");
                            if (isNull(errorJsonstr)) {
                                showToastShort(getResources().getString(R.string.userinfo_nick) + getResources().getString(R.string.modify_failed));
                            } else {
                                showToastShort(errorJsonstr);
                            }
                        }
                    } catch (JSONException e) {
                        i(TAG, "update user parsing json error ");
                        e.printStackTrace();
                    }
                    break;
                default:
                    Logger.log("TAG", "UserInfoActivity.handleMessage: msg.what=" + msg.what + ", msg.body=" + msg.obj);
                    break;
            }
            // Runs after every message, including unknown codes and parse errors, so the progress
            // dialog started in onOkClick always closes.
            if (!isNull(getmDialogUtils())) {
                getmDialogUtils().dismiss();
            }
        }
    };

    /**
     * 拍照/相册弹出框的点击监听
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo://相机
                    PermissionUtil.requestPermissions4(UserInfoActivity.this, 116, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    break;
                case R.id.btn_pick_photo://相册
                    startPictureActivity();
                    break;
            }
        }
    };

    /**
     * Filled once at creation; later nickname changes update tv_userinfo_nm directly from the
     * handler.
     */
    private void initData() {
        tv_userinfo_nm.setText(((WhereApplication) getApplication()).getUserInfo().getUname());
        tv_userinfo_uid.setText(((WhereApplication) getApplication()).getUserInfo().getUid());
        tv_userinfo_phone.setText(((WhereApplication) getApplication()).getUserInfo().getPhoneNum());
    }

    private void setListener() {
        ll_userinfo_nm.setOnClickListener(this);
        rl_userinfo_photo.setOnClickListener(this);
        ll_userinfo_pwd.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("TAG", "UserInfoActivity.onActivityResult:resultCode=" + resultCode + ", requestCode=" + requestCode + ", data=" + data);
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            String path;
            switch (requestCode) {
                case RESURT_TAKE_BIG_PICTURE:
                    // The clip view is shown before decoding, so if decoding fails the crop area
                    // stays visible without a new picture.
                    showClipView();
                    // 1.拍照成功之后将拍出来的照片显示在裁剪框上面
                    Logger.log("TAG", "UserInfoActivity.onActivityResult: file_picturePath=" + file_picture.getAbsolutePath());
                    Logger.log("TAG", "UserInfoActivity.onActivityResult: file is exist?=" + file_picture.exists());
                    // 1.1获取bitmap
                    bitmap = ThumbnailUtils2.getInstance().createThumbnail(file_picture.getAbsolutePath(), 480, 800);
                    Logger.log("TAG", "UserInfoActivity.onActivityResult: bitmap=" + bitmap);
                    if (!isNull(bitmap)) {
                        cil_changepohto_newphoto.setImageBitmap(bitmap);
                    }
                    break;
                case RESURT_REQUEST_CODE_PICTURE:
                    if (null != data) {
                        Logger.log("TAG", "UserInfoActivity.onActivityResult: data.uri=" + data.getData().toString());
                        showClipView();
                        // 1.从相册选取照片之后将选取的照片显示在剪切框中
                        Uri mImageCaptureUri = data.getData();
                        path = null;
                        try {
                            // Resolves the picked content URI to a file path through the
                            // MediaStore DATA column. A null cursor or a missing column throws and
                            // is caught, leaving path null, so nothing is loaded into the crop
                            // area.
                            Cursor cursor = managedQuery(mImageCaptureUri, new String[]{MediaStore.Images.Media.DATA}, null,
                                    null, null);
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(column_index);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 1.1获取bitmap
                        if (!isNull(path)) {
                            bitmap = ThumbnailUtils2.getInstance().createThumbnail(path, 480, 800);
                            if (!isNull(bitmap)) {
                                cil_changepohto_newphoto.setImageBitmap(bitmap);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloads the avatar from the shared user info on every resume, before calling super.
        ImageLoaderHelper.getInstance().displayImage(((WhereApplication) getApplication()).getUserInfo().getAvatar(), civ_userinfo_photo);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_userinfo_photo:
                initButtonDialog();
                buttomDialog.show();
                break;

            case R.id.ll_userinfo_pwd:
                startEnterActivity(ModifyPasswordActivity.class, false);
                break;

            case R.id.ll_userinfo_nm:
                // Opens the input dialog only when it is not already showing; the single instance
                // is created once and prefilled each time with the nickname currently on screen.
                if (!(dialog != null && dialog.isShowing())) {
                    if (dialog == null) {
                        dialog = new InputDialog(this, R.string.ok, R.string.cancel);
                        dialog.setTitle(R.string.change_nick);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setListener(this);
                    }
                    dialog.setMessage(tv_userinfo_nm.getText().toString());
                    dialog.show();
                }
                break;
            case R.id.tv_left:
                // The left title button leaves through startExitActivity toward HomeActivity.
                startExitActivity(HomeActivity.class, true);
                break;
            case R.id.tv_right:
                // The save button stays disabled until the save or upload ends, successfully or not.
                setSubmitBtnClickAble(false);
                changeAvatar();
                break;
        }
    }

    /**
     * 切记只new一次ButtomDialog
     */
    private void initButtonDialog() {
        // Creates the dialog only once, so the listener registration and any state it keeps
        // survive repeated taps.
        if (buttomDialog == null) {
            buttomDialog = new ButtomDialog(UserInfoActivity.this);
            buttomDialog.setListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Makes sure the bottom dialog exists before forwarding the permission result to it, even
        // when the result arrives before the avatar row was tapped.
        initButtonDialog();
        buttomDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置提交按钮是否可以点击
     *
     * @param isOrNo true为可点击
     */
    private void setSubmitBtnClickAble(boolean isOrNo) {
        setRightEnabled(isOrNo);
    }

    /**
     * 相机相册弹窗监听
     */
    @Override
    public void refreshPriorityUI(int priority) {
        // 1 opens the gallery and 2 asks for the camera and storage permissions; any other value
        // does nothing.
        switch (priority) {
            case 1://相册
                startPictureActivity();
                break;

            case 2://相机
                // Request code 116 ties this request to startCameraActivity and
                // startCameraActivityFail, which carry the same code in their annotations.
                PermissionUtil.requestPermissions4(this, 116, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
        }
    }

    /**
     * 启动相册
     */
    private void startPictureActivity() {
        Logger.log("TAG", "UserInfoActivity.startPictureActivity: 点击");
        ImagePicker.getInstance().pickImage(this);
        Logger.log("TAG", "UserInfoActivity.startPictureActivity: 结束相册界面");
    }

    /**
     * 拍照未通过权限
     */
    @RequestCodeDenied(requestCode = 116)
    private void startCameraActivityFail() {
        showToastShort(getResources().getString(R.string.permission_about_camera)+getResources().getString(R.string.any_permission_denied));
    }

    /**
     * 启动摄像头
     */
    @RequestCodeGranted(requestCode = 116)
    private void startCameraActivity() {
        Logger.log("TAG", "UserInfoActivity.startCameraActivity: 开始启动相机");
        //状态，可读可写
        String state = Environment.getExternalStorageState();
        Logger.log("TAG", "UserInfoActivity.startCameraActivity: state=" + state);
        // The shot is written only to mounted external storage. The name is IMAGE_DIR followed by
        // the current milliseconds and ".jpg", for example IMAGE_DIR + "12345.jpg", so IMAGE_DIR
        // must end with a separator to act as a folder.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            file_picture = new File(String.format("%s%d%s", AppConfig2.IMAGE_DIR, System.currentTimeMillis(), ".jpg"));
            Logger.log("TAG", "UserInfoActivity.startCameraActivity: picPath=" + file_picture.getAbsolutePath());
            PhotoCapture.takePhoto(this, file_picture.getAbsolutePath(), RESURT_TAKE_BIG_PICTURE);
            Logger.log("TAG", "UserInfoActivity.startCameraActivity: intent启动结束");
        } else {
            showToastShort(R.string.please_confirm_that_you_have_inserted_SD_card);
        }
        Logger.log("TAG", "UserInfoActivity.startCameraActivity: 相机启动结束");
    }

    /**
     * 显示剪切框
     */
    private void showClipView() {
        // Shows the save button and replaces the profile rows with the crop area; hiddenClipView
        // reverses each of these steps.
        setRightVisibility(true);
        setTitle(R.string.btnf_user_info_update_photo);
        ll_user_info.setVisibility(View.GONE);
        cil_changepohto_newphoto.setVisibility(View.VISIBLE);
    }

    /**
     * 更改头像
     */
    private void changeAvatar() {
        // Takes the cropped region and scales it to exactly 100 by 100 pixels, center-cropping
        // when its aspect ratio differs.
        Bitmap changeAvatar = cil_changepohto_newphoto.clip();
        changeAvatar = ThumbnailUtils.extractThumbnail(changeAvatar, 100, 100);

        //获取存储路径
        String rootDir = getExternalCacheDir().getAbsolutePath();
        String dir = rootDir + "/avatar";
        i(TAG, dir);
        /**
         * 1、保存图片到手机的指定路径
         */
        boolean succeedSave = BitmapSaver.saveBitmap(changeAvatar, dir, "new_avatar");
        if (succeedSave) {
            // The path is rebuilt here with ".jpg", so it must match the file name BitmapSaver
            // actually writes; otherwise updateAvatar finds no file and reports an empty file.
            intactNewAvatarPath = dir + "/new_avatar" + ".jpg";
            updateAvatar(intactNewAvatarPath);
        } else {
            showToastShort(R.string.avatar_upload_failed);
            setSubmitBtnClickAble(true);
        }
    }

    private void updateAvatar(String avaterPath) {
        // Each early return re-enables save, because onClick disabled it before calling
        // changeAvatar.
        if (!new File(avaterPath).exists()) {
            showToastShort(R.string.file_cannot_be_empty);
            setSubmitBtnClickAble(true);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("f", "updateuseravatar");
        // The p parameter is the RSA-encrypted JSON {"uid":"<uid>","fkeyname":"avatar"}, and
        // fkeyname matches the name of the multipart file field added next.
        params.put("p", RsaUtil.encrypt("{\"uid\":\"" + ((WhereApplication) getApplication()).getUserInfo().getUid() + "\"" +
                ",\"fkeyname\":\"avatar\"}"));
        try {
            params.put("avatar", new File(avaterPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setSubmitBtnClickAble(true);
            return;
        }
        getmDialogUtils().setMessage(R.string.dialog_updata_avatar_hint);
        getmDialogUtils().show();
        // The progress dialog is shown just before the request and is dismissed by both callbacks.
        HttpHelper.getInstance().postRequest(params, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // onSuccess covers HTTP success only; whether the server accepted the avatar is
                // decided by the rt field below.
                if (!isNull(getmDialogUtils())) {
                    getmDialogUtils().dismiss();
                }
                String res = new String(responseBody);
                try {
                    JSONObject resJson = new JSONObject(res);
                    if (resJson.getInt("rt") == 1) {
                        JSONObject infoJson = resJson.getJSONObject("info");
                        String newAvatar = infoJson.getString("avatarurl");

                        UserInfoActivity.this.i(TAG, "app.getUserInfo().getAvatar():" + ((WhereApplication) getApplication()).getUserInfo().toString());
                        UserInfoActivity.this.i(TAG, "上传都想" + newAvatar);

                        ((WhereApplication) getApplication()).getUserInfo().setAvatar(newAvatar);
                        // Both image caches are cleared so that an image cached under the same URL
                        // is not shown in place of the new upload.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoaderHelper.getInstance().displayImage(newAvatar, civ_userinfo_photo);
                    } else {
                        JSONObject msgJson = resJson.getJSONObject("msg");
                        String errorJsonstr = msgJson.getString("txt");
                        showToastShort(errorJsonstr);
                    }
                } catch (JSONException e) {
                    showToastShort(R.string.avatar_upload_failed);
                    e.printStackTrace();
                }

                // Runs whatever rt said or whether parsing failed, so after any HTTP success save
                // is enabled again and the profile rows return.
                setSubmitBtnClickAble(true);
                hiddenClipView();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {

                // This override shows the failure toast, dismisses the progress dialog and
                // re-enables the save button; the clip view stays shown so saving can be retried.
                showToastShort(R.string.uploadfailure);
                setSubmitBtnClickAble(true);
                if (!isNull(getmDialogUtils())) {
                    getmDialogUtils().dismiss();
                }

            }
        });
    }


    /**
     * 隐藏剪切框
     */
    private void hiddenClipView() {
        // Hides the save button and restores the profile title and rows that showClipView
        // replaced.
        setRightVisibility(false);
        setTitle(R.string.tv_user_info_title);
        ll_user_info.setVisibility(View.VISIBLE);
        cil_changepohto_newphoto.setVisibility(View.GONE);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }


    @Override
    public void onOkClick(String msg) {
        // Whitespace-only input is rejected and the dialog stays open. Later checks use the
        // untrimmed text, so " Bob" differs from a stored "Bob" and would be sent with its space.
        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort(R.string.nickname_is_not_empty);
        } else {
            // An unchanged nickname closes the dialog without a request; the emoji check below
            // leaves it open so the text can be edited.
            if (msg.equals(((WhereApplication) getApplication()).getUserInfo().getUname())) {
                showToastShort(R.string.the_note_did_not_change);
                dialog.dismiss();
                return;
            }

            if (emojiCheckUtils.containsEmoji(msg)) {
                showToastLong(R.string.not_use_emoji);
            } else {
                newNmStr = msg;
                // JSONObject.quote escapes the nickname and adds its quotes, so a"b is sent as
                // "a\"b", while the uid is inserted as it is.
                String req_json = "{\"uid\":\"" + ((WhereApplication) getApplication()).getUserInfo().getUid() + "\",\"uinfo\":{\"uname\":" + JSONObject.quote(newNmStr) + "}}";
                i(TAG, "修改用户昵称P参数:" + req_json);
                getmDialogUtils().setMessage(R.string.dialog_is_submitting_a_nickname_hint);
                getmDialogUtils().show();
                // The reply is delivered to the handler with HANLER_WHAT_UPDATE_INFO_NICKNAME,
                // which updates the label and user info and closes the progress dialog.
                VolleyUtils.getInstance().request(getApplicationWhere(), "updateuserinfo", req_json, handler, HANLER_WHAT_UPDATE_INFO_NICKNAME);
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onCancelClick() {
    }


}
