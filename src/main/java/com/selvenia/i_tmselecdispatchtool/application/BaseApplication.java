package com.selvenia.i_tmselecdispatchtool.application;

import android.app.Activity;
import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so exitApp can finish them all, and one worker looper that every
 * screen's work handler shares.
 */
public class BaseApplication extends Application {

    private final List<Activity> activityList = new ArrayList<>();
    private HandlerThread workThread;

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 后台工作线程的Looper，首次调用时启动
     */
    public synchronized Looper getWorkLooper() {
        if (workThread == null) {
            workThread = new HandlerThread("ZKWorkThread");
            workThread.start();
        }
        return workThread.getLooper();
    }

    /**
     * 关闭所有打开的界面
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
