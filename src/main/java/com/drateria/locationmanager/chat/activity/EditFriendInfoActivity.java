/*
 * Shows a friend's profile and lets the user change the friend's remark name, set whether the
 * friend may see the user's location, and delete the friend. Each action builds a JSON string,
 * shows the progress dialog and sends a request through VolleyUtils with the shared handler and
 * its own what code. The handler parses the reply, where "rt" equal to 1 means success, then
 * updates views, local caches and preferences. The friend's data, the pending toggle state and the
 * pending remark are held in fields between a request and its reply.
 */
package com.drateria.locationmanager.chat.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.dialog.InputDialog;
import com.drateria.locationmanager.dialog.PromptDialog;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.util.EmojiChecker;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑好友信息
 */
public class EditFriendInfoActivity extends WhereBaseActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, InputDialog.InputListener {
	@ViewInject((R.id.ll_frd_authlbsinfo))
	private View ll_frd_authlbsinfo;
	@ViewInject((R.id.ll_frd_delete))
	private View ll_frd_delete;
	@ViewInject(R.id.tb_frd_authlbsinfo)
	private ToggleButton tb_frd_authlbsinfo;
	@ViewInject((R.id.tv_frd_nm))
	private TextView tv_frd_nm;
	@ViewInject((R.id.tv_frd_uid))
	private TextView tv_frd_uid;
	@ViewInject(R.id.ll_user_info)
	private View ll_user_info;
	@ViewInject(R.id.civ_frd_photo)
	private CircleImageView civ_frd_photo;
	@ViewInject((R.id.ll_frd_remarkname))
	private View ll_frd_remarkname;
	@ViewInject((R.id.tv_frd_remarkname))
	private TextView tv_frd_remarkname;
	@ViewInject((R.id.tv_frd_phone))
	private TextView tv_frd_phone;

	/**
	 * Created on the first delete click and reused after that; the handler dismisses it after a
	 * successful delete.
	 */
	private PromptDialog delFriendDialog;

	/**
	 * Distinct what codes, so each server reply reaches the handler case for the request that sent
	 * it.
	 */
	private static final int HANDLER_WHAT_GET_LBS_INFO = 1;
	private static final int HANDLER_WHAT_UPDATE_FRIENDMARK = 2;
	private static final int HANDLER_WHAT_DELETE_FRIEND = 4;
	private static final int HANDLER_WHAT_GET_FRIEND_INFO = 8;
	private InputDialog dialog;
	/**
	 * Holds the remark from onOkClick until the reply arrives, so the view and caches change only
	 * if the server accepts it.
	 */
	private String remarkNameInet;
	/**
	 * Toggle state sent in the latest authorization request; the handler flips it back if the
	 * server refuses.
	 */
	private boolean isAuthorized;
	private FriendInfo frdInfo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String resultValue;
			switch (msg.what) {
			case HANDLER_WHAT_GET_LBS_INFO:
				resultValue = (String) msg.obj;
				i(TAG, "授权位置获取 服务器返回结果:" + resultValue);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultValue);
					int rt = jsonObject.getInt("rt");
					String msgtxt;
					if (rt == 1) {
						// The accepted state is stored per friend under "isFrdAuth_" plus the uid,
						// the same key setListener reads.
						putBoolean("isFrdAuth_" + frdInfo.getUid(),
								isAuthorized);
					} else {
						// On refusal the toggle is reset with its listener detached, so setChecked
						// does not call onCheckedChanged and send another request.
						isAuthorized = !isAuthorized;
						tb_frd_authlbsinfo.setOnCheckedChangeListener(null);
						tb_frd_authlbsinfo.setChecked(isAuthorized);
						tb_frd_authlbsinfo
								.setOnCheckedChangeListener(EditFriendInfoActivity.this);
						{
							// If the refusal has no msg.txt, the JSONException skips the toast,
							// but the item is still re-enabled below.
							JSONObject json = jsonObject
									.getJSONObject("msg");
							msgtxt = json.getString("txt");
							showToastShort(msgtxt);
						}
					}

				} catch (JSONException e1) {
					i(TAG,
							"json 解析错误 ： " + EditFriendInfoActivity.class.getName());
					e1.printStackTrace();
				}
				// Runs after success, refusal or parse error, undoing the
				// setAuthorItemClickable(false) from onCheckedChanged.
				setAuthorItemClickable(true);
				break;

			case HANDLER_WHAT_UPDATE_FRIENDMARK:
				String result = (String) msg.obj;
				try {
					JSONObject job = new JSONObject(result);
					int rt = job.getInt("rt");
					// Only on success are the view, frdInfo, the chat list entry and the contacts
					// database updated and the friend list refresh broadcast sent; a refusal shows
					// nothing.
					if (rt == 1) {
						tv_frd_remarkname.setText(remarkNameInet);
						frdInfo.setMark(remarkNameInet);
						ChattingListTable cache = ChattingListTable
								.getInstance(getApplicationWhere(),
										currentUid);
						cache.updateNickName(frdInfo.getUid(), remarkNameInet);
						ContactsDatabase costdb = ContactsDatabase
								.getInstance(
										getApplicationWhere(),
										((WhereApplication) getApplication())
												.getUserInfo().getUid());
						costdb.updateFriendMark(remarkNameInet,
								frdInfo.getUid());
						Intent intent = new Intent(
								"com.drateria.locationmanager.action.refreshfrd");
						sendBroadcast(intent);
					}
				} catch (JSONException e1) {
					i(TAG, "Json 解析错误");
					e1.printStackTrace();
				}
				break;

			case HANDLER_WHAT_DELETE_FRIEND:
				String resultain = (String) msg.obj;
				i(TAG, "删除好友 服务器返回结果:" + resultain);
				JSONObject json = null;
				try {
					json = new JSONObject(resultain);
					int codeS = json.getInt("rt");
					if (codeS == 1) {
						showToastShort(R.string.success);

						Intent intent = new Intent(
								"com.drateria.locationmanager.action.refreshfrd");
						sendBroadcast(intent);

						// Local files are found through the stored messages, so they are deleted
						// before the records. Only incoming messages, whose flag is not "OUT", of
						// type audio, file, gif or pic lose their file. For example, a received
						// pic has its file removed, while a sent pic or any txt or txtf message is
						// left alone.
						ChattingHistoryTable database = ChattingHistoryTable
								.getInstance(getApplication(), currentUid);
						ArrayList<ChattingMessageInfo> list = database
								.selectAllMessages(
										((WhereApplication) getApplication())
												.getUserInfo().getUid(),
										frdInfo.getUid());
						if (!isNull(list)) {
							if (list.size() > 0) {
								for (ChattingMessageInfo messageinfo : list) {
									if (!"OUT".equals(messageinfo.getFlag())) {
										String messageType = messageinfo
												.getMsgType();
										if ((!"txt".equals(messageType))
												&& (!"txtf".equals(messageType))) {
											if ("audio".equals(messageType)) {
												String audioPath = messageinfo
														.getMsgLocalPath();
												delFile(audioPath);
											} else if ("file"
													.equals(messageType)) {
												String filePath = messageinfo
														.getMsgLocalPath();
												delFile(filePath);
											} else if ("gif"
													.equals(messageType)) {
												String gifS = messageinfo
														.getMsgLocalPath();
												delFile(gifS);
											} else if ("pic"
													.equals(messageType)) {
												String picPath = messageinfo
														.getMsgLocalPath();
												delFile(picPath);
											}

										}
									}

								}
							}

						}
						if (!isNull(list)) {
							list.clear();
						}
						// After the files, this removes the chat records and the chat list row,
						// broadcasts a refresh, closes the confirm dialog and returns to
						// HomeActivity.
						ChattingHistoryTable cache = ChattingHistoryTable
								.getInstance(getApplication(), currentUid);
						cache.deleteChatRecords(
								((WhereApplication) getApplication())
										.getUserInfo().getUid(),
								frdInfo.getUid());

						ChattingListTable cache2 = ChattingListTable
								.getInstance(getApplicationWhere(),
										currentUid);
						cache2.deleteByUid(frdInfo.getUid());

						sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));
						delFriendDialog.dismiss();
						startExitActivity(HomeActivity.class, true);
					} else {
						// A refusal is shown with the server's msg.txt and the activity stays
						// open.
						JSONObject msgJson = json.getJSONObject("msg");
						String showLog = msgJson.getString("txt");
						showToastShort(showLog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					e(TAG, "删除好友 json串解析错误");
				}
				break;

			case HANDLER_WHAT_GET_FRIEND_INFO:
				String metaInfo = (String) msg.obj;
				i(TAG, metaInfo);
				JSONObject meta;
				try {
					meta = new JSONObject(metaInfo);
					int rv = meta.getInt("rt");
					// Only the phone number from the reply is used; a missing "phonenum" throws
					// and is only logged.
					if (rv == 1) {
						JSONObject infoJson = meta.getJSONObject("info");
						String phone = infoJson.getString("phonenum");
						if (!isNull(phone)) {
							tv_frd_phone.setText(phone);
						}
						i(TAG, frdInfo.toString());
					}

				} catch (JSONException e) {
					i(TAG, "好友信息Json解析错误");
					e.printStackTrace();
				}
				break;
			}
			// Runs after every case, parse errors included, so a failed reply does not leave the
			// progress dialog on screen.
			if (!isNull(getmDialogUtils())) {
				getmDialogUtils().dismiss();
			}

		};
	};

	private EmojiChecker emojiCheckUtils;

	@Override
	protected void initTitle() {
		setTitle(R.string.tv_frd_info_title);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected and the dialog utils set up before initDate and setListener,
		// which use both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frd_info);
		ViewUtils.inject(this);
		init(this);

		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
		initDate();
		setListener();
		setSwipeBackEnable(true);

		// Used only by onOkClick, so creating it after the first request does no harm.
		emojiCheckUtils = new EmojiChecker();
	}

	private void initDate() {
		// The authorization row is hidden when the user's location setting is off; with no stored
		// setting it shows.
		boolean openLbsShare = getBoolean("setting_location", true);
		if (openLbsShare) {
			ll_frd_authlbsinfo.setVisibility(View.VISIBLE);
		} else {
			ll_frd_authlbsinfo.setVisibility(View.GONE);
		}

		Bundle bundle = getIntent().getExtras();
		// The intent must carry a FriendInfo under "frdInfo"; with no extras, bundle is null and
		// this line throws.
		frdInfo = (FriendInfo) bundle.getSerializable("frdInfo");
		// Uids are inserted without quotes, so uid 12 and friend 34 give {"uid":12,"who":34}.
		String metaInfoParam = "{\"uid\":"
				+ ((WhereApplication) getApplication()).getUserInfo().getUid()
				+ ",\"who\":" + frdInfo.getUid() + "}";
		getmDialogUtils().setMessage(
				R.string.dialog_getting_buddy_information_hint);
		getmDialogUtils().show();
		VolleyUtils.getInstance().request(getApplicationWhere(), "getuinfo",
				metaInfoParam, handler, HANDLER_WHAT_GET_FRIEND_INFO);
	}

	private void setListener() {
		tv_frd_nm.setText(frdInfo.getNm());
		tv_frd_uid.setText("ID:" + frdInfo.getUid());
		ImageLoaderHelper.getInstance().displayImage(frdInfo.getAvatar(),
				civ_frd_photo);
		tv_frd_remarkname.setText(frdInfo.getMark());
		// A friend with no stored choice is shown as authorized.
		boolean isFrdAuth = getBoolean("isFrdAuth_" + frdInfo.getUid(), true);
		// The state is set before the listener is registered, so the initial value does not send a
		// request.
		tb_frd_authlbsinfo.setChecked(isFrdAuth);
		tb_frd_authlbsinfo.setOnCheckedChangeListener(this);

		ll_frd_authlbsinfo.setOnClickListener(this);
		ll_frd_remarkname.setOnClickListener(this);
		ll_frd_delete.setOnClickListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_frd_authlbsinfo:
			// Fires for a direct tap and for a row click; the value is sent as "yes" or "no" with
			// range "user".
			isAuthorized = isChecked;
			i(TAG, "授权好友获取自己位置:" + isAuthorized);
			showToastShort(isAuthorized ? "允许访问位置信息" : "拒绝访问");

			String isy = isAuthorized ? "yes" : "no";
			String metaInfoParam = "{\"uid\":"
					+ ((WhereApplication) getApplication()).getUserInfo()
							.getUid() + ",\"authstatus\":\"" + isy
					+ "\",\"range\":\"" + "user" + "\" ,\"objid\":"
					+ frdInfo.getUid() + "}";
			i(TAG, "授权好友获取自己位置p参数:" + metaInfoParam);
			getmDialogUtils().setMessage(
					R.string.dialog_getting_buddy_information_hint);
			getmDialogUtils().show();
			VolleyUtils.getInstance()
					.request(getApplicationWhere(), "authlbsinfo",
							metaInfoParam, handler, HANDLER_WHAT_GET_LBS_INFO);

			// The toggle and the row stay disabled until the reply, so a second request cannot be
			// sent while one is pending.
			setAuthorItemClickable(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_frd_authlbsinfo:
			// Flipping the toggle triggers onCheckedChanged, which sends the request.
			tb_frd_authlbsinfo.setChecked(!tb_frd_authlbsinfo.isChecked());
			break;
		case R.id.ll_frd_remarkname:
			if (dialog != null && dialog.isShowing()) {
				return;
			}

			// The input dialog is built once and filled each time with the remark currently shown.
			if (isNull(dialog)) {
				dialog = new InputDialog(this, R.string.ok, R.string.cancel);
				dialog.requestWindowFeature(1);
				dialog.setTitle(R.string.modify_friend_notes);
				dialog.setListener(this);
			}
			dialog.setMessage(tv_frd_remarkname.getText().toString());
			dialog.show();
			break;
		case R.id.ll_frd_delete:
			if (delFriendDialog != null && delFriendDialog.isShowing()) {
				return;
			}

			if (delFriendDialog == null) {
				delFriendDialog = new PromptDialog(this,
						R.string.dialog_remove_frd_title,
						R.string.dialog_remove_frd_messgae,
						R.string.dialog_ok, R.string.dialog_cancal);
				delFriendDialog.setListener(new PromptDialog.PromptListener() {
							@Override
							public void onConfirm() {
								// Confirming only sends the request; cleanup and navigation happen
								// in the handler's delete case.
								String deFriendInfo = "{\"uid\":"
										+ ((WhereApplication) getApplication())
												.getUserInfo().getUid()
										+ ",\"frduid\":"
										+ frdInfo.getUid() + "}";
								i(TAG, "删除好友P参数:" + deFriendInfo);
								getmDialogUtils().setMessage(
										R.string.dialog_deleting_friends_hint);
								getmDialogUtils().show();
								VolleyUtils.getInstance()
										.request(getApplicationWhere(),
												"delfrd", deFriendInfo,
												handler,
												HANDLER_WHAT_DELETE_FRIEND);
							}

							@Override
							public void onCancel() {

							}
						});
			}
			delFriendDialog.show();
			break;
		case R.id.tv_left:
			startExitActivity();
			break;
		}

	}

	/**
	 * Skips paths that isNull rejects and files that do not exist; the result of delete is not
	 * checked.
	 */
	private void delFile(String str) {
		if (!isNull(str)) {
			File file = new File(str);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 设置授权位置信息项
	 */
	private void setAuthorItemClickable(boolean b) {
		ll_frd_authlbsinfo.setClickable(b);
		tb_frd_authlbsinfo.setClickable(b);
	}

	@Override
	public void onOkClick(String msg) {
		// Checks run in order: a blank remark after trimming keeps the dialog open; a remark equal
		// to the current mark closes it without a request; text with emoji keeps it open. The
		// equality test uses the untrimmed text, so "Bob " counts as a change from "Bob".
		if (TextUtils.isEmpty(msg.trim())) {
			showToastShort(R.string.nickname_is_not_empty);
		} else if (msg.equals(frdInfo.getMark())) {
			showToastShort(R.string.note_name_not_changed);
			dialog.dismiss();
		} else {
			if (emojiCheckUtils.containsEmoji(msg)) {
				showToastShort(R.string.not_use_emoji);
			} else {
				remarkNameInet = msg;
				// The remark goes through JSONObject.quote, so quotes and backslashes in it are
				// escaped, while the uids are inserted raw.
				String infoJSON = "{\"uid\":"
						+ ((WhereApplication) getApplication()).getUserInfo()
								.getUid() + ",\"frduid\":" + frdInfo.getUid()
						+ ",\"mark\":" + JSONObject.quote(remarkNameInet) + "}";
				i(TAG, "更新好友备注P参数:" + infoJSON);
				getmDialogUtils().setMessage(
						R.string.dialog_submitting_friend_remarks_hint);
				getmDialogUtils().show();
				VolleyUtils.getInstance().request(getApplicationWhere(),
						"updatefrdmark", infoJSON, handler,
						HANDLER_WHAT_UPDATE_FRIENDMARK);
				// The dialog closes before the reply arrives; on a refusal the old remark stays on
				// screen.
				dialog.dismiss();
			}

		}
	}

	@Override
	public void onCancelClick() {

	}
}
