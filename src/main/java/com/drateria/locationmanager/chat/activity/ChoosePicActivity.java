/*
 * Lets the user pick local JPEG and PNG images, browsing them by folder, and returns the chosen
 * paths to the caller. init() creates the lists and adapters, then starts a background thread.
 * That thread groups MediaStore image paths by parent folder into localImageMap and reports back
 * through mHandler. On success the handler fills the folder list and the grid. The folder list
 * slides in and out over an overlay, tracked by isShowMenu. The static PendingQueue.entries list
 * is returned on send and cleared in onDestroy.
 */
package com.drateria.locationmanager.chat.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.adapter.LocalImageAdapter;
import com.drateria.locationmanager.chat.adapter.SelectImageAdapter;
import com.drateria.locationmanager.chat.bean.LocalImageInfo;
import com.drateria.locationmanager.config.PendingQueue;
import com.drateria.locationmanager.util.FileSizeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述：<br>
 * 选择照片类
 */
public class ChoosePicActivity extends WhereBaseActivity implements
		SelectImageAdapter.PriorityUiCallback {

	/**
	 * Result extras: the selected paths go in as a string ArrayList under the first key, and the
	 * state of the original-picture checkbox as a boolean under the second.
	 */
	public static final String KEY_RESULT_BEAN = "mSelectedImage";
	public static final String KEY_RESULT_BOOLEAN_ORIGINAL = "isOriginalPicture";
	public static final int REQUEST_CODE = 1001;
	/**
	 * Used both as the screen title and as the localImageMap key whose list holds every scanned
	 * path, across all folders.
	 */
	public static final String KEY_TITLE_ALL_PICS = "全部图片";
	@ViewInject(R.id.choose_pic_gridview)
	private GridView choose_pic_gridview;
	@ViewInject(R.id.choose_pic_listview)
	private ListView choose_pic_listview;

	@ViewInject(R.id.choose_pic_photo)
	private TextView choose_pic_photo;

	@ViewInject(R.id.check_send_pic_original)
	private CheckBox check_original_image;
	
	@ViewInject(R.id.choose_pic_relative)
	private RelativeLayout choose_pic_relative;

	@ViewInject(R.id.choose_pic_send)
	private Button choose_pic_send;

	@ViewInject(R.id.iv_nopichint)
	private ImageView hint_no_photo;

	private LocalImageAdapter localImageAdapter;
	private SelectImageAdapter showImagesAdapter;

	/**
	 * Maps a folder name to the image paths in it. The scan thread writes it, and the main thread
	 * reads it only after the SCAN_OK message arrives.
	 */
	private ConcurrentHashMap<String, List<String>> localImageMap;
	private List<LocalImageInfo> localImageList;
	private List<String> showImagesList;

	/**
	 * True while the folder list is shown or sliding in; every open and close path flips it
	 * together with the matching animation.
	 */
	private boolean isShowMenu = false;
	private TranslateAnimation translateAnimation1, translateAnimation2;

	/**
	 * Message codes sent from the scan thread, or from init() itself, to mHandler.
	 */
	private static final int SCAN_OK = 1;
	private static final int SCAN_NO = 2;
	private static final int SCAN_NOT_STORAGE = 3;

	@Override
	protected void initTitle() {
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: init() must run before setListener(), because it creates the adapters
		// that setListener() binds. Scan results arrive as handler messages, which the main thread
		// processes only after onCreate returns, so the animations built last are ready by then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosepic);
		ViewUtils.inject(this);
		init(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
		setListener();
		setTranslateAnimation();
	}

	private void setListener() {
		choose_pic_relative.setOnClickListener(this);
		choose_pic_photo.setOnClickListener(this);
		choose_pic_send.setOnClickListener(this);
		choose_pic_gridview.setAdapter(showImagesAdapter);
		choose_pic_listview.setAdapter(localImageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// While the folder menu is open, the left title view only closes the menu; otherwise it
		// leaves with the back transition.
		case R.id.tv_left:
			if (isShowMenu)
				CloseShowMenu();
			else {
				finish();
				overridePendingTransition(R.anim.tran_last_enter,
						R.anim.tran_last_exit);
			}
			break;
		case R.id.choose_pic_photo:
			// Toggles the menu: opening shows the overlay and slides the list in, and closing
			// slides it out, with the overlay hidden at the end of that animation.
			if (!isShowMenu) {
				choose_pic_relative.setVisibility(View.VISIBLE);
				choose_pic_listview.startAnimation(translateAnimation1);
				isShowMenu = true;
			} else if (isShowMenu) {
				choose_pic_listview.startAnimation(translateAnimation2);
				isShowMenu = false;
			}
			break;
		// Tapping the dimmed area around an open menu closes it.
		case R.id.choose_pic_relative:
			if (isShowMenu)
				CloseShowMenu();
			break;
		case R.id.choose_pic_send:
			// The launching intent is reused as the result intent, so the caller gets back its own
			// extras plus the two result keys.
			Intent intent = getIntent();
			Logger.debug("TAG", "ChoosePicActivity.onClick: intent=" + intent);
			List<String> list = PendingQueue.entries;
			Logger.debug("TAG", "ChoosePicActivity.onClick: list=" + list.size());
			// The cast requires PendingQueue.entries to be an ArrayList at runtime, or a
			// ClassCastException is thrown here.
			intent.putStringArrayListExtra(KEY_RESULT_BEAN, (ArrayList<String>) list);
			intent.putExtra(KEY_RESULT_BOOLEAN_ORIGINAL, check_original_image.isChecked());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshPriorityUI(int checkCount) {
		// Only the counts 1 and 0 change the button; any other value leaves it as it is. With
		// count 1 and three queued entries, the label reads "发送(3/6)".
		if (checkCount == 1) {
			choose_pic_send.setEnabled(true);
			choose_pic_send.setText("发送("+PendingQueue.entries.size()+"/6)");
		} else if (checkCount == 0) {
			choose_pic_send.setEnabled(false);
			choose_pic_send.setText(R.string.other_send);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK: {
				// Rebuilt on each SCAN_OK, with the "all pictures" entry first, followed by one
				// entry per folder.
				localImageList.clear();
				localImageList.addAll(subGroupOfImage(localImageMap));
				localImageAdapter.notifyDataSetChanged();
				setTitle(KEY_TITLE_ALL_PICS);
				showImagesList.clear();
				// The grid starts out showing every scanned image.
				showImagesList.addAll(localImageMap.get(KEY_TITLE_ALL_PICS));
				showImagesAdapter.notifyDataSetChanged();
				hint_no_photo.setVisibility(View.GONE);
				// The folder click listener is attached only after a successful scan. Clicking a
				// folder replaces the grid's contents with that folder's paths, retitles the
				// screen and closes the menu.
				choose_pic_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								LocalImageInfo localImageInfo = localImageList
										.get(arg2);
								setTitle(localImageInfo.getFolderName());
								showImagesList.clear();
								showImagesList.addAll(localImageMap.get(localImageInfo
										.getFolderName()));
								showImagesAdapter.notifyDataSetChanged();
								CloseShowMenu();
							}
						});
				break;
			}
			case SCAN_NO: {
				// SCAN_NO and SCAN_NOT_STORAGE both show the no-photo hint and differ only in the
				// toast they raise.
				hint_no_photo.setVisibility(View.VISIBLE);
				showToastShort(R.string.no_photo);
			}
				break;
			case SCAN_NOT_STORAGE: {
				hint_no_photo.setVisibility(View.VISIBLE);
				showToastShort(R.string.no_sdcard);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Creates the backing lists and hands them to the adapters, which keep those same instances.
	 * Later code therefore clears and refills the lists instead of replacing them. With no mounted
	 * external storage, no scan starts.
	 */
	private void init() {
		localImageMap = new ConcurrentHashMap<String, List<String>>();
		localImageList = new ArrayList<LocalImageInfo>();
		localImageAdapter = new LocalImageAdapter(this, localImageList);
		showImagesList = new ArrayList<String>();
		showImagesAdapter = new SelectImageAdapter(this, showImagesList, this,
				1);

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mHandler.sendEmptyMessage(SCAN_NOT_STORAGE);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ChoosePicActivity.this
						.getContentResolver();

				// Selects images whose MIME type is image/jpeg or image/png, ordered by title; a
				// null cursor is treated as no results.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.TITLE);
				Logger.debug("TAG", "ChoosePicActivity.run: mCursor=" + mCursor);
				// The "all pictures" entry is created before the loop, so it exists even when the
				// query returns nothing.
				localImageMap.clear();
				localImageMap.put(KEY_TITLE_ALL_PICS, new ArrayList<String>());
				if(mCursor != null){
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File currentFile = new File(path);
						File parentFolder = currentFile.getParentFile();
						// Grouping uses only the parent folder's name. For example,
						// /a/Camera/x.jpg and /b/Camera/y.jpg both land under "Camera".
						String parentPath = parentFolder.getName();
						Logger.debug("TAG", "ChoosePicActivity.run:parentPath="+parentPath+", Path="+path+"; size="+FileSizeUtil.getFileSize(path, 2));
						// A folder's list is created holding its first path, so every folder entry
						// has at least one element.
						if (!localImageMap.containsKey(parentPath)) {
							List<String> parentList = new ArrayList<String>();
							parentList.add(path);
							localImageMap.put(parentPath, parentList);
						} else {
							List<String> listValue = localImageMap.get(parentPath);
							listValue.add(path);
						}
						localImageMap.get(KEY_TITLE_ALL_PICS).add(path);
					}
					mCursor.close();
				}
				// the "all pictures" entry is always present, so check its contents
				if (localImageMap.get(KEY_TITLE_ALL_PICS).isEmpty()) {
					mHandler.sendEmptyMessage(SCAN_NO);
				} else {
					mHandler.sendEmptyMessage(SCAN_OK);
				}
			}
		}).start();
	}

	/**
	 * Produces the folder summaries: an empty list if the map is null, empty, or has no images in
	 * "all pictures". Otherwise the first item is "all pictures", with its first path as the cover
	 * and the total count, followed by one item per other key. The order of those items is
	 * ConcurrentHashMap iteration order, not scan order.
	 */
	private List<LocalImageInfo> subGroupOfImage(
			AbstractMap<String, List<String>> mGruopMap) {
		List<LocalImageInfo> mLocalImageInfos = new ArrayList<LocalImageInfo>();
		if (mGruopMap == null || mGruopMap.size() == 0) {
			return mLocalImageInfos;
		}
		List<String> firstList = mGruopMap.get(KEY_TITLE_ALL_PICS);
		if (firstList != null && firstList.size() > 0) {
			LocalImageInfo localImageInfo = new LocalImageInfo();
			localImageInfo.setTopImagePath(firstList.get(0));
			localImageInfo.setImageCounts(firstList.size());
			localImageInfo.setFolderName(KEY_TITLE_ALL_PICS);
			mLocalImageInfos.add(localImageInfo);
			for (Map.Entry<String, List<String>> item : mGruopMap.entrySet()) {
				LocalImageInfo mImageInfo = new LocalImageInfo();
				String key = item.getKey();
				if(KEY_TITLE_ALL_PICS.equals(key)) {
					continue;
				}
				List<String> value = item.getValue();
				mImageInfo.setFolderName(key);
				mImageInfo.setImageCounts(value.size());
				// get(0) cannot fail here, because the scan only ever creates folder lists holding
				// one path.
				mImageInfo.setTopImagePath(value.get(0));
				mLocalImageInfos.add(mImageInfo);
			}
		}
		return mLocalImageInfos;
	}

	private void setTranslateAnimation() {
		// Slides the list up from one own-height below into place over 500 ms, showing the overlay
		// when the animation starts.
		translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation1.setDuration(500);
		translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				choose_pic_relative.setVisibility(View.VISIBLE);
			}
		});

		// The reverse slide, downward by one own height. The overlay is hidden only when it ends,
		// so it stays visible during the motion.
		translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		translateAnimation2.setDuration(500);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				choose_pic_relative.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

	}

	/**
	 * Does nothing if the menu is already closed, so callers may invoke it unconditionally.
	 */
	private void CloseShowMenu() {
		if (isShowMenu) {
			choose_pic_listview.startAnimation(translateAnimation2);
			isShowMenu = false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open menu and consumes the key; otherwise normal back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowMenu) {
			CloseShowMenu();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection queue is static, so it is cleared here; without this, it would carry over
		// into the next time this screen opens.
		PendingQueue.entries.clear();
	}
}
