/*
 * Builds a GET whose mapParams go into the query string and returns a cold Observable that sends
 * nothing until subscribed.
 */
package com.mirito.network.request;

import com.yanzhenjie.nohttp.RequestMethod;
import com.mirito.network.AdaptResponse;

import io.reactivex.Observable;

public class GetRequestRx extends BaseRequest<GetRequestRx> {

    public GetRequestRx(String url) {
        this.url = url;
    }

    public <T> Observable<T> execute(AdaptResponse<T> adaptResponse) {
        requestMethod(RequestMethod.GET);
        if (mapParams.size() != 0) {
            // Rewrites the url field itself, so a second execute appends the parameters again.
            url = Joint(url, mapParams);
        }
        return RequestManager.getInstance().load(this, adaptResponse);
    }
}
