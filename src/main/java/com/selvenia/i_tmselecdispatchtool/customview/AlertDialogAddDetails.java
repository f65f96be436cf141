/*
 * A dialog from dialog_alert_details with a title, a message and up to two buttons. Callers set
 * the mode and texts, then call setAlertDialogListener, which wires the buttons. The mode must be
 * set before that call, because the cancel button's visibility is decided only there.
 */
package com.selvenia.i_tmselecdispatchtool.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvenia.i_tmselecdispatchtool.R;

/**
 * 升级提示对话框：标题、内容和两个按钮，强制升级时没有取消按钮
 */
public class AlertDialogAddDetails extends Dialog {

    public static final int COMMON_UPDATE = 0;//普通升级
    public static final int FORCE_UPDATE = 1;//强制升级

    /**
     * Defaults to COMMON_UPDATE and is read only by setAlertDialogListener.
     */
    private int mode = COMMON_UPDATE;
    private TextView titleTv;
    private TextView messageTv;
    private Button cancelBtn;
    private Button okBtn;

    public interface DialogInterface {
        void OnOkClickListener();

        void OnCancelClickListener();
    }

    /**
     * Views are looked up once here, so the setters work before show.
     */
    public AlertDialogAddDetails(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_alert_details);
        titleTv = (TextView) findViewById(R.id.alertTitleTv);
        messageTv = (TextView) findViewById(R.id.alertMessageTv);
        cancelBtn = (Button) findViewById(R.id.alertCancelBtn);
        okBtn = (Button) findViewById(R.id.alertOkBtn);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sends the text to the layout's own title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setAlertDialogListener(String cancel, String ok, final DialogInterface dialogInterface) {
        okBtn.setText(ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInterface.OnOkClickListener();
            }
        });
        // FORCE_UPDATE or a null cancel label hides the cancel button and leaves only OK. OK does
        // not dismiss the dialog here, so its callback decides whether it closes.
        if (mode == FORCE_UPDATE || cancel == null) {
            cancelBtn.setVisibility(View.GONE);
            return;
        }
        // Made visible again in case an earlier call hid the button.
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInterface.OnCancelClickListener();
            }
        });
    }
}
