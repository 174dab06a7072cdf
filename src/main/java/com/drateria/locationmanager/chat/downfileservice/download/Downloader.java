/*
 * Downloads a URL over HTTP into a file, then moves it into a caller-chosen directory. The single
 * shared instance first streams bytes into a base download directory from AppConfig2, then renames
 * the finished file into savePath. download returns 0 on success and -1 on any failure, which the
 * service passes on as the task's flag.
 */
package com.drateria.locationmanager.chat.downfileservice.download;

import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.config.AppConfig2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载
 *
 */
public class Downloader {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static Downloader instance;
    // 文件存入的磁盘位置
    private File baseDir;
    // 下载的文件
    private File file;
    private File saveDir;

    private Downloader() {
        try {
            baseDir = new File(AppConfig2.DOWNLOAD_DIR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null only if building the File threw. The base directory is created again in
        // download if it has since been removed.
        if (baseDir != null && !baseDir.exists()) {
            baseDir.mkdirs();
        }
    }

    /**
     * 单例
     */
    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /**
     * 下载
     */
    public int download(String urlString, String savePath, String fileName) {
        // Empty arguments return -1 before any directory or connection is made.
        if (CheckUtils.isEmpty(urlString) || CheckUtils.isEmpty(savePath) || CheckUtils.isEmpty(fileName)) {
            return -1;
        }
        // 创建保存目录
        saveDir = new File(savePath);
        if (!saveDir.exists()) {
            try {
                saveDir.mkdir();
                saveDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(urlString);
            // An HTTP error status makes getInputStream throw an IOException, which ends in the
            // final -1.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            in = conn.getInputStream();
            if (in == null)
                return -1;
            // 输出的文件流
            if (baseDir != null && !baseDir.exists()) {
                baseDir.mkdirs();
            }
            // file and saveDir are fields of the single instance, so each call overwrites them.
            file = new File(baseDir, fileName);
            out = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int c;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
            }
            // Closed before the move so the data is written out first. The close in finally runs
            // again and does nothing more.
            out.close();
            // 下载完成后移动到相应的缓存目录
            if (!moveFile(file, saveDir)) {
                return -1;
            }
            return 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * 文件移动到指定目录
     */
    public boolean moveFile(File sourceFile, File targetDir) {
        if (sourceFile.exists() && sourceFile.isFile()) {
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // renameTo returns false instead of throwing when the move fails. The file keeps its
            // name, so baseDir/b.jpg becomes savePath/b.jpg.
            return sourceFile.renameTo(new File(targetDir.getAbsoluteFile() + File.separator + sourceFile.getName()));
        }
        return false;
    }
}
