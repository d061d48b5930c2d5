/*
 * Builds POST requests whose execute returns an Observable from RequestManager. The body is either
 * JSON given at construction or mapParams serialized at send time.
 */
package com.mirito.network.request;

import com.yanzhenjie.nohttp.RequestMethod;
import com.mirito.network.AdaptResponse;
import com.mirito.network.manager.NetworkManager;

import io.reactivex.Observable;

public class PostRequestRx extends BaseRequest<PostRequestRx> {


    public <T> PostRequestRx(String url) {
        this.url = url;
        // Only this constructor sets isPostMap. With it, mapParams added later become the body;
        // with the params constructor the body stays fixed and mapParams are not serialized.
        isPostMap = true;
    }

    public <T> PostRequestRx(String url, T params) {
        this.url = url;
        this.params = NetworkManager.getInstance().getInitializeConfig().getFromJson().onToJson(params);
    }

    public <T> Observable<T> execute(AdaptResponse<T> adaptResponse) {
        if (isPostMap) {
            params = NetworkManager.getInstance().getInitializeConfig().getFromJson().onToJson(mapParams);
        }
        requestMethod(RequestMethod.POST);
        return RequestManager.getInstance().load(this, adaptResponse);
    }
}
