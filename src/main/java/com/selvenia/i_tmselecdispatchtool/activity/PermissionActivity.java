/*
 * Checks which of the requested permissions are still missing and asks the system only for those.
 * Exactly one of onGranted or onDenied then reaches the listener, either at once or from the
 * result callback. showReqPermissionDialog offers the app's settings page and reports
 * onCancleSetPermission on cancel. Subclasses must supply notRemind.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selvenia.i_tmselecdispatchtool.OnPermissionListener;
import com.selvenia.i_tmselecdispatchtool.R;
import com.selvenia.i_tmselecdispatchtool.baseactivity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions and reports the outcome to an OnPermissionListener. Its request
 * code differs from BaseActivity's, and other codes go on to BaseActivity.
 */
public abstract class PermissionActivity extends BaseActivity {

    private static final int REQUEST_CODE_PERMISSION = 0X10;
    /**
     * Holds the listener from the latest reqPermission call. A second call before the first result
     * replaces it, and the result then goes to the new listener.
     */
    private OnPermissionListener mListener;

    public void reqPermission(String[] permissions, OnPermissionListener listener) {
        mListener = listener;
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        // If every permission is already granted, onGranted runs at once and no system dialog
        // appears.
        if (deniedList.isEmpty()) {
            mListener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, deniedList.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults, as after an interrupted request, counts as a refusal.
        boolean granted = grantResults.length > 0;
        // Example: {GRANTED, DENIED} gives false, because one refusal is enough for onDenied.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mListener.onGranted();
        } else {
            mListener.onDenied();
        }
    }

    /**
     * 权限被拒绝时提示用户去设置页开启
     */
    public void showReqPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("应用缺少必要的权限，无法正常使用，请到设置页开启权限");
        // Back and outside taps cannot close the dialog, so one of the two buttons must be
        // pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own details page in system settings, addressed by a package:
                // URI.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the listener set by an earlier reqPermission call.
                mListener.onCancleSetPermission();
            }
        });
        builder.show();
    }

    public abstract void notRemind();
}
