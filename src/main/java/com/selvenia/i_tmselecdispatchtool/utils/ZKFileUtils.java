/*
 * Creates a folder along with any missing parents.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import java.io.File;

public class ZKFileUtils {

    /**
     * 创建文件夹，上级文件夹不存在时一并创建
     */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // Returns true if the path is a folder afterward, and calls mkdirs only when it is not one
        // already.
        return dir.isDirectory() || dir.mkdirs();
    }
}
