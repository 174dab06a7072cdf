/*
 * Clears and measures the app's local storage: the databases and shared_prefs folders under the
 * app data directory, the external cache directory, and the folder named by AppConfig2.cachePath.
 * Callers reach it through the lazily created singleton. clearAll runs the three clears in turn.
 * The size getters walk folders recursively and turn the byte total into text such as "1.50KB"
 * through formatSize. No state is kept beyond the singleton itself.
 */
package com.drateria.locationmanager.util;

import android.app.Application;
import android.os.Environment;

import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.config.AppConfig2;

import java.io.File;
import java.math.BigDecimal;

/**
 *功能说明：缓存清理与缓存大小统计<br>
 */
public class CacheManager {

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * creating two instances.
     */
    private static CacheManager instance = null;

    private CacheManager() {
    }

    /**
     * 方法说明 清空本地数据库文件
     *
     * @param context
     * @return 返回值 void
     */
    public void clearDatabases(Application context) {
        // 清除数据缓存
        // The app's own data folder (not a fixed "/data/data/<package>", which is only user 0's).
        File databases = new File(context.getApplicationInfo().dataDir, "databases");
        // Only the folder's direct entries are removed; the folder itself stays.
        deleteFilesIn(databases);


    }

    /**
     * 方法说明 清空本地sp文件
     *
     * @param context
     * @return 返回值 void
     */
    public void clearSharedPrefs(Application context) {
        File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        deleteFilesIn(prefs);
    }

    /**
     * 方法说明 清空Cache下文件
     *
     * @param context
     * @return 返回值 void
     */
    public void clearExternalCache(Application context) {
        // 清除缓存
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalCacheDir();
            // deleteFile removes the cache folder itself as well as its contents.
            deleteFile(file);
        }
    }

    /**
     * 方法说明 清空目录下文件
     *
     * @param file
     * @return 返回值 void
     */
    private static void deleteFilesIn(File file) {
        // A missing path or a plain file is left alone, so calling this before any database or
        // preference file exists does nothing.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                // File.delete removes a subfolder only when it is empty; nested entries are not
                // walked here, unlike in deleteFile.
                item.delete();
            }
        }
    }

    public static synchronized CacheManager getInstance() {

        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;


    }


    /**
     * 获取文件夹大小
     *
     * @param file
     * @return 文件夹大小，单位为B
     */
    private long getSize(File file) {
        long size = 0;
        try {
            // If the folder cannot be listed, the resulting exception is caught and the total
            // gathered so far is returned, so an unlistable path reports 0.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * 获取指定路径下文件夹大小
     *
     * @param filePath
     * @return 文件夹大小，单位为B
     */
    private long getSizeOfPath(String filePath) {
        File file = new File(filePath);
        return getSize(file);
    }




    public void deletePath(String filePath) {

        File file = new File(filePath);
        deleteFile(file);
    }

    /**
     * 递归删除文件或目录
     */

    public void deleteFile(File file) {

        // Depth-first: children are deleted before their parent, because File.delete fails on a
        // non-empty folder.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // An empty or unlistable folder is deleted straight away.
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (File _file : files) {
                    deleteFile(_file);
                }
                file.delete();
            }
        }
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return 带单位的文件大小
     */
    private String formatSize(long fileS) {

        String fileSizeString = "";
        // Each branch divides by 1024 once more. For example, 5242880 bytes gives a value of 5120,
        // which fails the KB test (5120/1024 = 5) and is printed as MB, "5.00MB".
        double value = fileS / 1024.0;
        if (value < 1) {
            // Below 1024 bytes the raw count is shown without decimals, so 800 gives "800Byte".
            fileSizeString = fileS + "Byte";
        } else if (value / 1024 < 1) {
            // setScale(2, 4) keeps two decimals with half-up rounding; 1536 bytes gives 1.5 and
            // "1.50KB".
            fileSizeString = (new BigDecimal(Double.toString(value))).setScale(2, 4).toPlainString()
                    + "KB";
        } else if (value / 1024 / 1024 < 1) {
            value = value / 1024;
            fileSizeString = (new BigDecimal(Double.toString(value))).setScale(2, 4).toPlainString()
                    + "MB";
        } else if (value / 1024 / 1024 / 1024 < 1) {
            value = value / 1024 / 1024;
            fileSizeString = (new BigDecimal(Double.toString(value))).setScale(2, 4).toPlainString()
                    + "GB";
        } else {
            value = value / 1024 / 1024 / 1024;
            fileSizeString = (new BigDecimal(value)).setScale(2, 4).toPlainString() + "TB";
        }

        return fileSizeString;
    }

    /**
     * 方法说明 获取cache目录下文件大小
     *
     * @param context
     * @return 返回值 带单位的文件大小
     */
    public String getExternalCacheSize(Application context) {
        return formatSize(getSize(context.getExternalCacheDir()));
    }


    /**
     * 清楚所有缓存
     */
    public void clearAll(Application context) {
        // Order: external cache, then databases, then shared preferences; each clear runs
        // independently of the others.
        clearExternalCache(context);
        clearDatabases(context);
        clearSharedPrefs(context);
    }

    /**
     * 获取APP占用的缓存大小
     *
     * @return 带单位的缓存大小
     */
    public String getCacheSize(Application context) {
        // Without a configured cache path the size is reported as "0KB" and nothing is measured.
        if (!CheckUtils.isEmpty(AppConfig2.cachePath)) {
            return formatSize(getSizeOfPath(AppConfig2.cachePath));
        } else {
            return "0KB";
        }
    }

    /**
     * 删除App的缓存
     */
    public void clearAppCache() {
        if (!CheckUtils.isEmpty(AppConfig2.cachePath)) {
            deletePath(AppConfig2.cachePath);
        }
    }

}
