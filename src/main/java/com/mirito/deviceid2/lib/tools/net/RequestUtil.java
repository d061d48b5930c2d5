/*
 * Sends JSON bodies by asynchronous HTTP POST through one lazily built, shared OkHttp client and
 * passes the outcome to an ICallBack. post XORs the body bytes, adds encryptSpec=v1 to the content
 * type, attaches authentication headers computed from those XORed bytes, and reports some failures
 * to DeviceIdUtil and ElkPresenter. postNoAuthen sends the plain JSON with none of these steps. In
 * both methods a null json returns without ever calling the callback. Results arrive on OkHttp's
 * callback thread, and the response is closed after the callback returns.
 */
package com.mirito.deviceid2.lib.tools.net;

import com.mirito.deviceid2.lib.DeviceIdUtil;
import com.mirito.deviceid2.lib.tools.ElkPresenter;
import com.mirito.networkauthentication.NetworkAuthenticationManager;
import com.mirito.networkauthentication.NetworkMethod;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestUtil { 

    /**
     * Package-private constructor; every member used from outside is static, so no instance is
     * needed.
     */
    RequestUtil() { 
    } 
 
    private static OkHttpClient client = null; 
    
 
    /**
     * Builds the shared client lazily on the first call and reuses it afterwards. It is
     * synchronized so that concurrent first calls cannot build two clients. Connect, read and
     * write timeouts are each 10 seconds.
     */
    private synchronized static OkHttpClient getClient() { 
        if (client == null) { 
        	client = new OkHttpClient.Builder()
    				.connectTimeout(10, TimeUnit.SECONDS)
    				.readTimeout(10, TimeUnit.SECONDS)
    				.writeTimeout(10, TimeUnit.SECONDS)
    				.build();
        } 
        return client; 
    } 
 
     public static void post(String url, String json, final ICallBack callback) {
    	    if(json==null){
    	    	return;
    	    }
    	    byte[] bytes = json.getBytes();
    	  // obscure the request body byte by byte
    	  for( int i = 0 ; i < bytes.length ; i++){
    		  // This must happen before the authentication call below, which receives the same
    		  // array, so the headers are computed from the bytes that are actually sent.
    		  bytes[i] ^= 0xA8;
    	  }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; encryptSpec=v1; charset=utf-8"), bytes);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);
            try {
                // Any exception here is only printed. The request is still sent, keeping whatever
                // headers were added before the failure.
                Map<String, String> authenticationHeader = NetworkAuthenticationManager.getAuthenticationHeader(NetworkMethod.POST.getValue(), url, bytes, null);
                if (authenticationHeader != null && !authenticationHeader.isEmpty()) {
                    for (String key : authenticationHeader.keySet()) {
                        builder.addHeader(key,authenticationHeader.get(key));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Request request = builder.build();
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are reported through DeviceIdUtil.reportExp only when a callback is
                    // present.
                    if (callback != null) {
                        callback.onFailure(call, e);
                        DeviceIdUtil.reportExp(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        try {
                            String callBackInfo = response.body().string();
                            // An IOException thrown by the callback itself is also caught here, so
                            // onFailure can follow an onResponse that has already started.
                            callback.onResponse(call, callBackInfo);
                        } catch (IOException e) {
                            callback.onFailure(call, e);
                            DeviceIdUtil.reportExp(e);
                            ElkPresenter.exp(e);
                        }
                    }
                    // Runs whether or not a callback exists, releasing the response.
                    response.close();
                }
            });
        }
    
    public static void postNoAuthen(String url, String json, final ICallBack callback) {
        if (json == null) {
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json); 
          
        Request request = new Request.Builder() 
                .url(url) 
                .post(body) 
                .build(); 
        getClient().newCall(request).enqueue(new Callback() { 
   
            @Override 
            public void onFailure(Call call, IOException e) { 
                if (callback != null) { 
                    callback.onFailure(call, e); 
                } 
            } 
   
            @Override 
            public void onResponse(Call call, Response response) throws IOException { 
                if (callback != null) { 
                    try { 
                        // Same handling as post, but failures are not reported to DeviceIdUtil or
                        // ElkPresenter.
                        String callBackInfo = response.body().string(); 
                        callback.onResponse(call, callBackInfo); 
                    } catch (IOException e) { 
                        callback.onFailure(call, e); 
                    } 
                } 
                response.close();
            } 
        }); 
    }
}
