/*
 * Turns a BaseRequest into a NoHttp request and sends it in one of three ways: queued with a
 * Listener that reports state and results to an AbstractResponse, executed synchronously, or
 * wrapped in an Observable that executes when subscribed. build() and prepare() are the shared
 * path, producing the body, form fields, files, headers, authentication headers, timeout and
 * parameter log. The response type is read from the callback's generic superclass by typeOf, and
 * the multipart flag chooses between a JSON body and form fields with files.
 */
package com.mirito.network.request;

import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;
import com.mirito.network.AbstractResponse;
import com.mirito.network.AbstractUploadResponse;
import com.mirito.network.AdaptResponse;
import com.mirito.network.INetDialog;
import com.mirito.network.NetworkConfig;
import com.mirito.network.ResponseEnum;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.RecordModel;
import com.mirito.network.model.ResponseModel;
import com.mirito.network.model.SyncResult;
import com.mirito.network.model.UploadFile;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 发送请求：异步（主线程回调）、同步与 Rx
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    private RequestQueue requestQueue;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // One queue with three worker threads serves every async request and upload.
            requestQueue = new RequestQueue(3);
        }
        return requestQueue;
    }

    public <T> void load(BaseRequest request, AbstractResponse<T> callback) {
        EntityRequest<T> entityRequest = build(request, typeOf(callback.getClass(), AbstractResponse.class), false);
        // All requests use what = 0; the parameter text for the elk record is computed here from
        // the same source build() used.
        getRequestQueue().add(0, entityRequest, new Listener<>(request, callback, paramOf(request, false)));
    }

    public Response<String> loadSynch(BaseRequest request) {
        StringRequest stringRequest = new StringRequest(request.url, request.method);
        prepare(request, stringRequest, false);
        // Returns NoHttp's raw string Response; unlike the other paths it resolves no type and
        // calls no setParam.
        return SyncRequestExecutor.INSTANCE.execute(stringRequest);
    }

    public <T> SyncResult loadSync(BaseRequest request, AdaptResponse<T> response) {
        Response<T> result = SyncRequestExecutor.INSTANCE.execute(build(request, typeOf(response.getClass(), AdaptResponse.class), false));
        // A failed request's exception is dropped; only a null result remains.
        return new SyncResult(result.isSucceed() ? result.get() : null);
    }

    public <T> Observable<T> load(final BaseRequest request, AdaptResponse<T> response) {
        return observe(request, typeOf(response.getClass(), AdaptResponse.class), false);
    }

    public <T> void upload(UploadRequest request, AbstractUploadResponse<T> callback) {
        // Resolves against AbstractResponse, of which AbstractUploadResponse is a subtype, as the
        // Listener below accepts it as one.
        EntityRequest<T> entityRequest = build(request, typeOf(callback.getClass(), AbstractResponse.class), true);
        // Progress events go to the same callback through UploadListener, with what = 0.
        entityRequest.setOnUploadListener(0, new UploadListener(callback));
        getRequestQueue().add(0, entityRequest, new Listener<>(request, callback, paramOf(request, true)));
    }

    public <T> Observable<T> upload(UploadRequestRx request, AdaptResponse<T> response) {
        // The Rx upload fixes the method to POST here before building.
        request.requestMethod(RequestMethod.POST);
        return observe(request, typeOf(response.getClass(), AdaptResponse.class), true);
    }

    /**
     * 订阅时发送
     */
    private <T> Observable<T> observe(final BaseRequest request, final Type type, final boolean multipart) {
        // The callable runs on whichever thread subscribes, and each subscription sends the
        // request again; a failure is rethrown into onError, and a null body also ends in onError
        // because fromCallable rejects null.
        return Observable.fromCallable(() -> {
            Response<T> result = SyncRequestExecutor.INSTANCE.execute(this.<T>build(request, type, multipart));
            if (!result.isSucceed()) {
                throw result.getException();
            }
            return result.get();
        });
    }

    private <T> EntityRequest<T> build(BaseRequest request, Type type, boolean multipart) {
        EntityRequest<T> entityRequest = new EntityRequest<>(request.url, request.method, type);
        prepare(request, entityRequest, multipart);
        // The param recorded is the JSON body, or for multipart the JSON of mapParams; a GET
        // carries none.
        entityRequest.setParam(paramOf(request, multipart));
        return entityRequest;
    }

    private static String paramOf(BaseRequest<?> request, boolean multipart) {
        return multipart ? config().getFromJson().onToJson(request.mapParams) : request.params;
    }

    /**
     * 请求体、请求头（含鉴权头）、超时与参数日志
     */
    private <X> void prepare(BaseRequest<?> request, Request<X> target, boolean multipart) {
        String body = null;
        if (multipart) {
            if (request.mapParams != null) {
                for (Map.Entry<String, Object> entry : request.mapParams.entrySet()) {
                    Object value = entry.getValue();
                    // String values are sent as they are; any other value is serialised with the
                    // fromJson hook first.
                    target.add(entry.getKey(), value instanceof String ? (String) value : config().getFromJson().onToJson(value));
                }
            }
            // Each file becomes a part named by its key; a null files list throws here.
            for (UploadFile file : request.files) {
                target.add(file.getKey(), file.getFile());
            }
        } else if (request.method == RequestMethod.POST) {
            // A POST without params sends an empty JSON body; a GET keeps body null and gets none.
            body = request.params == null ? "" : request.params;
            target.setDefineRequestBodyForJson(body);
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            target.setHeader(header.getKey(), header.getValue());
        }
        // Runs after the request's own headers, so headers these hooks set are applied last; both
        // receive the JSON body, or null for GET and multipart requests.
        if (config().getIHeader() != null) {
            config().getIHeader().onHeader(target, body);
            config().getIHeader().onHeaderAuthentication(target, body);
        }
        if (request.timeOut > 0) {
            target.setConnectTimeout(request.timeOut);
            target.setReadTimeout(request.timeOut);
        }
        if (config().getIPrintLog() != null) {
            // Logs the JSON body when there is one, otherwise the url, which for GetRequestRx
            // already holds the query.
            config().getIPrintLog().onPrintParam(body != null ? body : request.url);
        }
    }

    private static NetworkConfig config() {
        // Null until NetworkManager is initialised, so each caller fails on first use before that.
        return NetworkManager.getInstance().getInitializeConfig();
    }

    /**
     * 回调的类型参数：沿父类找到 base 的实际类型
     */
    static Type typeOf(Class<?> callbackClass, Class<?> base) {
        // Maps each type variable met so far to the type it stands for, filled from subclass
        // towards superclass.
        Map<TypeVariable<?>, Type> resolved = new HashMap<>();
        Type current = callbackClass;
        while (current != null) {
            Class<?> raw = (Class<?>) (current instanceof ParameterizedType ? ((ParameterizedType) current).getRawType() : current);
            if (current instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) current).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    // An argument that is itself an already-resolved variable is replaced by its
                    // value: for class A<X> extends AbstractResponse<X> and class B extends
                    // A<User>, X maps to User first, then T to User. Variables nested inside an
                    // argument, as in List<X>, stay as written.
                    resolved.put(vars[i], resolved.containsKey(arg) ? resolved.get(arg) : arg);
                }
            }
            if (raw == base) {
                Type type = resolved.get(base.getTypeParameters()[0]);
                // Falls back to Object.class when the callback is raw or the variable never got a
                // concrete type; for new AbstractResponse<User>() {} the anonymous class's
                // superclass gives User directly.
                return type == null || type instanceof TypeVariable ? Object.class : type;
            }
            // Only superclasses are walked, so a base reached only through an interface is never
            // found and the loop ends past Object with Object.class.
            current = raw.getGenericSuperclass();
        }
        return Object.class;
    }

    /**
     * 主线程上报状态、结果与加载框
     */
    private static class Listener<T> implements OnResponseListener<T> {
        private final BaseRequest request;
        private final AbstractResponse<T> callback;
        private final String param;
        private final INetDialog dialog;

        Listener(BaseRequest request, AbstractResponse<T> callback, String param) {
            this.request = request;
            this.callback = callback;
            this.param = param;
            // The dialog is chosen once, when the listener is made; the context handed to its init
            // is null for requests built without one.
            this.dialog = request.isLoading ? config().getINetDialog() : null;
        }

        @Override
        public void onStart(int what) {
            if (dialog != null) {
                dialog.init(request.context);
                dialog.show();
            }
            callback.onResponseState(new ResponseModel(ResponseEnum.开始, null, null));
        }

        @Override
        public void onSucceed(int what, Response<T> response) {
            // The 成功 state, with headers, is reported before the result is delivered.
            callback.onResponseState(new ResponseModel(ResponseEnum.成功, response.getHeaders(), null));
            callback.onSuccess(response.get());
        }

        @Override
        public void onFailed(int what, Response<T> response) {
            Exception exception = response.getException();
            if (config().getIPrintLog() != null) {
                config().getIPrintLog().onPrintException(exception);
            }
            if (config().getIElkUpload() != null) {
                // The record holds only url, param, HTTP code, exception and response headers.
                RecordModel recordModel = new RecordModel();
                recordModel.setUrl(request.url);
                recordModel.setParam(param);
                recordModel.setHttpCode(response.responseCode());
                recordModel.setException(exception);
                recordModel.setResponseHeaders(response.getHeaders());
                config().getIElkUpload().onUploadElk(recordModel);
            }
            // Empty headers are reported as null.
            callback.onResponseState(new ResponseModel(ResponseEnum.失败, response.getHeaders().isEmpty() ? null : response.getHeaders(), exception));
            callback.onFailed(exception);
        }

        @Override
        public void onFinish(int what) {
            callback.onResponseState(new ResponseModel(ResponseEnum.结束, null, null));
            // The dialog is dismissed after 结束 is reported, pairing with the show in onStart.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 上传进度交给 AbstractUploadResponse
     */
    private static class UploadListener implements OnUploadListener {
        /**
         * Forwards each upload event unchanged, what included, to this callback.
         */
        private final AbstractUploadResponse<?> callback;

        UploadListener(AbstractUploadResponse<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart(int what) {
            callback.onStart(what);
        }

        @Override
        public void onCancel(int what) {
            callback.onCancel(what);
        }

        @Override
        public void onProgress(int what, int progress) {
            callback.onProgress(what, progress);
        }

        @Override
        public void onFinish(int what) {
            callback.onFinish(what);
        }

        @Override
        public void onError(int what, Exception exception) {
            callback.onError(what, exception);
        }
    }
}
