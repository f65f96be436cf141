/*
 * Splash screen that asks for storage and coarse-location permissions before going on. If they are
 * refused it shows a settings dialog, and if the user backs out of that it toasts and leaves after
 * 2000 ms. The Timer callbacks run on a background thread, so the move to MainActivity is switched
 * back to the UI thread.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.selvenia.i_tmselecdispatchtool.OnPermissionListener;
import com.selvenia.i_tmselecdispatchtool.R;
import com.selvenia.i_tmselecdispatchtool.utils.ZKDataCleanUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. After storage and coarse-location permissions are granted, it clears caches,
 * waits SPLASH_DISPLAY_LENGHT, opens MainActivity, then calls backPage.
 */
public class WelcomeActivity extends PermissionActivity {


    private TimerTask timerTask;
    private Timer timer;
    /**
     * Delay in milliseconds; 3000 keeps the splash up for 3 seconds after permissions are granted.
     */
    private int SPLASH_DISPLAY_LENGHT = 3000;

    @Override
    public View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_welcome, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

        // Cache clearing and the timer start only after all three permissions are granted, so
        // MainActivity never opens without them.
        reqPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                new OnPermissionListener() {
                    @Override
                    public void onGranted() {
                        clearAppCache();
                        initTimerTask();
                    }

                    @Override
                    public void onDenied() {
                        showReqPermissionDialog();
                    }

                    @Override
                    public void onCancleSetPermission() {
                        Toast.makeText(WelcomeActivity.this, "请允许存储权限和位置权限,否则应用程序无法运行", Toast.LENGTH_SHORT).show();
                        // A separate local Timer, not the field that onDestroy cancels. backPage
                        // here runs on this Timer's own thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                backPage();
                            }
                        }, 2000L);
                    }
                });
    }

    /**
     * 初始化启动页计时
     */
    private void initTimerTask() {
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // startActivity, hideLoading and backPage run on the UI thread, not the Timer
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                       // MainActivity is started before backPage, so the next screen is already
                       // launched when this one leaves.
                       startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
                        hideLoading();
                        backPage();
                    }
                });
            }
        };
        timer.schedule(timerTask, SPLASH_DISPLAY_LENGHT);
    }

    /**
     * 启动页清除应用缓存
     */
    private void clearAppCache() {
        try {
            // The cache size is logged before and after clearing, so the effect shows in the log.
            // Any failure is logged and the splash continues.
            Log.i("App启动页清理前的缓存大小", "" + ZKDataCleanUtil.getTotalCacheSize(getApplicationContext()));
            ZKDataCleanUtil.clearAllCache(getApplicationContext());
            Log.i("App启动页清理后的缓存大小", "" + ZKDataCleanUtil.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            Log.i("App启动页缓存清理异常", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the splash timer's thread, and its task if the screen was left before it fired.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void notRemind() {

    }

    @Override
    public void updateView() {

    }

    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String requestTag, Object evt) {

    }


    @Override
    public void onEventMainThread(Object evt) {

    }

    /**
     * Acts only on API 23 and up. At the first permission not yet granted it asks for the whole
     * array with request code 102, then stops.
     */
    public void getBlePermissionFromSys() {
        //android 6.0以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_LOCATION = 102;
            String[] permissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
            //验证是否许可权限
            for (String str : permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_LOCATION);
                    return;
                }
            }
        }
    }

}
