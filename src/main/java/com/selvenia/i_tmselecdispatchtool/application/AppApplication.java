/*
 * Sets up the app-wide helpers once at start. It keeps the application context in mContext, then
 * initializes the toast, shared-preference and ZKITmsManager helpers with it.
 */
package com.selvenia.i_tmselecdispatchtool.application;

import android.content.Context;

import com.selvenia.i_tmselecdispatchtool.manager.ZKITmsManager;
import com.selvenia.i_tmselecdispatchtool.utils.ZKShareFileUtil;
import com.selvenia.i_tmselecdispatchtool.utils.ZKToastUtil;

public class AppApplication extends BaseApplication {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        ZKToastUtil.getInstatnce().init(mContext);
        ZKShareFileUtil.getInstance().init(mContext);
        //创建应用文件夹
        ZKITmsManager.getInstance().init(mContext);
    }
}
