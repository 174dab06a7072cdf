package com.drateria.locationmanager.chat.audio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.activity.BaseChattingActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.activity.ShowImageViewActivity;

import java.io.File;
import java.util.Locale;

/**
 * Opens what a chat bubble holds: pictures in the app's own viewer, files in another app.
 */
public final class FileOpener
{
	private static FileOpener instance;

	private FileOpener()
	{
	}

	public static synchronized FileOpener getInstance()
	{
		if (instance == null)
		{
			instance = new FileOpener();
		}
		return instance;
	}

	/**
	 * 全屏查看聊天图片：ShowImageViewActivity pages through the pictures of the conversation,
	 * starting at this message.
	 *
	 * @param id
	 *            the message's row id
	 * @param toId
	 *            the friend (single chat) or the group (group chat)
	 * @param fromId
	 *            the message's sender id
	 */
	public void openPicture(BaseChattingActivity activity, String id, String toId, String fromId)
	{
		Intent intent = new Intent(activity, ShowImageViewActivity.class);
		intent.putExtra(ShowImageViewActivity.EXT_DB_INDEX, id);
		intent.putExtra(ShowImageViewActivity.EXT_UID1, toId);
		intent.putExtra(ShowImageViewActivity.EXT_UID2, fromId);
		intent.putExtra(ShowImageViewActivity.EXT_INT_INFO_CLASS,
				activity instanceof GroupChattingActivity ? ShowImageViewActivity.MSG_TYPE_GROUP
						: ShowImageViewActivity.MSG_TYPE_SINGLE);
		activity.startEnterActivity(intent);
	}

	/**
	 * 用其他应用打开本地文件（按扩展名确定类型）；文件不存在或没有能打开它的应用时提示
	 */
	public void openFile(BaseChattingActivity activity, String localPath)
	{
		if (CheckUtils.isEmpty(localPath) || !new File(localPath).isFile())
		{
			activity.showToastShort(R.string.not_found);
			return;
		}
		File file = new File(localPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7 a file:// Uri handed to another app is refused: the file goes as content://.
		intent.setDataAndType(FileProvider.getUriForFile(activity, "com.drateria.locationmanager.fileprovider", file),
				getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Logger.debug("TAG", "FileOpener.openFile: no app for " + localPath);
			activity.showToastShort(R.string.not_found);
		}
		catch (RuntimeException e)
		{
			// Any other refusal to start the viewer.
			Logger.error("TAG", "FileOpener.openFile: e=" + e.getMessage());
			activity.showToastShort(R.string.not_found);
		}
	}

	private String getMimeType(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0)
		{
			String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mimeType != null)
			{
				return mimeType;
			}
		}
		return "*/*";
	}
}
