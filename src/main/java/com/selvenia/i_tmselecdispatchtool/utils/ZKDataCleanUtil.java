/*
 * Measures and empties both the internal and the external cache folders.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存清理工具类：内部缓存和外部缓存文件夹
 */
public class ZKDataCleanUtil {

    /**
     * 缓存大小，格式如 ZKConstants.getFormatData
     */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable, and
        // getFolderSize counts null as 0.
        long cacheSize = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return ZKConstants.getFormatData(cacheSize);
    }

    /**
     * 清空缓存文件夹，文件夹本身保留
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file adds its length, and a folder adds the sizes of everything inside it,
        // recursively.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null on an I/O error or when access is denied, and that folder then
        // counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Contents are emptied first, because File.delete fails on a non-empty folder. The
                // top folder itself is kept.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
