/*
 * Lets the user browse external storage and pick one file, returning its absolute path as the
 * activity result. Each navigation step starts a FileLoader on a new thread, which lists a
 * directory and posts the list with a generation number to a Handler created on the main thread.
 * The Handler keeps only the newest result, sorts it and rebinds the list. The path text view
 * holds the current directory, and up-navigation, the back key and saved instance state all read
 * it.
 */
package com.drateria.locationmanager.chat.selectfile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.selectfile.adapter.FileListAdapter;
import com.drateria.locationmanager.chat.selectfile.bean.FileInfo;
import com.drateria.locationmanager.chat.selectfile.icon.FileIconManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListActivity extends WhereBaseActivity implements OnItemClickListener {
	private Handler handler;

	/** Counts loads started on the main thread; only the newest load's result is shown. */
	private int loadGeneration;

	@ViewInject(R.id.tv_path)
	private TextView tv_path;

	@ViewInject(R.id.lv_filelist)
	private ListView lv_filelist;

	private ArrayList<FileInfo> fileInfos;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@Override
	protected void initTitle() {
		setTitle(R.string.local_file_list_title);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		ViewUtils.inject(this);
		init(this);

		// The Handler must exist before any FileLoader starts, because run sends to it as soon as
		// scanning ends.
		createHandler();
		// A saved path reopens the last directory shown after recreation; otherwise browsing
		// starts at the external storage root.
		String selectedPath = null;
		if (!isNull(savedInstanceState)) {
			selectedPath = savedInstanceState.getString("selectedPath");
		}

		if (isNull(selectedPath)) {
			new Thread(new FileLoader(Environment.getExternalStorageDirectory())).start();
			tv_path.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
		} else {
			new Thread(new FileLoader(new File(selectedPath))).start();
			tv_path.setText(selectedPath);
		}

		setSwipeBackEnable(true);
	}

	/** 生成Handler */
	@SuppressLint("HandlerLeak")
	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Drops results from superseded loads. If directory A (generation 2) is opened and
				// then B (generation 3), A's late message carries 2 and is ignored.
				if (msg.arg1 != loadGeneration) {
					return;
				}
				fileInfos = (ArrayList<FileInfo>) msg.obj;
				Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
					@Override
					public int compare(FileInfo lhs, FileInfo rhs) {
						return compareFileInfos(lhs, rhs);
					}

					// Directories sort before files, and within each group names compare ignoring
					// case; a null entry sorts ahead of a non-null one.
					public int compareFileInfos(FileInfo lhs, FileInfo rhs) {
						if (lhs != null && rhs != null) {
							if (lhs.IsDir && rhs.IsDir) {
								return lhs.fileName.compareToIgnoreCase(rhs.fileName);
							} else if (lhs.IsDir && !rhs.IsDir) {
								return -1;
							} else if (rhs.IsDir && !lhs.IsDir) {
								return 1;
							} else {
								return lhs.fileName.compareToIgnoreCase(rhs.fileName);
							}
						} else if (lhs != null) {
							return 1;
						}
						return -1;
					}
				};
				Collections.sort(fileInfos, comparator);
				lv_filelist.setAdapter(new FileListAdapter(FileListActivity.this, fileInfos));
				lv_filelist.setOnItemClickListener(FileListActivity.this);
				// The up button gets its listener here, so it only responds once a listing has
				// been shown.
				iv_back.setOnClickListener(FileListActivity.this);
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the directory currently shown so onCreate can reopen it.
		outState.putString("selectedPath", tv_path.getText().toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fileInfos.get(position).IsDir) {
			tv_path.setText(fileInfos.get(position).filePath);
			new Thread(new FileLoader(new File(fileInfos.get(position).filePath))).start();
		} else if (fileInfos.get(position).fileSize > 10485760) {
			showToastShort(R.string.file_is_too_large);
		} else {
			Intent intent = new Intent();
			intent.putExtra("filePath", fileInfos.get(position).filePath);
			setResult(RESULT_OK, intent);
			startExitActivity();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_left:
			startExitActivity();
			break;
		case R.id.iv_back:
			String path = tv_path.getText().toString();
			// Moves up one level by cutting the path at its last slash, so /a/b/c becomes /a/b,
			// but never above the storage root.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				tv_path.setText(path.substring(0, path.lastIndexOf("/")));
				new Thread(new FileLoader(new File(tv_path.getText().toString()))).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// At the storage root the back key falls through to the default handling; elsewhere it
		// goes up one directory and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String path = tv_path.getText().toString();
			if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				return super.onKeyUp(keyCode, event);
			} else {
				tv_path.setText(path.substring(0, path.lastIndexOf("/")));
				new Thread(new FileLoader(new File(tv_path.getText().toString()))).start();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/** 扫描指定文件及目录下的文件 */
	class FileLoader implements Runnable {
		private File file;
		private final int generation;

		public FileLoader(File file) {
			this.file = file;
			// Runs in the constructor on the main thread, so each new loader takes the next number
			// before its thread starts.
			this.generation = ++loadGeneration;
		}

		@Override
		public void run() {
			ArrayList<FileInfo> list = scanFiles(file);
			Message message = Message.obtain();
			message.obj = list;
			message.arg1 = generation;
			handler.sendMessage(message);
		}

		private ArrayList<FileInfo> scanFiles(File file) {
			ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
			// A path that is not a directory yields a one-entry list describing that file.
			if (!file.isDirectory()) {
				fileInfos.add(toFileInfo(file));
				return fileInfos;
			}

			File[] listFiles = file.listFiles();
			// listFiles returns null when the directory cannot be read, and that case is treated
			// as an empty listing.
			if (listFiles == null) {
				listFiles = new File[] {};
			}
			for (File listFile : listFiles) {
				// Hidden entries are left out. Directories are flagged and carry their child count
				// for the row label.
				if (listFile.isHidden()) {
					continue;
				}
				if (listFile.isDirectory()) {
					FileInfo fileInfo = toFileInfo(listFile);
					fileInfo.IsDir = true;
					File[] listFiles2 = listFile.listFiles();
					// unreadable directories return null
					fileInfo.count = listFiles2 == null ? 0 : listFiles2.length;
					fileInfos.add(fileInfo);
				} else {
					fileInfos.add(toFileInfo(listFile));
				}
			}

			return fileInfos;
		}

		private FileInfo toFileInfo(File file) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.fileName = file.getName();
			fileInfo.filePath = file.getAbsolutePath();
			fileInfo.fileSize = file.length();
			fileInfo.icon = FileIconManager.getInstance(getApplicationWhere()).getIcon(fileInfo.filePath);
			fileInfo.IsDir = false;
			fileInfo.lastModified = file.lastModified();
			return fileInfo;
		}
	}
}
