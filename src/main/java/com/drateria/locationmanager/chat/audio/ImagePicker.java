/*
 * Starts one of three ways for a chat screen to choose an attachment (camera capture, gallery
 * pick, or the app's own file list) and turns the returned activity result back into a path
 * string. Each starter launches with its own request code, and handleResult branches on that same
 * code, so a starter and the handler must agree on it. The camera path keeps its target file in
 * the shared instance between takePhoto and handleResult, so both calls must go through the object
 * from getInstance.
 */
package com.drateria.locationmanager.chat.audio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drateria.base.activity.BaseActivity;
import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.base.WhereBaseChattingActivity;
import com.drateria.locationmanager.chat.selectfile.FileListActivity;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.util.CommonUtils;
import com.drateria.locationmanager.util.PhotoCapture;

import java.io.File;

public final class ImagePicker {
	private static ImagePicker instance = null;

	private ImagePicker() {
	}

	public static ImagePicker getInstance() {
		if (instance == null) {
			instance = new ImagePicker();
		}
		return instance;
	}

	/**
	 * Set by takePhoto and cleared once handleResult returns it; it is the only place the camera
	 * result can be found.
	 */
	private File photoFile;

	public void takePhoto(final BaseActivity activity) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The name joins imageDir, a timestamp, the "uid" string and ".jpg" with no separator
			// after imageDir, e.g. imageDir + "<stamp>_<uid>.jpg", so imageDir must end with a
			// path separator.
			photoFile = new File(String.format("%s%s_%s%s", AppConfig2.imageDir, CommonUtils.getTimeStamp(), activity.getString("uid"), ".jpg"));
			PhotoCapture.takePhoto(activity, photoFile.getAbsolutePath(), 0x209);
		} else {
			activity.showToastShort(R.string.please_confirm_that_you_have_inserted_SD_card);
		}
	}

	public void pickImage(final BaseActivity activity) {
		Intent intent;
		// Before KitKat a GET_CONTENT chooser filtered to images is used; from KitKat on, a PICK
		// on the external images table is used, and both are answered under code 102.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		activity.startActivityForResult(intent, 102);
	}

	public void pickFile(final WhereBaseChattingActivity activity) {
		Intent filePathIntent = new Intent();
		filePathIntent.setClass(activity, FileListActivity.class);
		activity.startActivityForResult(filePathIntent, 212);
	}

	public String handleResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		// The camera result usually carries no data because the photo is written to photoFile, so
		// the URI is read only when data is present.
		if (!CheckUtils.isEmpty(data)) {
			uri = data.getData();
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0x209) {
				if (photoFile != null && photoFile.exists()) {
					String absolutePath = photoFile.getAbsolutePath();
					// Clearing the field means a repeated RESULT_OK for the camera code returns
					// null unless a new photo was started.
					photoFile = null;
					return absolutePath;
				}
			} else if (!CheckUtils.isEmpty(data)) {
				switch (requestCode) {
				case 212:
					return data.getStringExtra("filePath");
				case 102:
					String scheme = data.getDataString();
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						// Looks up the file path in the MediaStore DATA column for the picked URI;
						// if the lookup throws or the cursor has no row, control falls through to
						// return the raw URI string instead.
						Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst()) {
							return cursor.getString(column_index);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return scheme;
				default:
					break;
				}
			}
		}
		// Reached on cancel, on an unknown request code, on missing data, or when the photo file
		// was not written.
		return null;
	}
}
