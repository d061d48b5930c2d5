package com.mirito.network;

import com.mirito.network.model.RecordModel;

import java.util.Map;

/**
 * Elk 保存服务器
 */
public interface IElkUpload {
    /**
     * Uploads a request record to ELK.
     */
    void onUploadElk(RecordModel recordModel);
    /**
     * Same as onUploadElk, but also passes the cookies used for network authentication.
     */
    void onNetworkAuthenticationUploadElk(RecordModel recordModel, Map<String, String> cookieMap);
}
