/*
 * Shows download progress in dialog_update_apk. Each setter writes its value straight into one
 * view, so the caller formats the size and point texts and pushes every update itself.
 */
package com.selvenia.i_tmselecdispatchtool.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.R;

/**
 * 安装包下载进度对话框
 */
public class UpdateAPKAlertDialog extends Dialog {

    private TextView updateApkSizeTv;
    private TextView updateApkLoadingSizeTv;
    private TextView updateApkPointTv;
    private ProgressBar updateApkProgressBar;

    /**
     * Views are looked up in the constructor, so the setters work before show.
     */
    public UpdateAPKAlertDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_update_apk);
        updateApkSizeTv = (TextView) findViewById(R.id.updateApkSizeTv);
        updateApkLoadingSizeTv = (TextView) findViewById(R.id.updateApkLoadingSizeTv);
        updateApkPointTv = (TextView) findViewById(R.id.updateApkPointTv);
        updateApkProgressBar = (ProgressBar) findViewById(R.id.updateApkProgressBar);
    }

    /**
     * The total size text, shown exactly as given.
     */
    public void setUpdateApkSize(String size) {
        updateApkSizeTv.setText(size);
    }

    public void setUpdateApkLoadingSize(String loadingSize) {
        updateApkLoadingSizeTv.setText(loadingSize);
    }

    /**
     * Passed straight to the ProgressBar, which clamps it to the range of 0 to the max set in the
     * layout.
     */
    public void setUpdateApkProgressSize(int progress) {
        updateApkProgressBar.setProgress(progress);
    }

    public void setUpdateApkPointText(String pointText) {
        updateApkPointTv.setText(pointText);
    }
}
