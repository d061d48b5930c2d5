/*
 * Shared, chainable state for every request type. The self-type parameter T lets each setter
 * return the concrete subclass, and the package-private fields are read directly by RequestManager
 * when it builds the NoHttp request. A request carries either a JSON string in params or key/value
 * pairs in mapParams, which subclasses turn into a query string, a JSON body or multipart fields.
 */
package com.mirito.network.request;

import android.content.Context;

import com.yanzhenjie.nohttp.RequestMethod;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.UploadFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求的公共部分，链式设置请求头、超时、加载框、参数与上传文件
 */
public abstract class BaseRequest<T extends BaseRequest<T>> {
    protected Context context;
    protected String url;
    /**
     * json 请求体
     */
    protected String params;
    /**
     * A HashMap, so the order of query parameters and form fields is unspecified.
     */
    protected Map<String, Object> mapParams = new HashMap<>();
    /**
     * true 时执行前把 mapParams 转成 json 请求体
     */
    protected boolean isPostMap;
    RequestMethod method = RequestMethod.GET;
    final Map<String, String> headers = new LinkedHashMap<>();
    int timeOut;
    boolean isLoading;
    List<UploadFile> files = new ArrayList<>();

    protected void requestMethod(RequestMethod requestMethod) {
        method = requestMethod;
    }

    /**
     * 把参数拼到 url 后：已有 "?" 时用 "&" 连接
     */
    protected String Joint(String url, Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Example: url "a/b?x=1" with {k: "v w"} gives "a/b?x=1&k=v+w"; URLEncoder turns spaces
        // into +, and a null value gives "k=".
        String separator = url.contains("?") ? "&" : "?";
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            builder.append(separator).append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
            separator = "&";
        }
        return builder.toString();
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback to the raw text is not reached in
            // practice.
            return String.valueOf(value);
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * 值为 null 时不加
     */
    public T headerParam(String key, String value) {
        if (key != null && value != null) {
            // A repeated key replaces the value but keeps its first position in the LinkedHashMap.
            headers.put(key, value);
        }
        return self();
    }

    public T headerParam(Map<Object, Object> map) {
        if (map != null) {
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                // String.valueOf turns a null key into the text "null"; a null value skips the
                // entry.
                headerParam(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return self();
    }

    /**
     * 连接与读取超时，毫秒
     */
    public T timeOut(int millis) {
        // Values of 0 or below leave NoHttp's defaults, since only positive values are applied.
        timeOut = millis;
        return self();
    }

    public T loading(boolean loading) {
        isLoading = loading;
        return self();
    }

    public T params(Object object) {
        // Needs an initialised NetworkManager with a fromJson hook; keys merge into mapParams,
        // later calls overwriting earlier values for the same key.
        Map<String, Object> map = NetworkManager.getInstance().getInitializeConfig().getFromJson().onJsonToMap(object);
        if (map != null) {
            mapParams.putAll(map);
        }
        return self();
    }

    public T uploadFiles(List<UploadFile> uploadFiles) {
        // Replaces the list rather than appending; it must not be null for multipart requests,
        // whose preparation iterates it.
        files = uploadFiles;
        return self();
    }
}
