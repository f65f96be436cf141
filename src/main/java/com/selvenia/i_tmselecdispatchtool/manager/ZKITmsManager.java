/*
 * Lazy singleton that prepares the app's storage folders and sends HTTP requests through the
 * shared ZKHttpUtil, first attaching headers read from ZKShareFileUtil: the saved token, user id
 * and app version. Each request method picks a different set of these headers. Three methods pass
 * only a request tag, so the outcome is matched by that tag. makeDeleteRequest wraps the tag in a
 * ZKResponseHandler, whose results arrive as ZKResponseEvent posts, while requestRemoteData takes
 * the caller's own handler.
 */
package com.selvenia.i_tmselecdispatchtool.manager;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.RequestParams;
import com.selvenia.i_tmselecdispatchtool.Constants;
import com.selvenia.i_tmselecdispatchtool.http.ZKResponseHandler;
import com.selvenia.i_tmselecdispatchtool.utils.ZKFileUtils;
import com.selvenia.i_tmselecdispatchtool.utils.ZKHttpUtil;
import com.selvenia.i_tmselecdispatchtool.utils.ZKShareFileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class ZKITmsManager {
    private static ZKITmsManager instance;
    public static ZKITmsManager getInstance(){
        if(instance == null){
            instance = new ZKITmsManager();
        }
        return instance;
    }
    private ZKITmsManager() {
    }
    /**
     * The context is not used; init only creates the folders.
     */
    public void init(Context context){
        createAppDir();
    }

    public  void createAppDir(){
        String sdStatus = Environment.getExternalStorageState();
        // Folders are created only when external storage is mounted and writable; otherwise the
        // method returns with nothing created.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite()){
            //创建文件夹
            ZKFileUtils.createDir(Constants.APP_DIR);
            ZKFileUtils.createDir(Constants.IMAGE_DIR);
            ZKFileUtils.createDir(Constants.GUIDE_DIR);
            //创建音频文件夹
            ZKFileUtils.createDir(Constants.MUSIC_DIR);
            ZKFileUtils.createDir(Constants.VIDEO_DIR);
            //临时文件缓存
            ZKFileUtils.createDir(Constants.CACHE_DIR);
            //下载文件缓存
            ZKFileUtils.createDir(Constants.APK_DIR);
            ZKFileUtils.createDir(Constants.DB_DIR);
        }
    }

    public void makePostRequest(String url, RequestParams requestParams,String requestTag){
        System.out.println("=====当前网络请求的url=====" + url);
        System.out.println("=====当前网络请求所携带的参数=====" + requestParams);
        // The token is added even when none is saved, in which case the empty default is passed.
        ZKHttpUtil.getInstance().addHeaderToken(ZKShareFileUtil.getInstance().getString(Constants.TOKEN, ""));
        // Every tag except REQUEST_TAG_UPDATE_HEAD gets a JSON content type; a null tag throws
        // NullPointerException here because equals is called on it.
        if (!requestTag.equals(Constants.REQUEST_TAG_UPDATE_HEAD)) {
            ZKHttpUtil.getInstance().addContentType("application/json");
        }
        ZKHttpUtil.getInstance().post(url, requestParams, requestTag);
    }
    public void makeLoginPostRequest(String url, RequestParams requestParams, String requestTag){
        System.out.println("=====登录的url=====" + url);
        System.out.println("=====当前网络请求携带的参数=====" + requestParams);
        // -1 is the default when no user id is stored and means no id header is sent; this login
        // request carries no token.
        int UID = ZKShareFileUtil.getInstance().getInt(Constants.USER_ID, -1);
        if (UID != -1) {
            ZKHttpUtil.getInstance().addHeader("" + UID);
        }
        System.out.println("=====当前用户UID=====" + UID);
        if (!requestTag.equals(Constants.REQUEST_TAG_UPDATE_HEAD)) {
            ZKHttpUtil.getInstance().addContentType("application/json");
        }
        ZKHttpUtil.getInstance().post(url, requestParams, requestTag);
    }
  /**
   * Unlike the tag-only methods, the result comes back through a ZKResponseHandler, so subscribers
   * receive a ZKResponseEvent carrying this tag.
   */
  public void makeDeleteRequest(String url, RequestParams requestParams, String requestTag){
      // An empty string means no saved token, so no token header is added.
      String Token = ZKShareFileUtil.getInstance().getString(Constants.TOKEN, "");
      if (!Token.equals("")) {
          ZKHttpUtil.getInstance().addHeaderToken(Token);
      }
      int UID = ZKShareFileUtil.getInstance().getInt(Constants.USER_ID, -1);
      if (UID != -1) {
          ZKHttpUtil.getInstance().addHeader("" + UID);
      }
      if (!requestTag.equals(Constants.REQUEST_TAG_UPDATE_HEAD)) {
          ZKHttpUtil.getInstance().addContentType("application/json");
      }
      System.out.println("=====版本号=====" + ZKShareFileUtil.getInstance().getString(Constants.APPVERSION, ""));
      String APPVERSION = ZKShareFileUtil.getInstance().getString(Constants.APPVERSION, "");
      if (!APPVERSION.equals("")) {
          ZKHttpUtil.getInstance().addHeaderVersion(APPVERSION);
      }
      ZKResponseHandler handler = new ZKResponseHandler();
      handler.setRequestTag(requestTag);
      ZKHttpUtil.getInstance().delete(url, requestParams, handler);
  }

    /**
     * Sends the same token, user id and version headers as makeDeleteRequest but sets no content
     * type.
     */
    public void makeGetRequest(String url, RequestParams requestParams, String requestTag) {
        System.out.println("=====当前网络请求的url=====" + url);
        System.out.println("=====当前网络请求携带的参数params=====" + requestParams);
        String Token = ZKShareFileUtil.getInstance().getString(Constants.TOKEN, "");
        // Only the log masks the token; the real value is still sent.
        System.out.println("=====当前用户添加的Token=====" + (Token.equals("") ? "" : "***"));
        if (!Token.equals("")) {
            ZKHttpUtil.getInstance().addHeaderToken(Token);
        }
        int UID = ZKShareFileUtil.getInstance().getInt(Constants.USER_ID, -1);
        System.out.println("=====当前用户UID=====" + UID);
        if (UID != -1) {
            ZKHttpUtil.getInstance().addHeader("" + UID);
        }
        System.out.println("=====当前版本号======" + ZKShareFileUtil.getInstance().getString(Constants.APPVERSION, ""));
        String APPVERSION = ZKShareFileUtil.getInstance().getString(Constants.APPVERSION, "");
        if (!APPVERSION.equals("")) {
            ZKHttpUtil.getInstance().addHeaderVersion(APPVERSION);
        }
        ZKHttpUtil.getInstance().get(url, requestParams, requestTag);
        System.out.println("======网络请求的url====" + url + "=====参数====" + requestParams + "=====请求标记====" + requestTag);
    }
    /**
     * Posts a raw JSON body; the caller's handler receives the result, so any tag must already be
     * set on it.
     */
    public void requestRemoteData(Context context, String url, String paramJson, ZKResponseHandler handler){
        String Token = ZKShareFileUtil.getInstance().getString(Constants.TOKEN, "");
        if (!Token.equals("")) {
            ZKHttpUtil.getInstance().addHeaderToken(Token);
        }
        System.out.println("====当前网络请求的url====" + url + "===参数===" + paramJson + "===Token===" + (Token.equals("") ? "" : "***"));
        //封装数据
        ZKHttpUtil.getInstance().addContentType("application/json");
        // If conversion fails, including a null paramJson, the exception is printed and the post
        // still runs with a null entity.
        HttpEntity httpEntity = null;
        try {
            // The JSON string is sent as its UTF-8 bytes.
            byte[] bytes = paramJson.getBytes("UTF-8");
            httpEntity = new ByteArrayEntity(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZKHttpUtil.getInstance().post(context, url, httpEntity, "application/json", handler);
    }

}
