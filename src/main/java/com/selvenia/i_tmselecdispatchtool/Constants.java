/*
 * Gathers app-wide static strings: storage directory paths built by concatenation from the
 * external storage root, server addresses for the login page and version checks, and key names.
 * The paths are computed once, in declaration order, when the class initializes, so each derived
 * directory copies its parent's value at that moment. Because most fields are not final,
 * reassigning ROOT_DIR or APP_DIR later does not change the paths already built from them.
 */
package com.selvenia.i_tmselecdispatchtool;

import android.os.Environment;

public class Constants {

    /**
     * Read once at class load from Environment.getExternalStorageDirectory; every directory below
     * starts with this absolute path.
     */
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String APP_DIR =
            ROOT_DIR +
                    "/i-TmsExampleDepot/" ;

    //各类文件保存地址
    public static String MUSIC_DIR = APP_DIR + "music/";//音乐保存目录
    public static String IMAGE_DIR = APP_DIR + "image/";//图片保存目录
    /**
     * Nested inside IMAGE_DIR rather than APP_DIR, which gives APP_DIR + "image/guide/".
     */
    public static String GUIDE_DIR = IMAGE_DIR + "guide/";//引导图片保存目录
    public static String VIDEO_DIR = APP_DIR + "video/";//视频保存目录
    public static String CACHE_DIR = APP_DIR + "cache/";//缓存保存目录
    public static String APK_DIR = APP_DIR + "apk/";//apk保存目录
    public static String DB_DIR = APP_DIR + "db/";//数据库保存目录

    public static String MSAVEITMSPATH = APK_DIR+"/download"; //i运输更新下载保存地址

    //登录页面网页
    public static final String WEBURL = "http://203.0.113.10:8091/#/login";
    //版本升级信息地址
    public static String VERSIONURL = "http://203.0.113.10:8091/api/appVersion";


    public static String APKNAME = "i-TmsExampleDepot.apk";
    public static final String REQUEST_TAG_UPDATE_HEAD = "UPDATE_HEAD";

    public static final String MSGCLICK = "MSGCLICK";//点击的文件
    public static final String MSGUPDATEUI = "MSGUPDATEUI"; //更新列表的UI

    /**
     * From here to the end, each value is a key string equal to its field name, except
     * ISFORCEUPDATE, which is lowercase.
     */
    public static final String TOKEN = "TOKEN";
    public static final String USER_NAME = "USER_NAME"; //用户名字
    public static final String USER_PW = "USER_PW"; //密码
    public static final String USER_ID = "USER_ID"; //用户ID
    public static final String USER_PIC = "USER_PIC"; //用户头像

    public static final String CORP_ID = "CORP_ID"; //所属企业的ID
    public static final String CORP_NAME = "CORP_NAME"; //所属企业的名称
    public static final String CORP_NIKE_NAME = "CORP_NIKE_NAME"; //所属企业的别名

    public static final String ACCOUT = "ACCOUT"; //绑定的账号
    public static final String PHONE = "PHONE"; //绑定的手机号

    //定位
    public static final String LONGITUDE = "LONGITUDE"; //经度
    public static final String LATITUDE = "LATITUDE"; //纬度

    //版本判断 和更新
    public static final String APPVERSION = "APPVERSION";//app版本号
    public static final String ISFORCEUPDATE = "isforceupdate";//app是否强制更新
    public static final String UPDATEURL = "UPDATEURL";//更新的 URL
    //个人信息
    public static final String SEX = "SEX"; //男  女
}
