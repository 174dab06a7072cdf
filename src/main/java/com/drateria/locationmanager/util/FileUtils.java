/*
 * Makes sure a folder path exists, creating it with any missing parents, and tells whether it was
 * already there; an empty path returns false without touching the disk.
 */
package com.drateria.locationmanager.util;

import com.drateria.base.util.CheckUtils;

import java.io.File;

public class FileUtils {

    /**
     * 验证文件夹是否存在,若不存在,则新建文件夹
     * 
     * @param path
     * @return 文件夹原先是否存在
     */
    public static boolean ensureDirectory(String path) {
        if (CheckUtils.isEmpty(path)) {
            return false;
        }

        boolean isExist = true;
        File dataDirectory = new File(path);
        isExist = dataDirectory.exists();
        if (!isExist) {
            dataDirectory.mkdirs();
        }
        return isExist;
    }

}
