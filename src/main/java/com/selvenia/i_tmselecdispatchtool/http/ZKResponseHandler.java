/*
 * Turns JSON HTTP callbacks into ZKResponseEvent posts on the default EventBus, tagged with the
 * request tag so subscribers can tell which request answered; the payload travels as a one-element
 * Object array.
 */
package com.selvenia.i_tmselecdispatchtool.http;

import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZKResponseHandler extends JsonHttpResponseHandler {

    /**
     * Null until setRequestTag is called, and then posted as-is in every event.
     */
    private String requestTag;
    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }
    public String getRequestTag() {
        return requestTag;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        EventBus.getDefault().post(new ZKResponseEvent(getRequestTag(),statusCode,"success",new Object[]{response}));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        EventBus.getDefault().post(new ZKResponseEvent(getRequestTag(),statusCode,"failure",new Object[]{errorResponse}));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // This overload posts the Throwable, not the raw response string.
        EventBus.getDefault().post(new ZKResponseEvent(getRequestTag(),statusCode,"failure",new Object[]{throwable}));
    }
}
