/*
 * NoHttp interceptor that reads the request body as text, sends the request and reacts to
 * authentication status codes. On 419 it reports the failure. Then, if checkUnixTimeSync succeeds,
 * it re-signs the request with fresh headers, sends it exactly once more, reports a second 419 or
 * 403, and returns that second response. On 403 it reports and, when a handler is configured in
 * the NetworkManager config, returns that handler's result. Reports go to the configured
 * IElkUpload as a RecordModel plus a map of extra details; recordNetworkDisaster reports an
 * exception under code 999.
 */
package com.mirito.network.intercept;

import com.yanzhenjie.nohttp.rest.Interceptor;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestHandler;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.IOUtils;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.RecordModel;
import com.mirito.networkauthentication.NetworkAuthenticationManager;
import com.mirito.networkauthentication.NetworkAuthenticationSPUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 拦截处理
 */

public class NetworkAuthenticationIntercept implements Interceptor {


    /**
     * 通讯拦截
     */
    @Override
    public <T> Response<T> intercept(RequestHandler requestHandler, Request<T> request) {
        // Stays null when there is no custom body or it cannot be read. The retry is then signed
        // without a body and only the content type is restored.
        String bodyParam = null;
        try {
            String body;
            if (request.getDefineRequestBody() != null) {
                body = IOUtils.toString(request.getDefineRequestBody());
                bodyParam = body;

                //读出的请求体重新写回请求
                request.setDefineRequestBodyForJson(body);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Captured before the first send so the retry can put the same content type back after
        // resetting the body.
        String contentType = request.getContentType();
        Response<T> response = requestHandler.handle(request);


        //419时同步时间后重新请求一次
        if (response.responseCode() == 419) {
            recordNetworkAuthentication(response, request, bodyParam, "【拦截器第一次419】请求直接419");
            // A retry happens only when time sync succeeds. Otherwise control falls through and
            // the first 419 response is returned.
            if (NetworkAuthenticationManager.checkUnixTimeSync()) {

                //token为空时去掉token请求头
                String token = request.getHeaders().toRequestHeaders().get("Token");
                if (token == null || token.length() == 0) {
                    request.getHeaders().remove("Token");
                    request.getHeaders().remove("token");
                }

                //重新添加鉴权请求头
                Map<String, String> authenticationHeader = new HashMap<>();
                try {
                    // If signing throws, the error is only printed and the map stays empty, so the
                    // retry is sent without fresh auth headers.
                    authenticationHeader = NetworkAuthenticationManager.getAuthenticationHeader(request.getRequestMethod().getValue(), request.url(), bodyParam, token);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //恢复请求体或内容类型
                if (bodyParam != null) {
                    request.setDefineRequestBody(bodyParam, contentType);
                } else {
                    request.setContentType(contentType);
                }

                for (String key : authenticationHeader.keySet()) {
                    request.setHeader(key, authenticationHeader.get(key));
                }

                //重新请求
                Response<T> secondResponse = requestHandler.handle(request);

                // There is exactly one retry; a second failure is only reported and then returned.
                if (secondResponse.responseCode() == 419) {
                    recordNetworkAuthentication(secondResponse, request, bodyParam, "【拦截器第二次419】419后，同步时间后，在请求后又出现419");

                } else if (secondResponse.responseCode() == 403) {
                    recordNetworkAuthentication(secondResponse, request, bodyParam, "【拦截器第二次403】419后，同步时间后，在请求后出现403");
                }

                return secondResponse;
            }

        } else if (response.responseCode() == 403) {
            recordNetworkAuthentication(response, request, bodyParam, "【拦截器第一次403】请求直接403了");

            //配置了403处理时交给它处理
            if (NetworkManager.getInstance().getInitializeConfig().getInterceptor() != null) {
                // The handler receives the body text and content type captured earlier, so it can
                // rebuild the request. Without a handler the first 403 response is returned.
                return NetworkManager.getInstance().getInitializeConfig().getInterceptor().intercept(requestHandler, request, bodyParam, contentType);
            }
        }


        return response;
    }

    /**
     * 记录鉴权异常并上报
     */
    public void recordNetworkAuthentication(Response response, Request request, String bodyParam, String remark) {
        // Does nothing when no uploader is configured. Otherwise it fills a RecordModel with the
        // URL, body and status, and gathers the phone time, stored time remarks, the source remark
        // and every request header as "key:value" lines.
        RecordModel recordModel;
        Map<String, String> otherInfo;
        if (NetworkManager.getInstance().getInitializeConfig().getIElkUpload() != null) {
            recordModel = new RecordModel();
            recordModel.setUrl(request.url());
            recordModel.setParam(bodyParam);
            recordModel.setHttpCode(response.responseCode());
            otherInfo = new HashMap<>();
            try {
                SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The telCurrentTimeMillis header is read as epoch milliseconds and formatted as
                // local date-time. If it cannot be parsed, the error is printed and the phone-time
                // entry is left out.
                if (request.getHeaders().toRequestHeaders().get("telCurrentTimeMillis") != null) {
                    otherInfo.put("手机时间", bartDateFormat.format(Long.parseLong(request.getHeaders().toRequestHeaders().get("telCurrentTimeMillis"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            otherInfo.put("时间相关记录", NetworkAuthenticationSPUtils.getInstance().getString(NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_REMARKS.name));
            otherInfo.put("来源", remark);
            StringBuffer stringBuffer = new StringBuffer();
            for (String key : request.getHeaders().toRequestHeaders().keySet()) {
                stringBuffer.append(key + ":" + request.getHeaders().toRequestHeaders().get(key));
                stringBuffer.append("\n");
            }
            otherInfo.put("头部信息", stringBuffer.toString());
            NetworkManager.getInstance().getInitializeConfig().getIElkUpload().onNetworkAuthenticationUploadElk(recordModel, otherInfo);
        }

    }

    /**
     * 网络灾备
     */
    public void recordNetworkDisaster(Exception e) {
        // Sends code 999 with only the exception and an empty map. The uploader builds the reason
        // from this exception, so e must be non-null.
        if (NetworkManager.getInstance().getInitializeConfig().getIElkUpload() != null) {
            RecordModel recordModel = new RecordModel();
            recordModel.setHttpCode(999);
            recordModel.setException(e);
            NetworkManager.getInstance().getInitializeConfig().getIElkUpload().onNetworkAuthenticationUploadElk(recordModel, new HashMap<String, String>());
        }
    }
}
