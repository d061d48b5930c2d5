/*
 * Callback contract that receives either an IOException or the response body as a String.
 */
package com.mirito.deviceid2.lib.tools.net;

import java.io.IOException;

import okhttp3.Call;

public interface ICallBack { 
    void onFailure(Call call, IOException e);
    void onResponse(Call call, String callBackInfo) throws IOException;
}
