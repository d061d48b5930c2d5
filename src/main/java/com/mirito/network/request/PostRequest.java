/*
 * Builds a POST with a JSON body, taken from an object, from a string, or from mapParams
 * serialised when the request runs, and sends it asynchronously or blocking.
 */
package com.mirito.network.request;

import android.content.Context;

import com.yanzhenjie.nohttp.RequestMethod;
import com.mirito.network.AbstractResponse;
import com.mirito.network.AdaptResponse;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.SyncResult;

public class PostRequest extends BaseRequest<PostRequest> {

    /**
     * The params object is serialised to JSON here.
     */
    public <T> PostRequest(Context context, String url, T params) {
        this.context = context;
        this.url = url;
        // Serialises immediately, so NetworkManager must be initialised with a fromJson hook
        // before this constructor runs.
        this.params = NetworkManager.getInstance().getInitializeConfig().getFromJson().onToJson(params);
    }

    /**
     * The JSON string is sent as given; null sends an empty body.
     */
    public PostRequest(Context context, String url, String params) {
        this.context = context;
        this.url = url;
        this.params = params == null ? "" : params;
    }

    public PostRequest(String url, String params) {
        this((Context) null, url, params);
    }

    /**
     * Without params, mapParams is serialised to the JSON body when the request runs.
     */
    public <T> PostRequest(Context context, String url) {
        this.context = context;
        this.url = url;
        isPostMap = true;
    }

    public <T> PostRequest(String url) {
        this((Context) null, url);
    }

    private void prepare() {
        if (isPostMap) {
            // Done at run time, so parameters added with params() after construction are included;
            // the method is then fixed to POST for both send paths.
            params = NetworkManager.getInstance().getInitializeConfig().getFromJson().onToJson(mapParams);
        }
        requestMethod(RequestMethod.POST);
    }

    public <T> void execute(AbstractResponse<T> callback) {
        prepare();
        // Returns at once; the result arrives through the callback.
        RequestManager.getInstance().load(this, callback);
    }

    public <T> SyncResult loadSync(AdaptResponse<T> response) {
        prepare();
        // Blocks the calling thread until the response arrives.
        return RequestManager.getInstance().loadSync(this, response);
    }
}
