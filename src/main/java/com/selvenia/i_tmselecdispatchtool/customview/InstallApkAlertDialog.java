/*
 * Behaves exactly like AlertDialogAddDetails, since it only passes the style on.
 */
package com.selvenia.i_tmselecdispatchtool.customview;

import android.content.Context;

/**
 * 安装提示对话框
 */
public class InstallApkAlertDialog extends AlertDialogAddDetails {

    public InstallApkAlertDialog(Context context, int style) {
        super(context, style);
    }
}
