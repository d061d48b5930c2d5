/*
 * Builds upload requests whose parameters live in mapParams, filled from an object, from a JSON
 * string or by later additions. They are sent as POST through RequestManager.upload.
 */
package com.mirito.network.request;

import android.content.Context;

import com.yanzhenjie.nohttp.RequestMethod;
import com.mirito.network.AbstractUploadResponse;
import com.mirito.network.manager.NetworkManager;

import java.util.HashMap;

public class UploadRequest extends BaseRequest<UploadRequest> {
    public <T> UploadRequest(Context context, String url, T params) {
        this.url = url;
        this.context = context;
        // The object is converted by the configured JSON helper's onJsonToMap, replacing whatever
        // mapParams held.
        this.mapParams = NetworkManager.getInstance().getInitializeConfig().getFromJson().onJsonToMap(params);

    }
    /**
     * The JSON string is parsed into a HashMap; nested values stay whatever the JSON parser gives.
     */
    public UploadRequest(Context context, String url,String params) {
        this.url = url;
        this.context = context;
        this.mapParams = NetworkManager.getInstance().getInitializeConfig().getFromJson().onFromJson(params,HashMap.class);

    }
    public <T> UploadRequest(Context context, String url) {
        this.url = url;
        this.context = context;
        isPostMap = true;
    }

    /**
     * The method is fixed to POST here, just before the hand-off, whichever constructor was used.
     */
    public <T> void execute(AbstractUploadResponse<T> callback) {
        requestMethod(RequestMethod.POST);
        RequestManager.getInstance().upload(this, callback);
    }
}
