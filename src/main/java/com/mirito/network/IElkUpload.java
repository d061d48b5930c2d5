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
     * Same as onUploadElk, but also passes the details of a network authentication failure (phone
     * time, clock-sync remarks, source, request headers).
     */
    void onNetworkAuthenticationUploadElk(RecordModel recordModel, Map<String, String> otherInfo);
}
