/*
 * Builds upload requests that return an Observable. Parameters come from an object converted by
 * onJsonToMap, or are added to mapParams after the URL-only constructor.
 */
package com.mirito.network.request;

import com.mirito.network.AdaptResponse;
import com.mirito.network.manager.NetworkManager;

import io.reactivex.Observable;

public class UploadRequestRx extends BaseRequest<UploadRequestRx> {

    public <T> UploadRequestRx(String url) {
        this.url = url;
        // Only this constructor sets isPostMap.
        isPostMap = true;
    }

    public <T> UploadRequestRx(String url, T params) {
        this.url = url;
        this.mapParams = NetworkManager.getInstance().getInitializeConfig().getFromJson().onJsonToMap(params);
    }

    /**
     * Unlike UploadRequest, this sets no method before upload; RequestManager.upload sets POST.
     */
    public <T> Observable<T> execute(AdaptResponse<T> httpCallback) {
        return RequestManager.getInstance().upload(this, httpCallback);
    }

}
