/*
 * A lazily created singleton around one AsyncHttpClient. The header setters change that shared
 * client, so a header set once goes with every later request from any caller. The tagged get and
 * post wrap each call in a new ZKResponseHandler carrying the tag, which reports the result over
 * EventBus. delete and the entity post take a handler from the caller instead.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.selvenia.i_tmselecdispatchtool.Constants;
import com.selvenia.i_tmselecdispatchtool.http.ZKResponseHandler;

import org.apache.http.HttpEntity;

/**
 * 网络请求工具类，所有请求共用一个 AsyncHttpClient，结果经 ZKResponseHandler 通过 EventBus 返回
 */
public class ZKHttpUtil {
    private static ZKHttpUtil instance;
    private AsyncHttpClient client;

    private ZKHttpUtil() {
        client = new AsyncHttpClient();
    }

    /**
     * The first call builds the client, and every later call shares it.
     */
    public static ZKHttpUtil getInstance() {
        if (instance == null) {
            instance = new ZKHttpUtil();
        }
        return instance;
    }

    public void addHeaderToken(String token) {
        client.addHeader(Constants.TOKEN, token);
    }

    public void addHeader(String uid) {
        client.addHeader(Constants.USER_ID, uid);
    }

    public void addHeaderVersion(String version) {
        client.addHeader(Constants.APPVERSION, version);
    }

    public void addContentType(String contentType) {
        client.addHeader("Content-Type", contentType);
    }

    /**
     * Each call gets its own handler, so requests running at the same time keep their own tags.
     */
    public void post(String url, RequestParams params, String requestTag) {
        client.post(url, params, createHandler(requestTag));
    }

    public void get(String url, RequestParams params, String requestTag) {
        client.get(url, params, createHandler(requestTag));
    }

    /**
     * No tag is set here; the caller's handler is used as given.
     */
    public void delete(String url, RequestParams params, ZKResponseHandler handler) {
        client.delete(url, params, handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, ZKResponseHandler handler) {
        client.post(context, url, entity, contentType, handler);
    }

    private ZKResponseHandler createHandler(String requestTag) {
        ZKResponseHandler handler = new ZKResponseHandler();
        handler.setRequestTag(requestTag);
        return handler;
    }
}
