/*
 * A loading dialog whose only text is its message line.
 */
package com.selvenia.i_tmselecdispatchtool.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.R;

/**
 * 加载中对话框
 */
public class ZKProgressDialog extends Dialog {

    public ZKProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Use this factory rather than the constructor. Only it sets dialog_progress, and setMessage
     * needs that layout's loadingMessageTv.
     */
    public static ZKProgressDialog createDialog(Context context) {
        ZKProgressDialog progressDialog = new ZKProgressDialog(context, R.style.alert_dialog);
        progressDialog.setContentView(R.layout.dialog_progress);
        return progressDialog;
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.loadingMessageTv)).setText(message);
    }
}
