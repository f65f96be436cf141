/*
 * Carries one request's outcome. requestTag lets a subscriber match the event to its request,
 * alongside the status code, message and any result objects.
 */
package com.selvenia.i_tmselecdispatchtool.http;

/**
 * 网络请求结果事件，由 ZKResponseHandler 通过 EventBus 发出
 */
public class ZKResponseEvent {
    public String requestTag;
    public int statusCode;
    public String message;
    public Object[] object;

    public ZKResponseEvent(String requestTag, int statusCode, String message, Object[] object) {
        this.requestTag = requestTag;
        this.statusCode = statusCode;
        this.message = message;
        this.object = object;
    }
}
