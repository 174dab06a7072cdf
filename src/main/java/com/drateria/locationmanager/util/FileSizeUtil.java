/*
 * Measures a file or a folder tree in bytes and returns the size in a chosen unit, rounded to two
 * decimals. getFileSize picks the folder walk or the single-file read. convertUnit then scales by
 * 1024 per step for sizeType 1 to 4 (B, KB, MB, GB).
 */
package com.drateria.locationmanager.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 *功能说明：获取指定文件大小<br>
 */
public class FileSizeUtil {

    // 获取文件大小
    public static double getFileSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectoryLength(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }

        // On any failure blockSize stays 0, so the caller cannot tell an error from an empty file.
        return convertUnit(blockSize, sizeType);
    }

    private static long getFileLength(File file) throws IOException {

        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                // available() on a freshly opened file stream gives the bytes left to read, which
                // here is the file length.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing path is created as an empty file and counted as 0 bytes.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }

        return size;
    }

    /**
     * 方法说明 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为B
     */
    private static long getDirectoryLength(File file) throws IOException {

        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectoryLength(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    // 转换文件大小,指定转换的类型
    private static double convertUnit(long blockSize, int sizeType) {

        // US symbols make the decimal separator a '.', so Double.valueOf can parse the formatted
        // text in any locale. For example, 1536 bytes as KB formats to "1.50" and parses to 1.5.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double fileSize = 0;
        switch (sizeType) {
            case 1:// B
                fileSize = Double.valueOf(df.format((double) blockSize));
                break;
            case 2:// KB
                fileSize = Double.valueOf(df
                        .format((double) blockSize / 1024));
                break;
            case 3:// MB
                fileSize = Double.valueOf(df
                        .format((double) blockSize / 1048576));
                break;
            case 4:// GB
                fileSize = Double.valueOf(df
                        .format((double) blockSize / 1073741824));
                break;
        }

        // Any sizeType outside 1 to 4 returns 0.
        return fileSize;
    }
}
