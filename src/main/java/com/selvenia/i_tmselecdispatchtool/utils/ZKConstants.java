/*
 * Holds debug flags plus two helpers: a byte-count formatter and an installer launch for the APK
 * at the path DownloadApkThread writes to.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvenia.i_tmselecdispatchtool.Constants;

import java.io.File;
import java.math.BigDecimal;

public class ZKConstants {
    public static final boolean DEBUG = true;

    public static final boolean DEVELOPER_MODE = false;

    /**
     * 根据B将文件自动调整返回KB、MB、GB、TB
     */
    public static String getFormatData(double size) {
        // Each step divides by 1024 and stops at the first unit below 1; e.g. 1536 gives 1.5 KB,
        // so "1.50KB", while 512 returns "512.0Byte" since the raw double is concatenated.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString keeps the printed decimal value before rounding half up to two
            // places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4
                .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public static void installApk(Activity context) {
        File apkfile = new File(Constants.MSAVEITMSPATH,Constants.APKNAME);
        if (!apkfile.exists()) {
            ZKToastUtil.getInstatnce().showMessage("安装包不存在，请下载最新版本安装包！");
            // Only a stored ISFORCEUPDATE of 1 also finishes the activity; the default 0 just
            // shows the toast.
            if (1 == ZKShareFileUtil.getInstance().getInt(Constants.ISFORCEUPDATE, 0)) {
                context.finish();
            }
            return;
        }
        Intent intentStallApk = new Intent(Intent.ACTION_VIEW);
        // The file URI and package-archive MIME type let the system package installer open the
        // APK.
        intentStallApk.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intentStallApk);
    }
}
