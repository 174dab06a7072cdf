/*
 * Maps file paths to icon drawables for the file picker and formats byte counts for display. A
 * single instance is built on the first getInstance call and fills an extension-to-drawable map
 * once. getIcon then checks for directories first, reads APK icons from the archive itself, looks
 * other extensions up in the map and falls back to a default icon. formatSize does not depend on
 * the icon state.
 */
package com.drateria.locationmanager.chat.selectfile.icon;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.drateria.locationmanager.R;

import java.io.File;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class FileIconManager {

	/**
	 * Created once; the Application passed on later getInstance calls is ignored.
	 */
	private static FileIconManager instance;
	private Context context;
	private HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

	private FileIconManager(Application app) {
		this.context = app;
		this.loadIcons();
	}

	public static synchronized FileIconManager getInstance(Application app) {
		if (null == instance) {
			instance = new FileIconManager(app);
		}
		return instance;
	}

	private void loadIcons() {
		this.registerIcons(new String[] { "mp3", "wav", "wma", "mid", "amr" }, R.drawable.file_icon_mp3);
		this.registerIcons(new String[] { "zip", "rar", "7z" }, R.drawable.file_icon_zip);
		this.registerIcons(
				new String[] { "mp4", "wmv", "mpeg", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "asf" },
				R.drawable.file_icon_video);
		this.registerIcons(new String[] { "jpg", "jpeg", "gif", "png", "bmp", "wbmp" }, R.drawable.file_icon_picture);
		this.registerIcons(new String[] { "txt", "log", "xml", "ini", "lrc" }, R.drawable.file_icon_txt);
		this.registerIcons(new String[] { "doc", "docx" }, R.drawable.file_icon_doc);
		this.registerIcons(new String[] { "ppt", "pptx" }, R.drawable.file_icon_ppt);
		this.registerIcons(new String[] { "xls", "xlsx" }, R.drawable.file_icon_xsl);
		this.registerIcons(new String[] { "html", "xml" }, R.drawable.file_icon_html);
		this.registerIcons(new String[] { "pdf" }, R.drawable.file_icon_pdf);
	}

	private void registerIcons(String[] exts, int resourceId) {
		if (null != exts) {
			for (String ext : exts) {
				// Keys are stored lower-case and looked up lower-cased in getIcon; a later
				// registration of the same extension replaces the earlier one, so "xml" ends up
				// with the html icon.
				this.iconCache.put(ext.toLowerCase(), context.getResources().getDrawable(resourceId));
			}
		}
	}

	public Drawable getIcon(String path) {
		Drawable icon = null;
		if (null == path || path.length() <= 0) {
			icon = context.getResources().getDrawable(R.drawable.file_icon_default);
		} else {
			File f = new File(path);
			if (f.isDirectory()) {
				icon = context.getResources().getDrawable(R.drawable.file_icon_folder);
			} else {
				// The extension is whatever follows the last dot anywhere in the path; a dot at
				// index 0 or no dot gives the default icon, e.g. "/sdcard/a.PDF" yields "PDF",
				// matched as "pdf".
				if (path.lastIndexOf(".") > 0) {
					String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
					if ("apk".equalsIgnoreCase(ext)) {
						icon = this.getApkIcon(path);
					} else {
						icon = this.iconCache.get(ext.toLowerCase());
						if (null == icon) {
							icon = context.getResources().getDrawable(R.drawable.file_icon_default);
						}
					}
				} else {
					icon = context.getResources().getDrawable(R.drawable.file_icon_default);
				}
			}
		}
		return icon;
	}

	private Drawable getApkIcon(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Pointing both source paths at the archive lets the package manager load the icon
			// from the uninstalled APK's resources.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			return pm.getApplicationIcon(appInfo);
		} else {
			return context.getResources().getDrawable(R.drawable.file_icon_default);
		}
	}

	@SuppressLint("DefaultLocale")
	public String formatSize(long b) {

		long kbSize = 1024;
		long mbSize = kbSize * 1024;
		long gbSize = mbSize * 1024;

		String r = "";

		// Thresholds are binary: 1536 gives "1.5 KB"; 157286400 gives 150 MB, and since 150 > 100
		// the decimal is dropped to "150 MB"; below 1024 the raw count is shown, e.g. "512 B".
		if (b >= gbSize) {
			r = String.format("%.1f GB", ((float) b) / gbSize);
		} else if (b >= mbSize) {
			float dv = ((float) b / mbSize);
			r = String.format(dv > 100 ? "%.0f MB" : "%.1f MB", dv);
		} else if (b >= kbSize) {
			float dv = ((float) b / kbSize);
			r = String.format(dv > 100 ? "%.0f KB" : "%.1f KB", dv);
		} else {
			r = String.format("%d B", b);
		}

		return r;

	}
}
