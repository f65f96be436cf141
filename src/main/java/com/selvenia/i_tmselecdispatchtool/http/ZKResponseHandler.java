package com.selvenia.i_tmselecdispatchtool.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZKResponseHandler extends JsonHttpResponseHandler {

    private String requestTag;
    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }
    public String getRequestTag() {
        return requestTag;
    }
    @Override
    public void onSuccess(ResponseHandlerInterface responseHandler,int statusCode, Header[] headers, JSONObject response) {
        if(responseHandler instanceof ZKResponseHandler){
            ZKResponseHandler responseHandler1 = (ZKResponseHandler) responseHandler;
            EventBus.getDefault().post(new ZKResponseEvent(responseHandler1.getRequestTag(),statusCode,"success",new Object[]{response}));
        }
    }

    @Override
    public void onFailure(ResponseHandlerInterface responseHandler,int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if(responseHandler instanceof ZKResponseHandler){
            ZKResponseHandler responseHandler1 = (ZKResponseHandler) responseHandler;
            EventBus.getDefault().post(new ZKResponseEvent(responseHandler1.getRequestTag(),statusCode,"failure",new Object[]{errorResponse}));
        }
    }

    @Override
    public void onFailure(ResponseHandlerInterface responseHandler,int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if(responseHandler instanceof ZKResponseHandler){
            ZKResponseHandler responseHandler1 = (ZKResponseHandler) responseHandler;
            EventBus.getDefault().post(new ZKResponseEvent(responseHandler1.getRequestTag(),statusCode,"failure",new Object[]{throwable}));
        }
    }
}
