/*
 * Callback interface with three no-argument methods: onGranted, onDenied and
 * onCancleSetPermission.
 */
package com.selvenia.i_tmselecdispatchtool;

public interface OnPermissionListener {
    void onGranted();

    void onDenied();

    void onCancleSetPermission();
}
