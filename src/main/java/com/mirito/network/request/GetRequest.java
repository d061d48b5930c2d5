/*
 * Builds GET requests that fold their parameters into the query string before passing themselves
 * to the RequestManager. Parameters given to a constructor are converted to a map by the
 * configured JSON helper and joined onto the URL at once. Entries added later to mapParams are
 * joined when a send method runs.
 */
package com.mirito.network.request;

import android.content.Context;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.mirito.network.AbstractResponse;
import com.mirito.network.AdaptResponse;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.SyncResult;

public class GetRequest extends BaseRequest<GetRequest> {

    public <T> GetRequest(Context context, String url, T params) {
        this.context = context;
        this.url = Joint(url, NetworkManager.getInstance().getInitializeConfig().getFromJson().onJsonToMap(params));
    }

    public <T> GetRequest(String url, T params) {
        this.url = Joint(url, NetworkManager.getInstance().getInitializeConfig().getFromJson().onJsonToMap(params));
    }

    public <T> GetRequest(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    public <T> GetRequest(String url) {
        this.url = url;
    }

    public <T> void execute(AbstractResponse<T> callback) {

        requestMethod(RequestMethod.GET);
        // The url field is overwritten in place, so calling a second send method on the same
        // object joins the same map onto it again.
        if (mapParams.size() != 0) {
            url = Joint(url, mapParams);
        }
        RequestManager.getInstance().load(this, callback);
    }

    public Response<String> loadSynch() {
        requestMethod(RequestMethod.GET);
        if (mapParams.size() != 0) {
            url = Joint(url, mapParams);
        }
        return RequestManager.getInstance().loadSynch(this);
    }

    /**
     * This is the variant that takes an AdaptResponse, which RequestManager uses to produce a
     * SyncResult.
     */
    public <T> SyncResult loadSync(AdaptResponse<T> response) {
        requestMethod(RequestMethod.GET);
        if (mapParams.size() != 0) {
            url = Joint(url, mapParams);
        }
        return RequestManager.getInstance().loadSync(this, response);
    }
}
